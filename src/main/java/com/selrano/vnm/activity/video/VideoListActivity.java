/*
 * Shows a row of video category tabs above a two-column grid of videos, which are loaded from the
 * server page by page. getVideoTypes runs once at creation; on success it selects the first tab
 * and starts a refresh. Each refresh or load-more goes through getVideoList, which sends type_name
 * and curpage and then either replaces or extends videoListBeans. Tapping a tab changes type_name
 * and refreshes. Tapping a video hands the current list, page number and type to
 * VideoPlayerActivity so paging can continue there.
 */
package com.selrano.vnm.activity.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selrano.vnm.Adapter.video.VideoListAdapter;
import com.selrano.vnm.Adapter.video.VideoListTabAdapter;
import com.selrano.vnm.Bean.VideoListTabBean;
import com.selrano.vnm.Bean.VideoList_Bean;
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

public class VideoListActivity extends AppCompatActivity {

    private LinearLayout ll_back;
    private RecyclerView rv_tab;
    private RecyclerView rv_list;
    private VideoListTabAdapter videoListTabAdapter;
    /**
     * Filled only by getVideoTypes; at most one entry has its click flag set, either by the tab
     * handler or by the first-tab default.
     */
    private List<VideoListTabBean.ResultBean.VideoTypeBean> videoTypeBeanList = new ArrayList<>();
    private VideoListAdapter videoListAdapter;
    /**
     * Grid data: cleared on refresh, extended on load more, and passed whole to the player when an
     * item is tapped.
     */
    private List<VideoList_Bean.ResultBean.VideoListBean> videoListBeans = new ArrayList<>();
    /**
     * Category sent with every list request; it stays empty when the tab list comes back empty.
     */
    private String type_name = "";
    /**
     * Page number last requested, starting at 1 and reset by each refresh.
     */
    private int curpage = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as the first of the two string arguments of get_video_list_new, next to curpage.
     */
    private int page = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);


        ll_back = findViewById(R.id.ll_back);
        rv_tab = findViewById(R.id.rv_tab);
        rv_list = findViewById(R.id.rv_list);
        refreshLayout = findViewById(R.id.refreshLayout);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoListActivity.this.finish();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_tab.setLayoutManager(manager);
        videoListTabAdapter = new VideoListTabAdapter(getApplicationContext(),videoTypeBeanList);
        rv_tab.setAdapter(videoListTabAdapter);

        rv_list.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        videoListAdapter = new VideoListAdapter(getApplicationContext(),videoListBeans);
        rv_list.setAdapter(videoListAdapter);

        videoListAdapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The player gets curpage and type_name, so its own paging asks for the page after
                // the last one loaded here; "m" is the optype it logs.
                VideoPlayerActivity.start(getApplicationContext(),position, videoListBeans,curpage,type_name,"m");
            }
        });
        videoListTabAdapter.setOnItemClickListener(new VideoListTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Keeps a single selected tab: every flag is cleared before the tapped one is set,
                // and then the whole strip is redrawn.
                for (VideoListTabBean.ResultBean.VideoTypeBean videoTypeBean:videoTypeBeanList){
                    videoTypeBean.setClick(false);
                }
                videoTypeBeanList.get(position).setClick(true);
                videoListTabAdapter.notifyDataSetChanged();
                type_name = videoTypeBeanList.get(position).getType_name();
                // Starting a refresh calls getVideoList(true), which resets to page 1 and replaces the
                // list for the new type_name.
                refreshLayout.autoRefresh();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getVideoList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is raised before the request and lowered again if the request
                // fails or returns an error status.
                curpage++;
                getVideoList(false);
            }
        });

        getVideoTypes();
    }

    private void getVideoTypes(){
        Map<String,String> map = new HashMap<>();
        // TextUtils.isEmpty is also true for null, so a missing member_id is sent as an empty
        // string rather than null.
        map.put("member_id",TextUtils.isEmpty(SPUtil.getString("member_id"))?"":SPUtil.getString("member_id"));
        map.put("client","android");
        Api.getInstance().getApiService().get_video_type_new(map).enqueue(new Callback<VideoListTabBean>() {
            @Override
            public void onResponse(Call<VideoListTabBean> call, Response<VideoListTabBean> response) {
                // A failed call or a status other than 200 leaves the tabs empty and starts no
                // refresh, so the list stays empty too; a failed call shows a toast.
                if (response.body() != null&&response.body().getStatusCode() == 200) {
                    videoTypeBeanList.clear();
                    videoTypeBeanList.addAll(response.body().getResult().getVideoType());
                    rv_tab.getAdapter().notifyDataSetChanged();
                    // With an empty tab list nothing is selected and type_name keeps its value,
                    // yet the refresh below still runs.
                    if (videoTypeBeanList.size()>0){
                        videoTypeBeanList.get(0).setClick(true);
                        type_name = videoTypeBeanList.get(0).getType_name();
                    }
                    refreshLayout.autoRefresh();
                }
            }

            @Override
            public void onFailure(Call<VideoListTabBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getVideoList(boolean isRefresh){
        // A refresh starts again from page 1 and re-enables load more, which an earlier last page
        // may have turned off.
        if (isRefresh){
            curpage = 1;
            refreshLayout.setNoMoreData(false);
        }
        Map<String,String> map = new HashMap<>();
        map.put("member_id",TextUtils.isEmpty(SPUtil.getString("member_id"))?"":SPUtil.getString("member_id"));
        map.put("client","android");
        map.put("type_name",type_name);
        // isRefresh is read inside the callback; this compiles because the parameter is never
        // reassigned.
        Api.getInstance().getApiService().get_video_list_new(map, page + "", curpage + "").enqueue(new Callback<VideoList_Bean>() {
            @Override
            public void onResponse(Call<VideoList_Bean> call, Response<VideoList_Bean> response) {
                if (response.body() != null&&response.body().getStatusCode() == 200) {
                    refreshLayout.finishRefresh(true);
                    // Only a refresh drops the old items; a load more appends the new page to the
                    // end.
                    if (isRefresh)videoListBeans.clear();
                    // The server's hasmore flag decides whether the footer keeps offering load
                    // more or shows that no data remains.
                    if (response.body().getResult().isHasmore()){
                        refreshLayout.finishLoadMore(true);
                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    videoListBeans.addAll(response.body().getResult().getVideo_list());
                    rv_list.getAdapter().notifyDataSetChanged();
                    // After a refresh the grid scrolls back to the top to show the new first page.
                    if (isRefresh)rv_list.smoothScrollToPosition(0);
                }else {
                    // An error status takes the same path as a network failure; onFailure never
                    // reads t, so null is passed for it.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<VideoList_Bean> call, Throwable t) {
                // Both indicators are finished as failed because the same callback serves refresh
                // and load more.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // Undoes the increment from onLoadMore. Example: a failed load of page 3 sets
                // curpage back to 2, so the next pull asks for page 3 again.
                if (!isRefresh)curpage--;
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
