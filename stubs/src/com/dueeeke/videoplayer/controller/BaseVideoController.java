// Stand-in for DKPlayer's BaseVideoController (com.dueeeke.videoplayer): the overlay a VideoView tells its play state.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseVideoController extends FrameLayout {
    /** Views that belong to the current video; private ones live elsewhere, the others are shown in this overlay. */
    protected final List<View> mControlComponents = new ArrayList<>();

    public BaseVideoController(Context context) {
        super(context);
    }

    public void addControlComponent(View view, boolean isPrivate) {
        mControlComponents.add(view);
        if (!isPrivate) addView(view);
    }

    public void removeAllControlComponent() {
        for (View view : mControlComponents) {
            if (view.getParent() == this) removeView(view);
        }
        mControlComponents.clear();
    }

    /** Called by the VideoView with one of its STATE_ values. */
    public void setPlayState(int playState) {
        onPlayStateChanged(playState);
    }

    protected void onPlayStateChanged(int playState) {
    }
}
