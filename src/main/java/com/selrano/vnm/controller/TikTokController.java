/*
 * Switches the visibility of every control component registered with the base controller each time
 * the play state changes.
 */
package com.selrano.vnm.controller;

import android.content.Context;
import android.view.View;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * 视频流的控制器：视频开始播放前显示本页封面，播放后隐藏
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(Context context) {
        super(context);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // Any state other than playing or paused makes every component visible again, so pausing
        // keeps them hidden.
        int visibility = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED ? View.GONE : View.VISIBLE;
        for (View view : mControlComponents) {
            view.setVisibility(visibility);
        }
    }
}
