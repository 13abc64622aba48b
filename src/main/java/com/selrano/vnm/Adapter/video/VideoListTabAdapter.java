/*
 * Shows video category names as text tabs, coloring each name blue when its bean reports isClick
 * and gray otherwise. The adapter keeps no selection of its own. The highlighted tab is whatever
 * the beans say at bind time, so a listener that changes the selection must update the isClick
 * flags and rebind the rows before the colors change. Taps go to the single optional listener with
 * the row view and the bound position.
 */
package com.selrano.vnm.Adapter.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrano.vnm.Bean.VideoListTabBean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 视频分类标签，点中的标蓝
 */
public class VideoListTabAdapter extends RecyclerView.Adapter<VideoListTabAdapter.ViewHolder> {
    private Context context;
    private List<VideoListTabBean.ResultBean.VideoTypeBean> data;
    private OnItemClickListener mOnItemClickListener;

    public VideoListTabAdapter(Context context, List<VideoListTabBean.ResultBean.VideoTypeBean> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_videotab, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        VideoListTabBean.ResultBean.VideoTypeBean bean = data.get(position);
        holder.tv_name.setText(bean.getType_name());
        // Both branches set a color on every bind, so a recycled row never keeps the previous
        // tab's color.
        holder.tv_name.setTextColor(context.getResources().getColor(bean.isClick() ? R.color.blue : R.color.tv_gray));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the tap; it changes no isClick flag itself.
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
