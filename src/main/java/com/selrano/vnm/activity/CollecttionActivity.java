/*
 * Shows the member's collected goods as a two-column grid, filled from a paged list request.
 * Pull-to-refresh reloads from page 1, and load-more appends the next page. Both listeners set
 * curpage and flag before calling initData. The shared callback reads flag to decide whether to
 * clear data or append to it, and it rolls curpage back when a load-more fails. Tapping an item
 * wires its goods area to open goods detail and its delete icon to a favorite request; when that
 * request succeeds, a new refresh starts from page 1.
 */
package com.selrano.vnm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Adapter.CollectionListAdapter;
import com.selrano.vnm.Bean.CollectionBean;
import com.selrano.vnm.Bean.CollectionListBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollecttionActivity extends AppCompatActivity {
    private RecyclerView rv_list;
    private SmartRefreshLayout refreshLayout;
    private CommonTitleBar ct_titlebar;
    private CollectionListAdapter collectionListAdapter;
    /**
     * Backing list handed to the adapter by reference; it is only cleared and refilled in place,
     * so the adapter keeps seeing the same instance.
     */
    private List<CollectionListBean.ResultBean.ListBean> data = new ArrayList<>();
    /**
     * Page size, sent to the server as a string. curpage is the 1-based page number, and flag is
     * true while the pending request is a load-more (append) rather than a refresh (replace).
     */
    private String page="10";
    private int curpage=1;
    private boolean flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        refreshLayout = findViewById(R.id.refreshLayout);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        collectionListAdapter = new CollectionListAdapter(getBaseContext(),data);
        rv_list.setAdapter(collectionListAdapter);
        // Starts the first load through the refresh gesture instead of calling initData directly,
        // so the header animation runs while page 1 loads.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets to replace mode at page 1; for example, after pages 1 to 3 have
                // loaded, a pull sets curpage to 1 and the response clears the grid before filling
                // it.
                flag = false;
                curpage = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is incremented before the request so it asks for the next page;
                // if the request fails, the callbacks decrement it, so a failed request for page 4
                // leaves curpage at 3.
                flag = true;
                curpage++;
                initData();
            }
        });

        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                switch (action) {
                    case CommonTitleBar.ACTION_LEFT_BUTTON:
                        finish();
                        break;
                }
            }
        });
        collectionListAdapter.setOnItemClickListener(new CollectionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Child-view listeners are attached when the item click is reported, and each
                // captures this position to index data when tapped.
                LinearLayout ll_goods = view.findViewById(R.id.ll_goods);
                ImageView iv_delete = view.findViewById(R.id.iv_delete);
                ll_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getBaseContext(),GoodsDetailActivity.class);
                        intent.putExtra("goods_id",data.get(position).getGoods_id());
                        startActivity(intent);
                    }
                });
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the server to remove this goods from favorites; the grid reloads
                        // only if that call returns status 200.
                        setFavorate(data.get(position).getGoods_id());
                    }
                });
            }
        });
    }

    /**
     * 收藏列表
     */
    private void initData()
    {
        // Member id falls back to an empty string when none is stored; page size and page number
        // go as strings, so the first load-more sends "10" and "2".
        Api.getInstance().getApiService().get_collenction_list("android", SPUtil.getString("member_id") ==null ? "":SPUtil.getString("member_id"), page, curpage+"").enqueue(new Callback<CollectionListBean>() {
            @Override
            public void onResponse(Call<CollectionListBean> call, Response<CollectionListBean> response) {
                // Both finish calls run whichever gesture started the request, ending the active
                // indicator.
                if (response.body()!=null&&response.body().getStatusCode()==200)
                {   refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    // In refresh mode the list is emptied so the response replaces it; in
                    // load-more mode the new page is appended after the existing items.
                    if (!flag)
                    data.clear();
                    // The server's hasmore flag decides whether further load-more gestures are
                    // allowed.
                    if (response.body().getResult().isHasmore())
                        refreshLayout.setEnableLoadMore(true);
                    else
                        refreshLayout.setEnableLoadMore(false);
                    data.addAll(response.body().getResult().getList());
                    collectionListAdapter.notifyDataSetChanged();
                }else{
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // A missing body or non-200 status is handled like a network failure: a
                    // load-more gives back the page number it took.
                    if (flag) curpage--;
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CollectionListBean> call, Throwable t) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // 加载更多失败时退回页码，下次重新请求这一页
                if (flag) curpage--;
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 是否收藏
     */
    private void setFavorate(String goods_id) {
        // Sends client, goods id and the stored member id as a map; on status 200 it shows a toast
        // and auto-refreshes from page 1 so the removed goods disappears from the grid.
        Map<String, String> params = new HashMap<>();
        params.put("client", "android");
        params.put("goods_id", goods_id);
        params.put("member_id", SPUtil.getString("member_id"));
        Api.getInstance().getApiService().is_favorate(params).enqueue(new Callback<CollectionBean>() {
            @Override
            public void onResponse(Call<CollectionBean> call, Response<CollectionBean> response) {
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                    refreshLayout.autoRefresh();
                }
            }

            @Override
            public void onFailure(Call<CollectionBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
