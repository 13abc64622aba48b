/*
 * Pages through a list of image URLs. It creates one ImageView per page when the ViewPager asks
 * for it and removes that view again in destroyItem. Each page view is itself the key object
 * returned from instantiateItem, which is why isViewFromObject compares by identity. A tap on a
 * page is passed, with that page's position, to the single optional listener.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 大图浏览
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> data;
    private OnItemClickListener mOnItemClickListener;

    public ViewPagerAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(data.get(position))
                .apply(new RequestOptions().placeholder(R.mipmap.default_treedetail).error(R.mipmap.default_treedetail))
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes v, which is the page's own ImageView.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, position);
            }
        });
        // PagerAdapter expects instantiateItem to add its page to the container, and destroyItem
        // undoes exactly this add.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the ImageView itself as the key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reads the live list size, so a caller that changes the list must call
        // notifyDataSetChanged on the pager adapter.
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
