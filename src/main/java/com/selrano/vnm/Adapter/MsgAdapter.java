/*
 * Shows chat messages. Each message goes into either the right-hand or the left-hand part of a
 * single item layout, chosen by the sender flag. Each bind hides one side, writes the message text
 * into the visible side, and loads the sender's head image as a circle into that side's ImageView.
 * No clicks are handled.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.Bean.MsgBean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 聊天记录：from 为 "1" 是自己发的，靠右；其余靠左
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    private List<MsgBean.ResultBean.ListBean> data;
    private Context context;

    /**
     * Takes the list first and the context second, the reverse of the other adapters'
     * constructors.
     */
    public MsgAdapter(List<MsgBean.ResultBean.ListBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MsgBean.ResultBean.ListBean bean = data.get(position);
        // Putting the literal first means a null sender counts as not mine and is shown on the
        // left, with no exception.
        boolean mine = "1".equals(bean.getFrom());
        holder.ll_left.setVisibility(mine ? View.GONE : View.VISIBLE);
        // Only the visible side gets text and a head image below. The hidden side may keep content
        // from an earlier message in a recycled holder, and it stays hidden until a later bind
        // shows it.
        holder.ll_right.setVisibility(mine ? View.VISIBLE : View.GONE);
        (mine ? holder.tv_right_msg : holder.tv_left_msg).setText(bean.getMsg_content());
        // circleCrop cuts the head image to a circle. The default portrait serves as both
        // placeholder and error image.
        Glide.with(context).load(bean.getMember_headimage())
                .apply(new RequestOptions().placeholder(R.mipmap.default_portrait).error(R.mipmap.default_portrait).circleCrop())
                .into(mine ? holder.iv_right_head : holder.iv_left_head);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_left, ll_right;
        ImageView iv_left_head, iv_right_head;
        TextView tv_left_msg, tv_right_msg;

        ViewHolder(View itemView) {
            super(itemView);
            ll_left = itemView.findViewById(R.id.ll_left);
            ll_right = itemView.findViewById(R.id.ll_right);
            iv_left_head = itemView.findViewById(R.id.iv_left_head);
            iv_right_head = itemView.findViewById(R.id.iv_right_head);
            tv_left_msg = itemView.findViewById(R.id.tv_left_msg);
            tv_right_msg = itemView.findViewById(R.id.tv_right_msg);
        }
    }
}
