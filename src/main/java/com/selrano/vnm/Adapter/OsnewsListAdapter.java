/*
 * Binds a list of news entries into RecyclerView rows from item_osnews, each showing a picture, a
 * title and an added-time text. The adapter keeps the list it was given and reads it on every bind
 * and count, so a caller that changes that list must notify the adapter before the next layout.
 * Row taps are not handled here. Each tap is passed, with the tapped row view and the position it
 * was bound at, to the one listener set through setOnItemClickListener. With no listener set, a
 * tap does nothing.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.Bean.OsnewsListBean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 资讯列表
 */
public class OsnewsListAdapter extends RecyclerView.Adapter<OsnewsListAdapter.ViewHolder> {
    private Context context;
    private List<OsnewsListBean.ResultBean.NewsListBean> data;
    /**
     * Null until setOnItemClickListener is called; a later call replaces the earlier listener,
     * since only one is kept.
     */
    private OnItemClickListener mOnItemClickListener;

    public OsnewsListAdapter(Context context, List<OsnewsListBean.ResultBean.NewsListBean> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_osnews, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        OsnewsListBean.ResultBean.NewsListBean bean = data.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_time.setText(bean.getAdd_time());
        // Glide cancels any earlier load into the same view, so a recycled holder shows the
        // placeholder rather than the previous row's picture while this one loads; the same image
        // also stands in when the load fails.
        Glide.with(context).load(bean.getPic_url())
                .apply(new RequestOptions().placeholder(R.mipmap.default_exciting).error(R.mipmap.default_exciting))
                .into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at this bind; the null check lets the list work
                // with no listener set.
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
        TextView tv_title, tv_time;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
