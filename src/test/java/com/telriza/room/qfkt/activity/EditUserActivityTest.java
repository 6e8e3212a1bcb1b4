/*
 * Tests of the avatar change on the user edit screen. The avatar row opens CameraDialog, whose
 * album and camera entries each start an activity for a result. An album pick goes on to a Crop
 * request with the picked Uri, and the crop result is uploaded, changing the app's picture URL.
 * Storage that is not mounted makes the save fail. A camera shot is cropped from the output Uri
 * its capture intent named.
 */
package com.telriza.room.qfkt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;
import com.telriza.room.qfkt.AppTestCase;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.dialog.CameraDialog;
import com.telriza.room.qfkt.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EditUserActivityTest extends AppTestCase {

	/** The system's media provider as far as a camera intent meets it: scanning a file gives its Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Clicks the avatar row, then the dialog's camera or album entry, and returns the request it
	 * started for a result.
	 */
	private IntentForResult choose(EditUserActivity e, boolean camera) {
		e.findViewById(R.id.rl_edituser_pic).performClick();
		CameraDialog d = (CameraDialog) ShadowDialog.getLatestDialog();
		(camera ? d.tvDialogCamera : d.tvDialogPhoto).performClick();
		return shadowOf(e).getNextStartedActivityForResult();
	}

	/** Picks a picture from the album and crops it, as the user does. */
	private void crop(EditUserActivity e) {
		IntentForResult pick = choose(e, false);
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);
		// The picked Uri only has to reach the crop request unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		// The crop result hands back the output Uri the crop request named, as a crop activity
		// does.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(e).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
	}

	@Test
	public void albumPictureIsCroppedAndUploaded() throws Exception {
		// Storage must be mounted so the cropped picture can be saved under the app's main path
		// before upload.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loginAs("1");
		app.setUserName("小明");
		crop(launch(EditUserActivity.class, new Intent()));

		waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the upload the app's picture is the server's /avatar/1-1.jpg, while the user name
		// set before stays as it was.
		assertEquals(server.baseUrl() + "/avatar/1-1.jpg", app.getUserPic());
		assertEquals("小明", app.getUserName());
		// The bytes served at the new avatar URL must equal the saved head.jpg.
		File saved = new File(new FileUtils().getMainPath() + "image/head.jpg");
		try (InputStream in = new URL(app.getUserPic()).openStream()) {
			assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void avatarThatCannotBeSavedClosesTheWaitingDialog() {
		// With storage unmounted the save fails; the waiting dialog must be closed and the failure
		// toast shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		loginAs("1");
		crop(launch(EditUserActivity.class, new Intent()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上传失败，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraPictureGoesToTheCrop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering the provider lets the camera path's call to the media authority get a Uri
		// back.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		EditUserActivity e = launch(EditUserActivity.class, new Intent());
		IntentForResult shot = choose(e, true);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture result carries no data, so the crop must start from the output Uri of the
		// capture intent.
		shadowOf(e).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(e).getNextStartedActivityForResult().intent.getData());
	}
}
