package com.telriza.room.qfkt.videolist.uuvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.videolist.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Inline list player: the start button plays the url given to setUp. Only one plays at a time;
 * starting another releases the one before.
 */
public class UUVideoPlayer extends FrameLayout implements IjkVideoView.StateListener, View.OnClickListener {

    private static UUVideoPlayer current;
    protected IjkVideoView videoView;
    protected TextView startButton;
    protected TextView titleView;
    protected String url;

    public UUVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.uu_video, this);
        videoView = (IjkVideoView) findViewById(R.id.uu_video);
        startButton = (TextView) findViewById(R.id.uu_start);
        titleView = (TextView) findViewById(R.id.uu_title);
        videoView.setStateListener(this);
        startButton.setOnClickListener(this);
    }

    /** A recycled row that gets another url stops playing the old one. */
    public void setUp(String url, String title) {
        if (current == this && (url == null || !url.equals(this.url))) {
            releaseAllVideos();
        }
        this.url = url;
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
            return;
        }
        if (current != this) {
            releaseAllVideos();
            current = this;
            videoView.setVideoPath(url);
        }
        videoView.start();
    }

    /** Shows whether the video is playing. */
    @Override
    public void onStateChanged(IMediaPlayer mp, int state) {
        startButton.setText(state == IjkVideoView.STATE_PLAYING ? R.string.pause : R.string.play);
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.videoView.release(true);
            current = null;
        }
    }
}
