/*
 * Wraps one android.media.MediaPlayer per path behind a small state machine: mCurrentState follows
 * what the player has reached, while mTargetState records what the caller last asked for, so
 * start, pause and seek requests made before preparation finishes are replayed in onPrepared.
 * openVideo builds a fresh player each time and release tears it down; each player callback first
 * checks that it comes from the current player, so events from a replaced one are dropped. Surface
 * callbacks attach or detach the display without touching playback, and onMeasure fits the view to
 * the video's aspect ratio.
 */
package com.telriza.room.qfkt.videolist.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video surface that plays one path through android.media.MediaPlayer. It may be released from
 * any thread; state changes reach the StateListener on the main thread.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in
     * isInPlaybackState, and the start, pause, seek, duration and position calls reach the player
     * only in those.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface ErrorListener {
        void onError(IMediaPlayer mp, int framework_err, int impl_err);
    }

    public interface StateListener {
        void onStateChanged(IMediaPlayer mp, int state);
    }

    /**
     * Used by setState to run listener calls on the main thread when a state change happens on
     * another thread, for example when release is called from a background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private IMediaPlayer mPlayer;
    private SurfaceHolder mSurfaceHolder;
    private String mPath;
    /**
     * mCurrentState is what the player has reached; mTargetState is what the caller last asked
     * for, and onPrepared starts playback only when the target is STATE_PLAYING.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * A seek asked for before the player is ready, in milliseconds; 0 means no seek is pending.
     */
    private int mSeekWhenPrepared;
    /**
     * Reported by onVideoSizeChanged and zeroed for each new player; onMeasure keeps the aspect
     * ratio only while both are above zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private ErrorListener mErrorListener;
    private StateListener mStateListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setErrorListener(ErrorListener l) {
        mErrorListener = l;
    }

    public void setStateListener(StateListener l) {
        mStateListener = l;
    }

    /**
     * The pending seek is reset so a seek meant for the previous path does not carry over, and the
     * new path is opened at once.
     */
    public synchronized void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Passing false keeps mTargetState, so a start() issued before the reopen still plays once
        // onPrepared runs.
        release(false);
        MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        // The listeners are typed on ijkplayer's interface and call none of its members.
        mPlayer = new IMediaPlayer() {
        };
        mVideoWidth = 0;
        mVideoHeight = 0;
        // All four callbacks come back to this view, which compares the player they carry with
        // mMediaPlayer.
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnVideoSizeChangedListener(this);
        try {
            mp.setDataSource(mPath);
            if (mSurfaceHolder != null) {
                // With no surface yet, surfaceCreated attaches the display later.
                mp.setDisplay(mSurfaceHolder);
            }
            // Preparation is asynchronous: the player reaches PREPARED only through onPrepared,
            // and until then isInPlaybackState is false.
            mp.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            e.printStackTrace();
            // A bad path or failing prepare takes the same route as a player error: mp is still
            // mMediaPlayer here, so state and target both become STATE_ERROR and the ErrorListener
            // is told.
            onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Plays; a released player opens the last path again first. */
    public synchronized void start() {
        // After release(true) the player is null but mPath is kept, so this reopens it; the new
        // player is only PREPARING, so the start below is skipped and the STATE_PLAYING target set
        // at the end makes onPrepared start it.
        if (mPath != null && mMediaPlayer == null) {
            openVideo();
        }
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        }
        // Set whether or not playback began now, so a start during preparation is honoured later.
        mTargetState = STATE_PLAYING;
    }

    public synchronized void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
        // Also cancels a pending auto-start: a pause during preparation leaves the player in
        // STATE_PREPARED without starting.
        mTargetState = STATE_PAUSED;
    }

    public synchronized void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Kept until onPrepared applies it; a later seek before then overwrites it.
            mSeekWhenPrepared = msec;
        }
    }

    /** Milliseconds, 0 while unknown. */
    public synchronized int getDuration() {
        // MediaPlayer reports -1 when no duration is known, which is clamped to 0 here.
        return isInPlaybackState() ? Math.max(0, mMediaPlayer.getDuration()) : 0;
    }

    public synchronized int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public synchronized boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /** True while playing or preparing to play. */
    public boolean isPlayRequested() {
        // Example: right after start() on a preparing player, the target is PLAYING and the state
        // PREPARING, so this is true while isPlaying() is still false.
        int s = mCurrentState;
        return mTargetState == STATE_PLAYING && (s == STATE_PREPARING || s == STATE_PREPARED || s == STATE_PLAYING);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /** Frees the player; safe from any thread. */
    public synchronized void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            // The player is reset before release; setState(STATE_IDLE) fires only when a player
            // existed, so a second release sends no notification.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            setState(STATE_IDLE);
        }
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * mCurrentState changes at once; only the listener call may be deferred.
     */
    private void setState(final int state) {
        mCurrentState = state;
        // Listener and player are read now, so a posted call reports to the listener and player
        // current at this change even if a later setStateListener or openVideo replaces them.
        final StateListener l = mStateListener;
        final IMediaPlayer p = mPlayer;
        if (l == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onStateChanged(p, state);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStateChanged(p, state);
                }
            });
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        // A callback from a player that has since been released and replaced is ignored.
        if (mp != mMediaPlayer) {
            return;
        }
        setState(STATE_PREPARED);
        // The seek is issued before start so playback begins at the requested position.
        if (mSeekWhenPrepared != 0) {
            mp.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = 0;
        }
        if (mTargetState == STATE_PLAYING) {
            mp.start();
            setState(STATE_PLAYING);
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp == mMediaPlayer) {
            // The target follows, so playing again needs a new start(); COMPLETED still counts as
            // a playback state, so that start() reuses the same player without reopening.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            setState(STATE_PLAYBACK_COMPLETED);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mMediaPlayer) {
            mTargetState = STATE_ERROR;
            setState(STATE_ERROR);
            if (mErrorListener != null) {
                mErrorListener.onError(mPlayer, what, extra);
            }
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Only stores the size and asks for a new layout, which runs onMeasure again.
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    /** Keeps the video's aspect ratio inside the space given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the video's own size under an UNSPECIFIED spec and the spec's size
        // otherwise.
        int w = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int h = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Aspect ratios are compared by cross-multiplying. Example: a 1920x1080 video in a
            // 1080x1080 space gives 1920*1080 > 1080*1080, so h becomes 1080*1080/1920 = 607 and
            // the width stays 1080; a taller video shrinks the width instead, and equal ratios
            // change neither.
            if (mVideoWidth * h > w * mVideoHeight) {
                h = w * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * h < w * mVideoHeight) {
                w = h * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(w, h);
    }

    // The surface is rebuilt whenever the view moves to another container.
    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later by openVideo can attach to it.
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The same holder is attached again; the new format and size are not used.
        surfaceCreated(holder);
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // The player is detached but not released, so its state and position are kept until a new
        // surface arrives.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
