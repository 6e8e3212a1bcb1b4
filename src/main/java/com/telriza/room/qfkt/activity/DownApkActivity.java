/*
 * Downloads the APK at the "url" extra into the app's main folder while showing percent progress,
 * then opens the system package installer on the saved file and closes. initData must run before
 * addListener because the url and target file it sets are what the request uses, and the base
 * class calls them in that order. The request handle kept in a field lets onDestroy cancel a
 * download that is still running when the screen closes.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.util.FileUtils;
import com.telriza.room.qfkt.util.ToastUtil;

import java.io.File;

import org.apache.http.Header;

/**
 * 下载新版本: fetches the "url" extra's APK with its progress, then hands it to the installer.
 */
public class DownApkActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView tvProgress;
    private View butCancel;
    private String url;
    private File apkFile;
    /**
     * Set in addListener, which onCreate always runs, so onDestroy has a handle to cancel.
     */
    private RequestHandle handle;

    @Override
    public boolean isJudgeNetwork() {
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_down_apk, null);
        tvHomeMiddleTitle.setText("下载更新");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.apk_progress);
        tvProgress = (TextView) view.findViewById(R.id.apk_percent);
        butCancel = view.findViewById(R.id.apk_cancel);
        return view;
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        // The url carries "?c=<channel>"; the file is named after its last path segment.
        apkFile = new File(new FileUtils().getMainPath(), Uri.parse(url).getLastPathSegment());
    }

    @Override
    public void addListener() {
        butCancel.setOnClickListener(this);
        handle = ZnxhBaseApplication.asyncHttpClient.get(url, new FileAsyncHttpResponseHandler(apkFile) {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // A totalSize of 0 or less means the length is unknown, so the bar and label are
                // left unchanged.
                if (totalSize > 0) {
                    // Multiplying as long keeps bytesWritten * 100 from overflowing int on files
                    // over about 21 MB; for example, 5,000,000 of 20,000,000 bytes gives 25.
                    int percent = (int) (bytesWritten * 100L / totalSize);
                    progressBar.setProgress(percent);
                    tvProgress.setText(percent + "%");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The screen may already be closing when the download completes, and then no
                // installer is started.
                if (isFinishing()) {
                    return;
                }
                progressBar.setProgress(100);
                tvProgress.setText("100%");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // The installer starts as a new task, apart from this screen, which finishes right
                // after.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
                if (!isFinishing()) {
                    ToastUtil.showToast("下载失败,请重试！");
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apk_cancel) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight; true asks the library to interrupt it if it is
        // running.
        handle.cancel(true);
    }
}
