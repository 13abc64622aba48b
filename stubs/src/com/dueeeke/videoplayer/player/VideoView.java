// Stand-in for DKPlayer's VideoView (com.dueeeke.videoplayer): plays a url with android.media.MediaPlayer on a SurfaceView.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/** P is unused; it is kept so callers can write VideoView&lt;&gt;. */
public class VideoView<P> extends FrameLayout implements SurfaceHolder.Callback {
    public static final int SCREEN_SCALE_DEFAULT = 0;
    /**
     * This stub has no STATE_PREPARED (2) and no playback-completed, buffering or buffered states,
     * and it never reports them to the controller; DKPlayer's VideoView defines and reports all of
     * them.
     */
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PLAYING = 3, STATE_PAUSED = 4;

    private final SurfaceView surfaceView;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private BaseVideoController controller;
    private String url;
    private boolean looping;
    private int scaleType = SCREEN_SCALE_DEFAULT, state = STATE_IDLE;

    public VideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    /** SCREEN_SCALE_DEFAULT keeps the video's aspect ratio; any other value fills the view. */
    public void setScreenScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setVideoController(BaseVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Frees the old player only, then prepares url and plays it once prepared. */
    public void start() {
        if (player != null) player.release();
        player = new MediaPlayer();
        player.setLooping(looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                fitSurface(width, height);
            }
        });
        if (holder != null) player.setDisplay(holder);
        try {
            player.setDataSource(url);
            player.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    private void fitSurface(int videoWidth, int videoHeight) {
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        if (scaleType == SCREEN_SCALE_DEFAULT && videoWidth > 0 && videoHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
            lp.width = (int) (videoWidth * scale);
            lp.height = (int) (videoHeight * scale);
        }
        surfaceView.setLayoutParams(lp);
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    /** Stops and frees the player, and drops the controller's components of this video. */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        setState(STATE_IDLE);
        if (controller != null) controller.removeAllControlComponent();
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** No full screen mode here, so back is never consumed. */
    public boolean onBackPressed() {
        return false;
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) controller.setPlayState(state);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        if (player != null) player.setDisplay(null);
    }
}
