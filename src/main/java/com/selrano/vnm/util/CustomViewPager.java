/*
 * A ViewPager whose height comes from a per-page table rather than from its children. Callers
 * register heights with addHeight and switch pages with resetHeight, which updates the layout
 * params. onMeasure then forces the current page's stored height exactly, or zero when none is
 * stored.
 */
package com.selrano.vnm.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class CustomViewPager extends ViewPager {

    /**
     * Maps a page index to a height. The capacity of 2 is only an initial size, and the map grows
     * as needed.
     */
    private Map<Integer, Integer> map = new HashMap<>(2);

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //取出当前页的高度
        int heightSpec = heightMeasureSpec;
        if (map.size() > 0 && map.containsKey(currentPage)) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(map.get(currentPage), View.MeasureSpec.EXACTLY);
        } else {
            // With no stored height the measured height is an exact zero, so the pager takes no
            // vertical space until addHeight and resetHeight supply one.
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    //即将显示的页
    private int currentPage;

    //动态设置 高度
    public void resetHeight(int current) {
        currentPage = current;
        ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (map.size() > 0 && map.containsKey(currentPage)) {
            if (l == null) {
                l = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, map.get(current));
            } else {
                l.height = map.get(current);
            }
            setLayoutParams(l);

        }
    }

    public void addHeight(int id, int height) {
        map.put(id, height);
    }
}
