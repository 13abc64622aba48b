/*
 * Shows a goods item's parameters as name and value text pairs, one row each, with no click
 * handling.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrano.vnm.Bean.GoodsDetailBean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 商品参数：名称和值
 */
public class GoodsDetailParaAdapter extends RecyclerView.Adapter<GoodsDetailParaAdapter.ViewHolder> {
    private Context context;
    private List<GoodsDetailBean.ResultBean.GoodsParaBean> data;

    public GoodsDetailParaAdapter(Context context, List<GoodsDetailBean.ResultBean.GoodsParaBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goodspara, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both texts are reset on every bind, so a recycled row never keeps an old pair.
        holder.tv_name.setText(data.get(position).getPara_name());
        holder.tv_value.setText(data.get(position).getPara_value());
    }

    @Override
    public int getItemCount() {
        // Follows the list passed to the constructor. The caller must notify the adapter after
        // changing that list.
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_value;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_value = itemView.findViewById(R.id.tv_value);
        }
    }
}
