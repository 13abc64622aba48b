/*
 * Shows the image URLs of a goods detail page as a list of pictures loaded with Glide. The detail
 * placeholder is shown while a picture loads or if it fails. Each picture forwards taps with its
 * position to the caller's OnItemClickListener.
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
import com.selrano.vnm.R;

import java.util.List;

/**
 * 商品详情图片
 */
public class GoodsDeatilImgAdapter extends RecyclerView.Adapter<GoodsDeatilImgAdapter.ViewHolder> {
    private Context context;
    /**
     * Image addresses in display order; position n shows data.get(n).
     */
    private List<String> data;
    private OnItemClickListener mOnItemClickListener;

    public GoodsDeatilImgAdapter(Context context, List<String> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goodsdetailimg, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Glide ties the request to the ImageView, so binding a recycled holder again replaces the
        // request of the picture it showed before.
        Glide.with(context).load(data.get(position))
                .apply(new RequestOptions().placeholder(R.mipmap.default_treedetail).error(R.mipmap.default_treedetail))
                .into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives the item view and position, and can open the full image list
                // starting at that index.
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

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
        }
    }
}
