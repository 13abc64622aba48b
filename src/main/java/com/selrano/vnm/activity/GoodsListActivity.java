/*
 * Shows a two-column grid of goods for one activity, paged from the server through getGoodsList,
 * and records a visit through buyer_log_post when the screen opens. Pull-to-refresh and load-more
 * both go through initData and share curpage and flag: flag tells the response handler whether to
 * replace the list or append to it, and curpage is the page number sent. The adapter holds the
 * same data list the handlers edit, so each change is followed by notifyDataSetChanged. Tapping a
 * cell opens the goods detail screen, and leaving goes either to the main screen or simply back,
 * depending on the stored ad_back value.
 */
package com.selrano.vnm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Adapter.GoodsListAdapter;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.Bean.GoodsListBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsListActivity extends AppCompatActivity {

    private RecyclerView rv_goodslist;
    private GoodsListAdapter goodsListAdapter;
    private SmartRefreshLayout refreshLayout;
    private CommonTitleBar ct_titlebar;
    /**
     * Fixed value sent with every list request just before the page number; nothing here changes
     * it.
     */
    private String page="10";
    /**
     * One-based page number: refresh resets it to 1, load-more raises it, and a failed load-more
     * lowers it again.
     */
    private int curpage=1;
    /**
     * Null extras and a null stored member id become empty strings in onCreate, so requests never
     * carry null for them.
     */
    private String activity_id="",member_id="",activity_title="";
    /**
     * False for a refresh, whose result replaces the list; true for a load-more, whose result is
     * appended.
     */
    private boolean flag=false;
    /**
     * Visit type sent by buyer_log_post; stays "a" when the launching intent gives no optype or an
     * empty one.
     */
    private String optype="a";
    private List<GoodsListBean.ResultBean.ListBean> data=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodslist);
        rv_goodslist=findViewById(R.id.rv_goodslist);
        ct_titlebar=findViewById(R.id.ct_titlebar);
        refreshLayout=findViewById(R.id.refreshLayout);
        // The adapter is given this same list object, so the callbacks in initData only change it
        // in place and then notify.
        goodsListAdapter=new GoodsListAdapter(getBaseContext(),data);
        rv_goodslist.setLayoutManager(new GridLayoutManager(getBaseContext(),2));
        rv_goodslist.setAdapter(goodsListAdapter);
        activity_id=getIntent().getStringExtra("activity_id");
        activity_title=getIntent().getStringExtra("activity_title");
        optype=TextUtils.isEmpty(getIntent().getStringExtra("optype"))?"a":getIntent().getStringExtra("optype");
        if (activity_title==null)
            activity_title="";
        if (activity_id==null)
            activity_id="";
        member_id= SPUtil.getString("member_id"); if (member_id==null) member_id="";
        ct_titlebar.getCenterTextView().setText(activity_title);
        // Shows the refresh header on opening; a refresh runs the listener below, which loads page
        // 1 with flag false so the result replaces the list.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                flag=false;
                curpage=1;
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                flag=true;
                // The page is advanced before the request and rolled back if it fails, so the next
                // load-more asks for the same page again.
                curpage++;
                initData();
            }
        });
        goodsListAdapter.setOnItemClickListener(new GoodsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent=new Intent(getBaseContext(),GoodsDetailActivity.class);
                // position indexes the shared data list, so it matches what the adapter showed
                // after its last notify.
                intent.putExtra("goods_id",data.get(position).getGoods_id());
                intent.putExtra("itemid",activity_id);
                // The detail screen always gets "ag" as its type and the activity id as itemid,
                // whatever optype this screen was opened with.
                intent.putExtra("optype","ag");
                startActivity(intent);
            }
        });
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action==CommonTitleBar.ACTION_LEFT_BUTTON){
                    // When ad_back holds "main" it is cleared first, so only this one exit goes to
                    // MainActivity; any other value just closes the screen.
                    if ("main".equals(SPUtil.getString("ad_back"))){
                        SPUtil.setString("ad_back","");
                        Intent intent=new Intent(getBaseContext(),MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        finish();
                    }



                }
            }
        });
        // Logged once per creation, whether or not the goods list loads.
        buyer_log_post(optype);
    }

    private void initData() {
        // Only a 200 status code updates the list; any other answer ends the refresh or load-more
        // indicator as a failed request.
        Api.getInstance().getApiService().getGoodsList("android",activity_id,member_id,page,curpage+"").enqueue(new Callback<GoodsListBean>() {
            @Override
            public void onResponse(Call<GoodsListBean> call, Response<GoodsListBean> response) {
                // A missing body counts as a failure too, so getResult is only read on a 200
                // answer.
                if (response.body()!=null&&response.body().getStatusCode()==200){
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    // A refresh clears first, so after three pages were loaded a refresh leaves
                    // only the items of page 1.
                    if (!flag)data.clear();
                    // hasmore decides whether the footer may start another load-more; false stops
                    // paging until a later answer reports more.
                    if(response.body().getResult().isHasmore()){
                      refreshLayout.setEnableLoadMore(true);
                    }else{
                        refreshLayout.setEnableLoadMore(false);
                    }
                    data.addAll(response.body().getResult().getList());
                    goodsListAdapter.notifyDataSetChanged();
                }else{
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    // A refresh keeps curpage at 1, so nothing is undone for it; a failed load of
                    // page 3 leaves curpage at 2.
                    if (flag)curpage--;
                    Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GoodsListBean> call, Throwable t) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (flag)curpage--;
                Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
  }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {

        // The back key follows the same exit rule as the title bar's left button and returns false
        // after finishing, without calling super.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if ("main".equals(SPUtil.getString("ad_back"))){
                SPUtil.setString("ad_back","");
                Intent intent=new Intent(getBaseContext(),MainActivity.class);
                startActivity(intent);
                finish();
            }else{
                finish();
            }
            return false;
        }
        return super.onKeyDown(keycode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the grid when coming back to this screen with items loaded; an empty list is
        // left alone.
        if (data.size()>0){
            goodsListAdapter.notifyDataSetChanged();
        }
    }
    public void buyer_log_post(String optype){
        // The one timestamp taken here fills both sttime and endtime.
        String format = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String date = sdf.format(new Date(System.currentTimeMillis()));
        Map<String,String>map=new HashMap<>();
        map.put("member_id",SPUtil.getString("member_id"));
        map.put("itemid",activity_id);
        map.put("sttime",date);
        map.put("endtime",date);
        // A build with versionCode 12 sends "Android 12"; a failed lookup sends "Android 0".
        map.put("ver",  "Android "+getVersionCode(getBaseContext()));
        map.put("optype",optype);
        Api.getInstance().getApiService().buyer_log_post(
                map
        ).enqueue(new Callback<EnqconAddBean>() {
            // Both callbacks are empty, so the log result, success or failure, changes nothing on
            // screen.
            @Override
            public void onResponse(Call<EnqconAddBean> call, Response<EnqconAddBean> response) {


            }

            @Override
            public void onFailure(Call<EnqconAddBean> call, Throwable t) {

            }
        });
    }
    /**
     * Reads this app's own versionCode from PackageManager; a null context or a package-not-found
     * error gives 0.
     */
    public static int getVersionCode(Context context)//获取版本号
    {
        if (context!=null)
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }

        return 0;
    }
}
