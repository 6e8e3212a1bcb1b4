/*
 * Lets the user view and change the profile name and avatar kept in the application object. The
 * name row opens AlterNameActivity, and onStart re-reads the name so a change made there shows on
 * return. The picture row opens a CameraDialog: the camera path asks for permissions and then
 * captures into temp.jpg on external storage, while the gallery path picks an image through Crop.
 * onActivityResult sends a picked image or a captured photo to beginCrop; the crop result goes to
 * handleCrop, which scales and saves the image and uploads it. uploadPic reads the server reply,
 * stores the returned name and avatar URL in the application, and redisplays the icon.
 */
package com.telriza.room.qfkt.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.dialog.CameraDialog;
import com.telriza.room.qfkt.dialog.ProgressDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.FileUtils;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.bitmaputil.BitmapUtiles;
import com.telriza.room.qfkt.util.http.ConnectionManage;
import com.soundcloud.android.crop.Crop;
import com.telriza.room.qfkt.widget.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:编辑用户信息页面
 */
public class EditUserActivity extends BaseActivity {
    private RoundImageView ivUserIcon;
    private TextView tvName;
    private RelativeLayout layoutName;
    private RelativeLayout layoutPic;


    /* 用来标识请求照相功能的activity */
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;

    /**
     * Taken from the application in initView and used both for the first avatar display and for
     * the redisplay after a successful upload.
     */
    private FinalBitmap fb;
    /**
     * Assigned in handleCrop just before uploadPic runs, so the asynchronous response callbacks
     * dismiss this same dialog.
     */
    ProgressDialog dialog;

    @Override
    public boolean isJudgeNetwork() {
        // Sets the page title as a side effect as well as returning true.
        tvHomeMiddleTitle.setText("个人资料");
        return true;
    }

    @Override
    public View initView() {
        View view=View.inflate(EditUserActivity.this, R.layout.activity_edituser, null);
        fb=app.getFinalBitmap();
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        ivUserIcon = (RoundImageView) view.findViewById(R.id.iv_usericon);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        layoutName = (RelativeLayout) view.findViewById(R.id.rl_edituser_name);
        layoutPic = (RelativeLayout) view.findViewById(R.id.rl_edituser_pic);
        return  view;
    }

    @Override
    public void initData() {
        // Loads the avatar from the URL stored in the application; after an upload, uploadPic
        // repeats this with the new URL.
        fb.display(ivUserIcon,app.getUserPic());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read here rather than in initData so that a name changed in AlterNameActivity appears
        // when the user returns.
        tvName.setText(app.getUserName());
    }

    @Override
    public void addListener() {
        layoutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditUserActivity.this, AlterNameActivity.class);
                startActivity(intent);
            }
        });
       layoutPic.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                final CameraDialog dialog=new CameraDialog(EditUserActivity.this);
               dialog.tvDialogCamera.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The first Runnable does the capture and the second only shows an error
                       // toast.
                       requestPermission(1,
                               new String[]{Manifest.permission.CAMERA,
                                       Manifest.permission.READ_EXTERNAL_STORAGE,
                                       Manifest.permission.WRITE_EXTERNAL_STORAGE},
                               new Runnable() {
                                   @Override
                                   public void run() {
                                       // Capture needs mounted external storage because the photo
                                       // is written to temp.jpg there, and onActivityResult reads
                                       // back that same path.
                                       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                           try {
                                               Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                               intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                                               startActivityForResult(intent, PHOTOHRAPH);
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                       } else {
                                           ToastUtil.showToast("内存卡不存在");
                                       }
                                   }
                               },
                               new Runnable() {
                                   @Override
                                   public void run() {
                                       ToastUtil.showToast("相机不可用");
                                   }
                               });
                       // The chooser closes right after the permission request, whatever its
                       // outcome.
                       dialog.dismiss();
                   }
               });
               dialog.tvDialogPhoto.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       requestPermission(1,
                               new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                       Manifest.permission.WRITE_EXTERNAL_STORAGE},
                               new Runnable() {
                                   @Override
                                   public void run() {
                                       // The picked image returns to onActivityResult under
                                       // Crop.REQUEST_PICK.
                                       Crop.pickImage(EditUserActivity.this);
                                   }
                               },
                               new Runnable() {
                                   @Override
                                   public void run() {
                                       ToastUtil.showToast("相册不可用");
                                   }
                               });
                       dialog.dismiss();
                   }
               });
               dialog.setCancelable(true);
               dialog.setCanceledOnTouchOutside(true);
               dialog.show();
           }
       });
    }

    @Override
    public void rightTextViewClick(View v) {

    }

    @Override
    public void onClick(View v) {

    }
    @Override
    protected void onActivityResult(int resquestCode, int resultCode, Intent data) {
        super.onActivityResult(resquestCode, resultCode, data);
        // A camera result is allowed through without data because the photo was written to
        // temp.jpg through EXTRA_OUTPUT; every other request needs data.
        if (data != null || resquestCode == PHOTOHRAPH) {
            if (resquestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
                beginCrop(data.getData());
            } else if (resquestCode == Crop.REQUEST_CROP) {
                try {
                    handleCrop(resultCode, data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Any result other than cancel sends the stored capture file to cropping.
            if (resquestCode == PHOTOHRAPH) {
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                if (resultCode != RESULT_CANCELED) {
                    this.beginCrop(Uri.fromFile(picture));
                }
            }
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the app cache, replacing the previous
        // one; asSquare fixes the aspect ratio.
        Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) throws IOException {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            // Decodes the cropped image from its URI and passes it through
            // BitmapUtiles.maxBitmap300 before saving it as head.jpg.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            Bitmap userIcon = BitmapUtiles.maxBitmap300(bitmap);
            FileUtils fileUtils=new FileUtils();
            File file=fileUtils.saveFile(userIcon,"head.jpg");
            dialog=new ProgressDialog(this);
            dialog.showWaitingDialog("正在上传...",false);

            Map<String,String> map= new HashMap<String,String>();
            map.put("name", "");
            try {
                // Any exception while building or posting the request closes the waiting dialog
                // and shows an upload-failed toast.
                uploadPic(RemoteImpl.getInstance().uploadUserPic(app,map,file));
           } catch (Exception e) {
                e.printStackTrace();
                dialog.dissmissWaitingDialog();
                ToastUtil.showToast("上传失败，请重试！");
            }
        }
    }
    private void uploadPic(RequestParams uploadPic){
        //上传图片
        String uploadPath= ConnectionManage.getInstance(this).getBaseUrl() + "/user/settings";
        ZnxhBaseApplication.asyncHttpClient.post(uploadPath, uploadPic, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed first, so the dialog closes even if the reply cannot be parsed.
                dialog.dissmissWaitingDialog();
                String str = new String(responseBody);
                LogUtil.e("asyncHttpClient*****onSuccess********" + str);
                try {
                    JSONObject obj = new JSONObject(str);
                    int code= obj.getInt("code");
                    String msg= obj.getString("msg");
                    // A non-zero code only shows the server message. Code 0 stores the returned
                    // nick_name and user_avatar in the application and reloads the icon; a
                    // JSONException is only logged.
                    if(code!=0){
                        ToastUtil.showToast(msg);
                    }else{
                        JSONObject data=obj.getJSONObject("data");
                        String nick_name= data.getString("nick_name");
                        String user_avatar= data.getString("user_avatar");
                        app.setUserName(nick_name);
                        app.setUserPic(user_avatar);
                        fb.display(ivUserIcon, app.getUserPic());
                        ToastUtil.showToast(msg);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dialog.dissmissWaitingDialog();
                // The body can be null on failure, so it falls back to an empty string for the
                // log.
                String str = responseBody == null ? "" : new String(responseBody);
                ToastUtil.showToast("上传失败，请重试！");
                LogUtil.e("asyncHttpClient*******onFailure******" + str);
            }
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                LogUtil.e("onProgress*******onFailure******");
            }
        });
    }

}
