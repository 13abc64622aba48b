/*
 * Feeds a RecyclerView of picked images followed by one extra add cell, so it always has
 * data.size() + 1 items. Image cells load their path with Glide and show a delete badge. The last
 * cell drops any pending load and shows the platform add icon. Taps on a cell and on its delete
 * badge both go to the one OnItemClickListener the caller sets, with the position from the latest
 * bind.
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
 * 上传图片列表，最后一格为添加
 */
public class AddImgAdapter extends RecyclerView.Adapter<AddImgAdapter.ViewHolder> {
    private Context context;
    /**
     * Image paths or URLs in display order. The adapter reads this list but never changes it, so
     * the caller must notify the adapter after adding or removing entries.
     */
    private List<String> data;
    private OnItemClickListener mOnItemClickListener;

    public AddImgAdapter(Context context, List<String> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_addimg, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions below data.size() are images, and the one position equal to data.size() is the
        // add cell. For example, with 3 images, positions 0 to 2 are images and 3 is the add cell.
        if (position < data.size()) {
            holder.iv_delete.setVisibility(View.VISIBLE);
            Glide.with(context).load(data.get(position))
                    .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                    .into(holder.iv_img);
        } else {
            holder.iv_delete.setVisibility(View.GONE);
            // Clearing first stops a load started while this recycled holder showed an image from
            // later overwriting the add icon.
            Glide.with(context).clear(holder.iv_img);
            holder.iv_img.setImageResource(android.R.drawable.ic_input_add);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.itemView, position);
            }
        });
        // 删除：先让调用方挂上删除监听，再执行它
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                    // performClick runs whatever listener iv_delete holds at this moment, so the
                    // handler set during onItemClick is the one that fires.
                    v.performClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the data, so the add cell is present even when no image has been picked.
        return data.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img, iv_delete;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
