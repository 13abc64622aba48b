/*
 * Gives player screens a fixed order: onCreate calls initView, whose base version sets the content
 * view and title, so a subclass that calls super first can find its views afterwards. Whatever
 * player the subclass stores in mVideoView is then driven by the lifecycle overrides below.
 */
package com.selrano.vnm.activity.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * 播放页基类：把生命周期转给 mVideoView
 */
public abstract class BaseActivity<T extends VideoView> extends AppCompatActivity {

    /**
     * Stays null until a subclass assigns it; every lifecycle method checks for null, so a screen
     * that never creates a player still works.
     */
    protected T mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected abstract int getLayoutResId();

    protected abstract int getTitleResId();

    protected void initView() {
        setContentView(getLayoutResId());
        setTitle(getTitleResId());
    }

    // 状态栏透明，内容铺到状态栏下面
    protected void setStatusBarTransparent() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) mVideoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The player is released after the activity's own teardown.
        super.onDestroy();
        if (mVideoView != null) mVideoView.release();
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to handle back; the activity only closes when the
        // player returns false or none exists.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
