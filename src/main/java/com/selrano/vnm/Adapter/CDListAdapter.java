/*
 * Shows each home-page zone as a titled banner image and opens GoodsListActivity for that zone on
 * tap. Each bind reads the zone at that position, sets its title, loads its image with Glide using
 * the banner placeholder for both loading and failure, and attaches a click listener that passes
 * the zone's id and title as intent extras.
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
 * 首页专区
 */
public class CDListAdapter extends RecyclerView.Adapter<CDListAdapter.ViewHolder> {
    private Context context;
    private List<MainBean.ResultBean.ActivityNew1Bean> data;

    public CDListAdapter(Context context, List<MainBean.ResultBean.ActivityNew1Bean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cdlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the anonymous click listener can capture the zone bound here. A later rebind of
        // the holder sets a new listener holding the new zone.
        final MainBean.ResultBean.ActivityNew1Bean bean = data.get(position);
        holder.tv_title.setText(bean.getActivity_title());
        Glide.with(context).load(bean.getActivity_image())
                .apply(new RequestOptions().placeholder(R.mipmap.default_banner).error(R.mipmap.default_banner))
                .into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsListActivity.class);
                // These two extra keys are the contract with the launched screen. Renaming one
                // here needs the same change where the extras are read.
                intent.putExtra("activity_id", bean.getActivity_id());
                intent.putExtra("activity_title", bean.getActivity_title());
                // Started from the adapter's own context, so the constructor must be given a
                // context that can start activities.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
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
