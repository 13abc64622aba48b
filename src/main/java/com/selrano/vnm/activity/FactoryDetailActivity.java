/*
 * Shows one factory: a vertical list of info and video entries and a two-column grid of its goods,
 * both filled by one detail request keyed by the factory id from the intent. The response also
 * supplies the customer-service link data that the service button passes to a dialog fragment. A
 * browsing log with optype "f" is posted when a goods item is opened and when the screen is
 * destroyed. Its sttime is fixed at creation and its endtime is taken at posting.
 */
package com.selrano.vnm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selrano.vnm.Adapter.FactoryDeatilAdapter;
import com.selrano.vnm.Adapter.FactoryGoodsAdapter;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.Bean.FactoryDetailBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.FacDialogFragment;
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

/**
 * 功能描述： 工场信息
 */
public class FactoryDetailActivity extends AppCompatActivity {
    private RecyclerView rv_factorylist, rv_imglist;
    private ImageView imageView;
    FactoryDeatilAdapter factoryDeatilAdapter;
    FactoryGoodsAdapter factoryGoodsAdapter;
    private LinearLayout ll_Customerservice;
    /**
     * Both lists are held by their adapters and are only cleared and refilled in place.
     */
    private List<FactoryDetailBean.ResultBean.FacDetailBean> facDetailBeans = new ArrayList<>(); //工场
    private List<FactoryDetailBean.ResultBean.FactoryGoodsBean> factoryGoodsBeans = new ArrayList<>(); //商品
    /**
     * Starts as an empty instance so the service dialog always receives an object; the response's
     * link data replaces it.
     */
    private FactoryDetailBean.ResultBean.LinkBean linkBean = new FactoryDetailBean.ResultBean.LinkBean();
    private PopupWindow mPopWindow;
    private String factory_id = "";
    private String factory_name = "";
    /**
     * Start of this visit in "yyyy-MM-dd HH:mm:ss" form, set once in onCreate and sent unchanged
     * with every log post.
     */
    String sttime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_factorydetail);
        rv_factorylist = findViewById(R.id.rv_factorylist);
        rv_imglist = findViewById(R.id.rv_imglist);
        imageView = findViewById(R.id.iv_back);
        ll_Customerservice = findViewById(R.id.ll_Customerservice);
        sttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        //顶部返回
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //客服
        ll_Customerservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        //工场上信息和视频
        rv_imglist.setLayoutManager(new LinearLayoutManager(this));
        factoryDeatilAdapter = new FactoryDeatilAdapter(getBaseContext(), facDetailBeans);
        rv_imglist.setAdapter(factoryDeatilAdapter);
        rv_imglist.setHasFixedSize(true);
        rv_imglist.setNestedScrollingEnabled(false);
        //商品
        rv_factorylist.setLayoutManager(new GridLayoutManager(this, 2));
        factoryGoodsAdapter = new FactoryGoodsAdapter(getBaseContext(), factoryGoodsBeans);
        rv_factorylist.setAdapter(factoryGoodsAdapter);
        rv_factorylist.setHasFixedSize(true);
        rv_factorylist.setNestedScrollingEnabled(false);
        factoryGoodsAdapter.setOnItemClickListener(new FactoryGoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Posts a log entry first, so its endtime marks the moment this goods was opened.
                buyer_log_post();
                Intent intent = new Intent(getApplicationContext(), GoodsDetailActivity.class);
                intent.putExtra("goods_id", factoryGoodsBeans.get(position).getGoods_id());
                intent.putExtra("itemid", factory_id);
                intent.putExtra("optype", "fg");
                startActivity(intent);
            }
        });
        // Read before initData, which sends it; a missing extra becomes an empty string, so the
        // request and log posts never carry null.
        factory_id = getIntent().getStringExtra("factory_id");
        factory_id = factory_id == null ? "" : factory_id;
        factory_name = getIntent().getStringExtra("factory_name");
        factory_name = factory_name == null ? "" : factory_name;
        factoryDeatilAdapter.setOnItemClickListener(new FactoryDeatilAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A hasvideo of 0 makes the tap do nothing; any other value opens the video screen
                // with the entry's video URL.
                if (facDetailBeans.get(position).getHasvideo() != 0) {
                    Intent intent = new Intent(getBaseContext(), VideoActivity.class);
                    intent.putExtra("videourl", facDetailBeans.get(position).getVideourl());
                    startActivity(intent);
                }
            }
        });
        initData();
    }

    /**
     * 工场详情
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("client", "android");
        params.put("factory_id", factory_id);
        Api.getInstance().getApiService().getFactory_Detail(params).enqueue(new Callback<FactoryDetailBean>() {
            @Override
            public void onResponse(Call<FactoryDetailBean> call, Response<FactoryDetailBean> response) {
                // Only a body with status 200 updates the lists and link data.
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    //工场信息或视频
                    FactoryDetailActivity.this.facDetailBeans.clear();
                    FactoryDetailActivity.this.facDetailBeans.addAll(response.body().getResult().getFactory_detail());
                    //商品
                    FactoryDetailActivity.this.factoryGoodsBeans.clear();
                    FactoryDetailActivity.this.factoryGoodsBeans.addAll(response.body().getResult().getFactory_goods());
                    //在线客服相关信息
                    FactoryDetailActivity.this.linkBean = response.body().getResult().getLink();

                    // initView only notifies both adapters, so the lists redraw with the new
                    // contents.
                    initView();
                }
            }

            @Override
            public void onFailure(Call<FactoryDetailBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        factoryDeatilAdapter.notifyDataSetChanged();
        factoryGoodsAdapter.notifyDataSetChanged();
    }

    private void showPopupWindow() {
        FragmentManager fm = getSupportFragmentManager();
        // Passes the current link data; before the response arrives this is the empty instance the
        // field started with.
        FacDialogFragment dialogFragment = new FacDialogFragment(linkBean);
        dialogFragment.show(fm, "Factory");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the goods grid when the screen comes back into view, for example after goods
        // detail, as long as goods have loaded.
        if (factoryGoodsBeans.size() > 0)
            factoryGoodsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the app's versionCode, or 0 when the context is null or the package lookup throws; a
     * version code of 12 becomes "Android 12" in the log.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionCode;
    }

    //足迹
    public void buyer_log_post() {
        // Same format as sttime, so each post spans from screen creation to now; posts from one
        // visit share the same sttime.
        String endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("member_id", SPUtil.getString("member_id") == null ? "" : SPUtil.getString("member_id"));
        params.put("itemid", factory_id);
        params.put("sttime", sttime);
        params.put("endtime", endtime);
        params.put("ver", "Android " + getVersionCode(getBaseContext()));
        params.put("optype", "f");
        // Both callbacks are empty, so the outcome of the post is ignored.
        Api.getInstance().getApiService().buyer_log_post(params).enqueue(new Callback<EnqconAddBean>() {
            @Override
            public void onResponse(Call<EnqconAddBean> call, Response<EnqconAddBean> response) {

            }

            @Override
            public void onFailure(Call<EnqconAddBean> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts the visit once more on leaving, with endtime set at destruction.
        buyer_log_post();
    }
}
