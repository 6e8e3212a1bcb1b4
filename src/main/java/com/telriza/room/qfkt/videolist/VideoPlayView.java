/*
 * Wraps an IjkVideoView in an inflated overlay whose controls belong to the inner Controller. The
 * view registers itself as the player's state listener, and onStateChanged drives the UI. Playing
 * starts a once-per-second progress task, idle zeroes the bar, and completion shows the controls
 * and calls the completion listener. show() schedules a hide three seconds later, and the seek bar
 * works in percent of duration, converted to milliseconds for seekTo.
 */
package com.telriza.room.qfkt.videolist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.util.TimeUtils;
import com.telriza.room.qfkt.videolist.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The app's player: video, title, play/pause, a seek bar in percent, times and full screen.
 * stop(), release() and isPlay() may be called from any thread.
 */
public class VideoPlayView extends FrameLayout implements IjkVideoView.StateListener {

    /**
     * Receives the ijk player instance when playback completes.
     */
    public interface CompletionListener {
        void completion(IMediaPlayer mp);
    }

    public IjkVideoView mVideoView;
    public Controller mediaController;
    private CompletionListener completionListener;
    /** False keeps the controller hidden, even on a touch. */
    private boolean showController = true;

    public VideoPlayView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.video_bg));
        // The layout is inflated into this view, so the Controller's findViewById calls find its
        // children; the Controller must therefore be built after inflation.
        LayoutInflater.from(context).inflate(R.layout.video_view, this);
        mVideoView = (IjkVideoView) findViewById(R.id.video);
        mediaController = new Controller();
        // The listener is set last, so no state callback can reach a null mediaController.
        mVideoView.setStateListener(this);
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * The title is set before show() so that show() can decide from its length whether to display
     * it.
     */
    public void start(String url, String title) {
        mediaController.title.setText(title);
        mVideoView.setVideoPath(url);
        mVideoView.start();
        mediaController.show();
    }

    public void pause() {
        mVideoView.pause();
        mediaController.show();
    }

    /** MediaPlayer cannot restart a stopped stream without preparing it again, so stopping frees it. */
    public void stop() {
        mVideoView.release(true);
    }

    public void release() {
        mVideoView.release(false);
    }

    public boolean isPlay() {
        return mVideoView.isPlayRequested();
    }

    /** One of the IjkVideoView.STATE_* values; 4 is paused. */
    public int VideoStatus() {
        return mVideoView.getCurrentState();
    }

    /** Stops and leaves the list row that holds the player, showing the row's cover again. */
    public void stopPlayVideo() {
        // This expects the player to sit in a frame whose parent holds a view with id showview,
        // and it looks for the cover in that grandparent. With no ViewGroup parent, only stop
        // runs.
        stop();
        if (getParent() instanceof ViewGroup) {
            ViewGroup frame = (ViewGroup) getParent();
            frame.removeView(this);
            if (frame.getParent() instanceof View) {
                View cover = ((View) frame.getParent()).findViewById(R.id.showview);
                if (cover != null) {
                    cover.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void stopVideo() {
        stop();
        mediaController.hide();
    }

    public void showView() {
        setVisibility(View.VISIBLE);
        mediaController.show();
    }

    public void setShowContoller(boolean show) {
        showController = show;
        if (show) {
            mediaController.show();
        } else {
            mediaController.hide();
        }
    }

    public void setContorllerVisiable() {
        mediaController.show();
    }

    /**
     * Updates only the full-screen label; show() also refreshes it from the current configuration.
     */
    public void onChanged(Configuration newConfig) {
        mediaController.setFullLabel(newConfig.orientation);
    }

    // A touch shows the controller but is not consumed, so the host's swipe gestures still work.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN calls show(), once per gesture, which restarts the three-second hide
        // timer.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mediaController.show();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStateChanged(IMediaPlayer mp, int state) {
        // The button reads Pause only while playing, and Play in every other state, including
        // preparing and paused.
        mediaController.play.setText(state == IjkVideoView.STATE_PLAYING ? R.string.pause : R.string.play);
        if (state == IjkVideoView.STATE_PLAYING) {
            // Removing before posting keeps a single update loop when PLAYING is reported more
            // than once, instead of stacking several loops.
            removeCallbacks(mediaController.progressTask);
            post(mediaController.progressTask);
        } else if (state == IjkVideoView.STATE_IDLE) {
            // Idle shows "00:00" for both times and an empty bar.
            mediaController.setProgress(0, 0);
        } else if (state == IjkVideoView.STATE_PLAYBACK_COMPLETED) {
            mediaController.show();
            if (completionListener != null) {
                completionListener.completion(mp);
            }
        }
    }

    public class Controller implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        public SeekBar seekBar;
        private final View bottomBar;
        private final TextView title;
        private final TextView play;
        private final TextView current;
        private final TextView total;
        private final TextView full;
        private boolean dragging;

        /**
         * Runs on this view's handler. It skips the update while the user drags, so the thumb is
         * not pulled back, and it reschedules itself only while playing, so it stops by itself
         * after a pause or completion.
         */
        final Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                if (!dragging) {
                    setProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
                }
                if (mVideoView.isPlaying()) {
                    postDelayed(this, 1000);
                }
            }
        };

        /**
         * Playback is checked when the task fires, not when show() ran, so pausing within the
         * three seconds keeps the bars up.
         */
        private final Runnable hideTask = new Runnable() {
            @Override
            public void run() {
                if (mVideoView.isPlaying()) {
                    hide();
                }
            }
        };

        Controller() {
            bottomBar = findViewById(R.id.bottom);
            title = (TextView) findViewById(R.id.title);
            play = (TextView) findViewById(R.id.play);
            current = (TextView) findViewById(R.id.current);
            total = (TextView) findViewById(R.id.total);
            full = (TextView) findViewById(R.id.full);
            seekBar = (SeekBar) findViewById(R.id.seek);
            // The bar always runs from 0 to 100, whatever the video length.
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(this);
            play.setOnClickListener(this);
            full.setOnClickListener(this);
        }

        /** Shows the bars for three seconds while playing, for as long as paused. */
        void show() {
            if (!showController) {
                return;
            }
            // An empty title is set to GONE so that it takes no space.
            title.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            setFullLabel(getResources().getConfiguration().orientation);
            // Removing any pending hide first makes each show restart the full three seconds.
            removeCallbacks(hideTask);
            postDelayed(hideTask, 3000);
        }

        void hide() {
            title.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        void setFullLabel(int orientation) {
            full.setText(orientation == Configuration.ORIENTATION_LANDSCAPE ? R.string.exit_full : R.string.full);
        }

        void setProgress(int position, int duration) {
            // Multiplying as long avoids int overflow, which position*100 would hit beyond about
            // 21.47 million ms. For example, 90000 of 360000 ms gives 25.
            seekBar.setProgress(duration > 0 ? (int) (position * 100L / duration) : 0);
            current.setText(TimeUtils.stringForTime(position));
            total.setText(TimeUtils.stringForTime(duration));
        }

        @Override
        public void onClick(View v) {
            // The play button toggles from the player's current state. Every other click comes
            // from the full-screen button, which flips the requested orientation only when the
            // context is an Activity.
            if (v == play) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            } else if (getContext() instanceof Activity) {
                boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                ((Activity) getContext()).setRequestedOrientation(land
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // Every click shows the bars again and restarts the hide timer.
            show();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // A drag only updates the time label to preview the target; the seek itself waits for
            // release. At 40 on a 600000 ms video the label reads "04:00".
            if (fromUser) {
                current.setText(TimeUtils.stringForTime((int) ((long) mVideoView.getDuration() * progress / 100)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // dragging stops progressTask from overwriting the thumb, and cancelling the pending
            // hide keeps the bars up while the thumb is held.
            dragging = true;
            removeCallbacks(hideTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            // Seeking moves in steps of 1% of the duration: on a 600000 ms video each step is 6000
            // ms.
            mVideoView.seekTo((int) ((long) mVideoView.getDuration() * bar.getProgress() / 100));
            show();
        }
    }
}
