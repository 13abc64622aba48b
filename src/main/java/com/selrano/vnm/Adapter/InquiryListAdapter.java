/*
 * Lists the member's inquiries. Each row shows the goods name, price range, image, minimum order
 * quantity, time added and an unread mark. The price is masked as "***" while the stored member_id
 * is an empty string. Taps pass the bound position to the caller's OnItemClickListener.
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
import com.selrano.vnm.Bean.InquiryBean;
import com.selrano.vnm.R;
import com.selrano.vnm.util.SPUtil;

import java.util.List;

/**
 * 我的询盘
 */
public class InquiryListAdapter extends RecyclerView.Adapter<InquiryListAdapter.ViewHolder> {
    private Context context;
    private List<InquiryBean.ResultBean.ListBean> data;
    /**
     * Optional. While it is null, tapping a row does nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public InquiryListAdapter(Context context, List<InquiryBean.ResultBean.ListBean> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_inquiry, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        InquiryBean.ResultBean.ListBean bean = data.get(position);
        // The next statement joins unit, minimum, "-" and maximum into the price. For example,
        // "$", 2 and 6 give "$2-6". It shows "***" when no member_id is stored.
        holder.tv_goodsname.setText(bean.getGoods_name_en());
        // 未登录不显示价格
        holder.tv_goodsprice.setText("".equals(SPUtil.getString("member_id")) ? "***"
                : bean.getGoods_price_unit() + bean.getGoods_price_min() + "-" + bean.getGoods_price_max());
        Glide.with(context).load(bean.getGoods_image_url())
                .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                .into(holder.iv_goodsimg);
        // MOQ and time are shown as the bean's getters return them, with no formatting here.
        holder.tv_moq.setText(bean.getGoods_moq());
        holder.tv_time.setText(bean.getAdd_time());
        // 有未读回复时显示红点
        holder.tv_red.setVisibility(bean.getIsred() == 0 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets the position of this bind and uses it to open the matching
                // inquiry.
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
        /**
         * tv_red serves only as a mark. Its visibility follows isred, and its text is never set
         * here.
         */
        TextView tv_goodsname, tv_goodsprice, tv_moq, tv_time, tv_red;

        ViewHolder(View itemView) {
            super(itemView);
            iv_goodsimg = itemView.findViewById(R.id.iv_goodsimg);
            tv_goodsname = itemView.findViewById(R.id.tv_goodsname);
            tv_goodsprice = itemView.findViewById(R.id.tv_goodsprice);
            tv_moq = itemView.findViewById(R.id.tv_moq);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_red = itemView.findViewById(R.id.tv_red);
        }
    }
}
