/*
 * Binds video-list entries from VideoList_Bean into RecyclerView rows from item_video, each with a
 * cover, a title and a view count. It reuses the layout of the home-page VideoListAdapter but
 * reads a different bean type. Row taps are passed, with the row view and its bound position, to
 * the single optional listener.
 */
package com.selrano.vnm.Adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.Bean.VideoList_Bean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 视频列表：封面、标题、播放次数
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private Context context;
    private List<VideoList_Bean.ResultBean.VideoListBean> data;
    private OnItemClickListener mOnItemClickListener;

    public VideoListAdapter(Context context, List<VideoList_Bean.ResultBean.VideoListBean> data) {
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        VideoList_Bean.ResultBean.VideoListBean bean = data.get(position);
        holder.tv_title.setText(bean.getVideo_title());
        // The count is joined with a fixed suffix and no formatting, so 350 shows as "350 views".
        holder.tv_views.setText(bean.getView_times() + " views");
        // Glide cancels the earlier load into this view, so a recycled row shows the placeholder
        // rather than the old cover; the same image also stands in on failure.
        Glide.with(context).load(bean.getImg_path())
                .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                .into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_title, tv_views;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_views = itemView.findViewById(R.id.tv_views);
        }
    }
}
