/*
 * Plays the video at the "path" extra full screen, with the title bar hidden and the screen kept
 * on, and finishes when playback completes. The player is paused when the screen leaves the
 * foreground and released when the screen is destroyed.
 */
package com.telriza.room.qfkt.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.videolist.VideoPlayView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays the "path" extra (a pushed video) full screen and closes when it ends.
 */
public class FullIjkPlayActivity extends BaseActivity {

    private VideoPlayView videoPlayView;

    @Override
    public boolean isJudgeNetwork() {
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_full_play, null);
        setTitleBarVisible(false);
        // Both flags are set in one call: no status bar, and no screen timeout during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayView = new VideoPlayView(this);
        ((FrameLayout) view.findViewById(R.id.full_container)).addView(videoPlayView);
        return view;
    }

    @Override
    public void initData() {
        // Playback starts as soon as the data step runs, and the completion listener is attached
        // just after, in addListener.
        videoPlayView.start(getIntent().getStringExtra("path"), "");
    }

    @Override
    public void addListener() {
        videoPlayView.setCompletionListener(new VideoPlayView.CompletionListener() {
            @Override
            public void completion(IMediaPlayer mp) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The player handles its own controls.
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayView.release();
    }
}
