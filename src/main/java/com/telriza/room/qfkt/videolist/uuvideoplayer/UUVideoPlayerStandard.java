/*
 * Extends the inline player so its cover image and time label show in the idle, error and
 * completed states and hide in the others, on top of the parent's play/pause button text.
 */
package com.telriza.room.qfkt.videolist.uuvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.videolist.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * UUVideoPlayer with a cover image and the video's length, both shown until it plays.
 */
public class UUVideoPlayerStandard extends UUVideoPlayer {

    public ImageView thumbImageView;
    private TextView timeView;

    public UUVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = (ImageView) findViewById(R.id.uu_thumb);
        timeView = (TextView) findViewById(R.id.uu_time);
    }

    public void setStringTime(String time) {
        timeView.setText(time);
    }

    @Override
    public void onStateChanged(IMediaPlayer mp, int state) {
        // The parent updates the start button text first.
        super.onStateChanged(mp, state);
        // PREPARING, PREPARED, PLAYING and PAUSED hide the cover, so it disappears as soon as
        // loading starts.
        boolean cover = state == IjkVideoView.STATE_IDLE || state == IjkVideoView.STATE_ERROR
                || state == IjkVideoView.STATE_PLAYBACK_COMPLETED;
        thumbImageView.setVisibility(cover ? View.VISIBLE : View.GONE);
        timeView.setVisibility(cover ? View.VISIBLE : View.GONE);
    }
}
