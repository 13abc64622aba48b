/*
 * Shows one page of the home-page entrance grid. A shared list of entries is sliced by page and
 * pageSize, so one instance per page can work over the same list. Each cell shows the entry's
 * title and image and, on tap, opens GoodsListActivity with the entry's id and title as extras.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.Bean.MainBean;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.GoodsListActivity;

import java.util.List;

/**
 * 首页入口：第 page 页的格子
 */
public class EntranceAdapter extends RecyclerView.Adapter<EntranceAdapter.ViewHolder> {
    private Context context;
    private List<MainBean.ResultBean.ActivityNew0Bean> data;
    /**
     * Zero-based page index. Together with pageSize, it selects entries from page*pageSize up to,
     * but not including, page*pageSize + pageSize.
     */
    private int page;
    private int pageSize;

    public EntranceAdapter(Context context, List<MainBean.ResultBean.ActivityNew0Bean> data, int page, int pageSize) {
        this.context = context;
        this.data = data;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_entrance, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Maps the cell position into the shared list. For example, page 1 with pageSize 8 turns
        // position 2 into index 10.
        final MainBean.ResultBean.ActivityNew0Bean bean = data.get(page * pageSize + position);
        holder.tv_title.setText(bean.getActivity_title());
        Glide.with(context).load(bean.getActivity_image())
                .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                .into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsListActivity.class);
                intent.putExtra("activity_id", bean.getActivity_id());
                intent.putExtra("activity_title", bean.getActivity_title());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Gives a full page, or the remainder on the last page. For example, 10 entries with
        // pageSize 8 give 8 cells on page 0 and 2 on page 1. page*pageSize must not exceed
        // data.size(), or the count would be negative.
        return Math.min(pageSize, data.size() - page * pageSize);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_title;

        ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
