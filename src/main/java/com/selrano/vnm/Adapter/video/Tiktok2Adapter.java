/*
 * Builds full pages for a vertically paged video list. Each page inflates item_tiktok, loads the
 * cover into the thumbnail, sets the title and records its position in a ViewHolder stored as the
 * view's tag. Creating a page also queues a preload of that page's video through the shared
 * PreloadManager, and destroying a page removes the preload for the same path. This way,
 * preloading follows the pages the pager keeps alive. Other code can reach a page's holder through
 * getTag and match it by mPosition.
 */
package com.selrano.vnm.Adapter.video;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.Bean.VideoList_Bean;
import com.selrano.vnm.R;
import com.selrano.vnm.util.videocache.PreloadManager;

import java.util.List;

/**
 * 竖向翻页的视频页：封面和标题，播放器由 VideoPlayerActivity 放进 mPlayerContainer
 */
public class Tiktok2Adapter extends PagerAdapter {
    private List<VideoList_Bean.ResultBean.VideoListBean> mVideoBeans;

    public Tiktok2Adapter(List<VideoList_Bean.ResultBean.VideoListBean> videoBeans) {
        this.mVideoBeans = videoBeans;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_tiktok, container, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Stored as the tag so code that holds only the page view can reach its child views
        // without calling findViewById again.
        view.setTag(viewHolder);
        VideoList_Bean.ResultBean.VideoListBean item = mVideoBeans.get(position);
        Glide.with(container.getContext()).load(item.getImg_path())
                .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg))
                .into(viewHolder.mTikTokView);
        viewHolder.mTitle.setText(item.getVideo_title());
        // Kept because a page view in a PagerAdapter carries no list index of its own.
        viewHolder.mPosition = position;
        // 预加载本页视频
        PreloadManager.getInstance(container.getContext()).addPreloadTask(item.getVideo_path(), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Looks up the path again by position, so the list must still hold the same item at that
        // index when the page is destroyed, or a different path is removed.
        PreloadManager.getInstance(container.getContext()).removePreloadTask(mVideoBeans.get(position).getVideo_path());
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public static class ViewHolder {
        /**
         * Set once in instantiateItem and not updated anywhere in this adapter.
         */
        public int mPosition;
        public TextView mTitle;
        public ImageView mTikTokView;
        public FrameLayout mPlayerContainer;

        ViewHolder(View itemView) {
            mTikTokView = itemView.findViewById(R.id.iv_thumb);
            mTitle = itemView.findViewById(R.id.tv_title);
            mPlayerContainer = itemView.findViewById(R.id.container);
        }
    }
}
