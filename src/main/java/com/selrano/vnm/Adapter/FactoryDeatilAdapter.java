/*
 * Lists a factory's media as image tiles and marks tiles that carry a video with a play icon. Each
 * bind loads the tile image with Glide, using the detail placeholder for both loading and failure.
 * Taps go with their position to the caller's OnItemClickListener, and any preview or playback is
 * left to the caller.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.Bean.FactoryDetailBean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 工场图片和视频，有视频的显示播放标记
 */
public class FactoryDeatilAdapter extends RecyclerView.Adapter<FactoryDeatilAdapter.ViewHolder> {
    private Context context;
    private List<FactoryDetailBean.ResultBean.FacDetailBean> data;
    private OnItemClickListener mOnItemClickListener;

    public FactoryDeatilAdapter(Context context, List<FactoryDetailBean.ResultBean.FacDetailBean> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_factorydetail, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any non-zero hasvideo shows the play mark. The mark is set on every bind, so a recycled
        // tile never keeps the mark of an earlier item.
        holder.iv_play.setVisibility(data.get(position).getHasvideo() != 0 ? View.VISIBLE : View.GONE);
        Glide.with(context).load(data.get(position).getImage())
                .apply(new RequestOptions().placeholder(R.mipmap.default_treedetail).error(R.mipmap.default_treedetail))
                .into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed. The caller must resolve the item from the same list
                // it gave the constructor.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img, iv_play;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_play = itemView.findViewById(R.id.iv_play);
        }
    }
}
