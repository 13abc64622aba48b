/*
 * Shows recommended goods from the main-page result as RecyclerView rows from item_goods, each
 * with an image, an English name and a price range. Unlike the other list adapters here, it
 * handles taps itself: a tap starts GoodsDetailActivity and passes the bound item's goods_id as an
 * Intent extra. The price text depends on the member_id value read through SPUtil at bind time, so
 * a change to that value shows only after the rows are bound again.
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
import com.selrano.vnm.activity.GoodsDetailActivity;
import com.selrano.vnm.util.SPUtil;

import java.util.List;

/**
 * 首页推荐商品
 */
public class TJListAdapter extends RecyclerView.Adapter<TJListAdapter.ViewHolder> {
    private Context context;
    private List<MainBean.ResultBean.TjListBean> data;

    public TJListAdapter(Context context, List<MainBean.ResultBean.TjListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture this item and read its id when the row is
        // tapped.
        final MainBean.ResultBean.TjListBean bean = data.get(position);
        // Name and price are plain text from the bean; the price below joins unit, min, a dash and
        // max, so "$", "2" and "5" give "$2-5", and a null part shows as "null" through string
        // concatenation.
        holder.tv_goodsname.setText(bean.getGoods_name_en());
        // 未登录不显示价格
        holder.tv_goodsprice.setText("".equals(SPUtil.getString("member_id")) ? "***"
                : bean.getGoods_price_unit() + bean.getGoods_price_min() + "-" + bean.getGoods_price_max());
        Glide.with(context).load(bean.getGoods_image_url())
                .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                .into(holder.iv_goodsimg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // The id travels under the key goods_id, and the detail screen must read that same
                // key.
                intent.putExtra("goods_id", bean.getGoods_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_goodsimg;
        TextView tv_goodsname, tv_goodsprice;

        ViewHolder(View itemView) {
            super(itemView);
            iv_goodsimg = itemView.findViewById(R.id.iv_goodsimg);
            tv_goodsname = itemView.findViewById(R.id.tv_goodsname);
            tv_goodsprice = itemView.findViewById(R.id.tv_goodsprice);
        }
    }
}
