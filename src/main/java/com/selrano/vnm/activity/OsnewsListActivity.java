/*
 * Shows a paged list of news items from getOsnews_list, with pull-to-refresh and load-more, and
 * opens OsNewsDetailActivity for a tapped item. Refresh resets curpage to 1 and load-more
 * increments it. Both then call initData, whose callback clears or appends to the data list that
 * the adapter displays, depending on flag. The server's hasmore value switches load-more on or
 * off. The title bar's back action applies the same one-shot "ad_back" redirect to MainActivity as
 * the detail screen.
 */
package com.selrano.vnm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Adapter.OsnewsListAdapter;
import com.selrano.vnm.Bean.OsnewsListBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OsnewsListActivity extends AppCompatActivity {

    private CommonTitleBar ct_titlebar;
    private RecyclerView rv_list;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll
     * followed by notifyDataSetChanged, and never reassigned.
     */
    List<OsnewsListBean.ResultBean.NewsListBean> data = new ArrayList<>();
    private OsnewsListAdapter osnewsListAdapter;
    /**
     * Fixed string sent as the third argument of every getOsnews_list call; curpage, starting at
     * 1, goes as the fourth, turned into a string.
     */
    private String page = "10";
    private int curpage = 1;
    private String member_id = "";
    /**
     * When false, a successful response replaces data; when true, it is appended. The refresh
     * listener sets it to false and the load-more listener to true.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osnewslist);
        rv_list = findViewById(R.id.rv_list);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        refreshLayout = findViewById(R.id.refreshLayout);
        rv_list.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        osnewsListAdapter = new OsnewsListAdapter(getBaseContext(), data);
        rv_list.setAdapter(osnewsListAdapter);

        member_id = SPUtil.getString("member_id");

        // member_id is sent as a request argument, so a missing stored value becomes "".
        if (member_id == null) {
            member_id = "";
        }
        ct_titlebar.getCenterTextView().setText("精彩活动");
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the next response replace the list with the first page again.
                flag = false;
                curpage = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                flag = true;
                // curpage is advanced before the request, so successive load-mores ask for pages
                // 2, 3, 4 and so on; a failed request takes it back.
                curpage++;
                initData();
            }
        });
        // This first call runs with curpage 1 and flag false, so its response fills the
        // still-empty list.
        initData();

        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                switch (action) {
                    case CommonTitleBar.ACTION_LEFT_BUTTON:
                        // Same check as OsNewsDetailActivity.onKeyDown: a "main" flag is cleared
                        // and MainActivity is opened before this screen closes.
                        if ("main".equals(SPUtil.getString("ad_back"))) {
                            SPUtil.setString("ad_back", "");
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        });
        osnewsListAdapter.setOnItemClickListener(new OsnewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getBaseContext(), OsNewsDetailActivity.class);
                // Only "url" is passed, so the detail screen falls back to optype "n" for its view
                // record.
                intent.putExtra("url", data.get(position).getUrl());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        Api.getInstance().getApiService().getOsnews_list("android", member_id, page, "" + curpage).enqueue(new Callback<OsnewsListBean>() {
            @Override
            public void onResponse(Call<OsnewsListBean> call, Response<OsnewsListBean> response) {
                // A response is applied only when its body is non-null and its status code is 200;
                // any other response is handled as a failed request.
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    // One callback serves both refresh and load-more, so both indicators are ended
                    // whichever one started the request.
                    refreshLayout.finishLoadMore(true);
                    refreshLayout.finishRefresh(true);
                    if (!flag) {
                        data.clear();
                    }
                    // hasmore turns load-more off when the server reports no further pages, for
                    // example after the last page arrives.
                    refreshLayout.setEnableLoadMore(response.body().getResult().isHasmore());
                    data.addAll(response.body().getResult().getNews_list());
                    osnewsListAdapter.notifyDataSetChanged();
                } else {
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.finishRefresh(false);
                    if (flag) {
                        curpage--;
                    }
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OsnewsListBean> call, Throwable t) {
                // Both indicators are ended as failed because the callback cannot tell whether a
                // refresh or a load-more started the request.
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
                if (flag) {
                    curpage--;
                }
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
