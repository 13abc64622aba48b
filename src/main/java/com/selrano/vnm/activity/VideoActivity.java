/*
 * Sets up a full-screen player: BaseActivity.onCreate calls this initView, which sets layout and
 * title, makes the status bar translucent, wires the back icon to finish, then adds a new
 * VideoView into the fl_video frame and starts it.
 */
package com.selrano.vnm.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.video.BaseActivity;

/**
 * 播放工厂视频（extra "videourl"）
 */
public class VideoActivity extends BaseActivity<VideoView> {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    protected void initView() {
        super.initView();
        setStatusBarTransparent();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Assigned during onCreate, so BaseActivity's onResume, onPause and onDestroy find it
        // non-null and drive this player.
        mVideoView = new VideoView<>(this);
        ((FrameLayout) findViewById(R.id.fl_video)).addView(mVideoView);
        // A missing extra gives a null URL, which is handed to the player unchanged.
        mVideoView.setUrl(getIntent().getStringExtra("videourl"));
        mVideoView.start();
    }
}
