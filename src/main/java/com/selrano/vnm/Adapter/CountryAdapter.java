/*
 * Lists countries for selection. Each row shows the country name, its code and its dialling code
 * prefixed with "+". Taps are passed to the caller's OnItemClickListener together with the
 * position captured at bind time.
 */
package com.selrano.vnm.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrano.vnm.Bean.CountryBean;
import com.selrano.vnm.R;

import java.util.List;

/**
 * 国家列表
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    private Context context;
    private List<CountryBean.CountrylistBean> data;
    private OnItemClickListener mOnItemClickListener;

    public CountryAdapter(Context context, List<CountryBean.CountrylistBean> data) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CountryBean.CountrylistBean bean = data.get(position);
        holder.tv_country.setText(bean.getCountry());
        holder.tv_code.setText(bean.getCode());
        // Only the shown text gets the "+". A stored country code of 44 displays as "+44" while
        // the bean keeps 44.
        holder.tv_countrycode.setText("+" + bean.getCountrycode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one from this holder's latest bind. After items are inserted
                // or removed, rows must be rebound, for example with notifyDataSetChanged, before
                // it matches the list again.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_country, tv_code, tv_countrycode;

        ViewHolder(View itemView) {
            super(itemView);
            tv_country = itemView.findViewById(R.id.tv_country);
            tv_code = itemView.findViewById(R.id.tv_code);
            tv_countrycode = itemView.findViewById(R.id.tv_countrycode);
        }
    }
}
