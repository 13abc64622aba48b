/*
 * Shows interest categories as tags whose look follows each item's select flag. A selected tag has
 * a blue background with white text, and any other tag has a gray background with black text. The
 * adapter only reads the flag. Taps are passed with their position to the caller's
 * OnItemClickListener, which must change the flag and notify the adapter before the colors update.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrano.vnm.Bean.InterestListBean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 兴趣分类，选中的变色
 */
public class InterestListAdapter extends RecyclerView.Adapter<InterestListAdapter.ViewHolder> {
    private Context context;
    private List<InterestListBean.ResultBean> data;
    /**
     * Optional. Without it, tapping a tag changes nothing, because the adapter never toggles
     * isSelect itself.
     */
    private OnItemClickListener mOnItemClickListener;

    public InterestListAdapter(Context context, List<InterestListBean.ResultBean> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_interest, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        InterestListBean.ResultBean bean = data.get(position);
        holder.tv_name.setText(bean.getI_name());
        // Background and text color are both set on every bind, so a recycled tag never keeps the
        // colors of its previous item.
        holder.tv_name.setBackgroundColor(context.getResources().getColor(bean.isSelect() ? R.color.blue : R.color.tv_gray2));
        holder.tv_name.setTextColor(bean.isSelect() ? Color.WHITE : context.getResources().getColor(R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position only. Toggling that item's select flag and refreshing the
                // row is left to the caller.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
