package com.telriza.room.qfkt.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telriza.room.qfkt.R;

/**
 * Asks where a new avatar comes from: the camera or the photo album. The caller sets both
 * click listeners.
 */
public class CameraDialog extends Dialog {
    public TextView tvDialogCamera;
    public TextView tvDialogPhoto;

    public CameraDialog(Activity context) {
        super(context, R.style.dialog_common);
        View view = getLayoutInflater().inflate(R.layout.dialog_camera, null);
        tvDialogCamera = (TextView) view.findViewById(R.id.dialog_camera);
        tvDialogPhoto = (TextView) view.findViewById(R.id.dialog_photo);
        setContentView(view);
    }
}
