/*
 * Lists the goods of a zone as cards with the English name, a price range and an image loaded with
 * Glide. The price is masked as "***" while the stored member_id is an empty string. Each bind
 * attaches a click listener that reports the row view and the bound position to the caller's
 * OnItemClickListener. When no listener is set, taps are ignored.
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
import com.selrano.vnm.Bean.GoodsListBean;
import com.selrano.vnm.R;
import com.selrano.vnm.util.SPUtil;

import java.util.List;

/**
 * 专区商品
 */
public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {
    private Context context;
    private List<GoodsListBean.ResultBean.ListBean> data;
    /**
     * Optional. Can be set at any time, because each click reads the field when it happens.
     */
    private OnItemClickListener mOnItemClickListener;

    public GoodsListAdapter(Context context, List<GoodsListBean.ResultBean.ListBean> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GoodsListBean.ResultBean.ListBean bean = data.get(position);
        // The next statement builds the price text from unit, minimum, "-" and maximum. For
        // example, "$", 1 and 4 give "$1-4". With no member_id stored, it gives "***".
        holder.tv_goodsname.setText(bean.getGoods_name_en());
        // 未登录不显示价格
        holder.tv_goodsprice.setText("".equals(SPUtil.getString("member_id")) ? "***"
                : bean.getGoods_price_unit() + bean.getGoods_price_min() + "-" + bean.getGoods_price_max());
        // The default goods picture fills in while loading and on failure.
        Glide.with(context).load(bean.getGoods_image_url())
                .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                .into(holder.iv_goodsimg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one from this holder's latest bind, so the caller must index
                // the same list this adapter shows.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.itemView, position);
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
