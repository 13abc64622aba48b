/*
 * Shows a paged list of factories in a RecyclerView inside a pull-to-refresh layout. Refresh
 * resets curpage to 1 and load-more increments it; both then call initData, which posts the
 * request through the shared Api service and, on a 200 response, replaces data for page 1 or
 * appends to it otherwise. Retrofit's enqueue delivers callbacks on the Android main thread, which
 * is where data changes and the adapter is notified. Tapping a row opens FactoryDetailActivity
 * with that factory's id and name.
 */
package com.selrano.vnm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selrano.vnm.Bean.FactoryListBean;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.FactoryDetailActivity;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工厂列表
 */
public class FactoryFragment extends Fragment {
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with the adapter; it keeps its rows until a page-1 success arrives, so a failed
     * refresh leaves the old rows on screen.
     */
    private List<FactoryListBean.ResultBean.ListBean> data = new ArrayList<>();
    private FactoryAdapter factoryAdapter;
    /**
     * Sent unchanged as the page parameter on every request; only curpage varies between calls.
     */
    private String page = "10";
    /**
     * Starts at 1; load-more raises it before the request, for example 1 to 2 after the first
     * page, and refresh sets it back to 1.
     */
    private int curpage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_factory, container, false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        RecyclerView rv_factory = view.findViewById(R.id.rv_factory);
        rv_factory.setLayoutManager(new LinearLayoutManager(getContext()));
        factoryAdapter = new FactoryAdapter();
        rv_factory.setAdapter(factoryAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                curpage = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before initData builds the map, so the request asks for the new page
                // number.
                curpage++;
                initData();
            }
        });
        // autoRefresh fires the refresh listener above, so the first page loads through the same
        // path as a manual pull.
        refreshLayout.autoRefresh();
        return view;
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("client", "android");
        map.put("page", page);
        map.put("curpage", curpage + "");
        // A null stored member_id is sent as an empty string, so the parameter is present even
        // when nothing is stored.
        map.put("member_id", SPUtil.getString("member_id") == null ? "" : SPUtil.getString("member_id"));
        Api.getInstance().getApiService().getFactory_list(map).enqueue(new Callback<FactoryListBean>() {
            @Override
            public void onResponse(Call<FactoryListBean> call, Response<FactoryListBean> response) {
                // Both indicators are ended on any response, including error bodies, so neither
                // spinner stays open; finishLoadMore(true) reports success even when the status
                // check below fails.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(true);
                // A null body or any status other than 200 leaves data and the load-more setting
                // untouched.
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    // Page 1 replaces the list; later pages append, so curpage 2 adds its rows
                    // after page 1's.
                    if (curpage == 1) {
                        data.clear();
                    }
                    // Assumes a 200 response carries a result with a list; either being null
                    // throws NullPointerException here.
                    data.addAll(response.body().getResult().getList());
                    factoryAdapter.notifyDataSetChanged();
                    // Load-more follows hasmore on each success, so a refresh can switch it back
                    // on after an earlier response switched it off.
                    refreshLayout.setEnableLoadMore(response.body().getResult().isHasmore());
                }
            }

            @Override
            public void onFailure(Call<FactoryListBean> call, Throwable t) {
                // false marks both as failed; data and curpage are left as they were.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                Toast.makeText(getContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    class FactoryAdapter extends RecyclerView.Adapter<FactoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factory, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listener can capture it; the listener is replaced on every bind,
            // so a recycled row opens the factory it currently shows.
            final FactoryListBean.ResultBean.ListBean bean = data.get(position);
            holder.tv_factory_name.setText(bean.getFactory_name_en());
            // The default image shows while loading and again if the load fails.
            Glide.with(holder.itemView.getContext()).load(bean.getFactory_image())
                    .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                    .into(holder.iv_factory);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), FactoryDetailActivity.class);
                    intent.putExtra("factory_id", bean.getFactory_id());
                    intent.putExtra("factory_name", bean.getFactory_name_en());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared data list directly, so the count only changes when initData mutates
            // it.
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_factory;
            TextView tv_factory_name;

            ViewHolder(View itemView) {
                super(itemView);
                iv_factory = itemView.findViewById(R.id.iv_factory);
                tv_factory_name = itemView.findViewById(R.id.tv_factory_name);
            }
        }
    }
}
