/*
 * Makes a ViewPager page vertically. A page transformer moves each page from its horizontal slot
 * to the matching vertical slot, and each touch event's coordinates are remapped so that a
 * vertical drag reaches the base ViewPager as a horizontal one.
 */
package com.selrano.vnm.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直翻页的 ViewPager：页面按竖直方向摆放，触摸事件的 x/y 互换后交给 ViewPager
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // 抵消水平位移，再按页面高度竖直摆放
                page.setTranslationX(page.getWidth() * -position);
                // The next page (position 1) is pulled back one width to the left and pushed one
                // height down, so it sits directly below the current page.
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        // Scales y across the width and x across the height. In a 1080x1920 view, (0, 1920)
        // becomes (1080, 0), so an upward drag reads as a leftward one, which ViewPager treats as
        // moving to the next page.
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // A second swap restores the original coordinates. The caller goes on using the same event
        // object, handing it to the children or to onTouchEvent, which does its own swap.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
