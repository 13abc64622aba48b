/*
 * Lists the member's inquiries from my_enqlist_get with pull-to-refresh and load-more, sharing
 * curpage and flag between the two paths. Refresh resets to page 1 and replaces the list,
 * load-more advances the page and appends, and hasmore in each answer turns the footer on or off.
 * Tapping an inquiry hides that row's red marker view and opens the chat screen for its goods,
 * passing the goods fields as extras. The static instance points at this screen from onCreate
 * until its own onDestroy.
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
import com.selrano.vnm.Adapter.InquiryListAdapter;
import com.selrano.vnm.Bean.InquiryBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InquiryActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance.
     */
    public static  InquiryActivity instance = null;
    private RecyclerView rv_list;
    private CommonTitleBar ct_titlebar;
    private InquiryListAdapter inquiryListAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Fixed value sent with every request just before the page number curpage.
     */
    private String page="10";
    private int curpage=1;
    private List<InquiryBean.ResultBean.ListBean> data=new ArrayList<>();
    /**
     * False for a refresh, which clears the list before adding; true for a load-more, which
     * appends.
     */
    private boolean flag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);
        ct_titlebar=findViewById(R.id.ct_titlebar);
        refreshLayout=findViewById(R.id.refreshLayout);
        instance = this;
        rv_list=findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares data with the callbacks, which change it in place and then notify.
        inquiryListAdapter=new InquiryListAdapter(getApplicationContext(),data);
        inquiryListAdapter.setOnItemClickListener(new InquiryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Only the clicked row's view is hidden; the item in data is not changed.
                v.findViewById(R.id.tv_red).setVisibility(View.GONE);
                Intent intent=new Intent(getBaseContext(), IMActivity.class);
                intent.putExtra("goodsid",data.get(position).getGoods_id());
                intent.putExtra("goodsimg",data.get(position).getGoods_image_url());
                // Price text is unit, minimum, a dash, then maximum: unit "$", min "2" and max "5"
                // give "$2-5".
                intent.putExtra("goodsprice",data.get(position).getGoods_price_unit()+data.get(position).getGoods_price_min()+"-"+data.get(position).getGoods_price_max());
                intent.putExtra("goodsmoq",data.get(position).getGoods_moq());
                intent.putExtra("goodsname",data.get(position).getGoods_name_en());
                startActivity(intent);
            }
        });
        rv_list.setAdapter(inquiryListAdapter);
        // Sets up the title bar and paging listeners and starts the first refresh.
        ininView();
    }

    private void initData() {
        Api.getInstance().getApiService().my_enqlist_get("android",
                SPUtil.getString("member_id")==null?"":SPUtil.getString("member_id"),
                page,curpage+"").enqueue(new Callback<InquiryBean>() {
            @Override
            public void onResponse(Call<InquiryBean> call, Response<InquiryBean> response) {
                // A non-200 body finishes the indicators as failed, the same as a transport
                // failure; a failed load-more takes its page back.
                if (response.body()!=null&&response.body().getStatusCode()==200){
                    refreshLayout.finishLoadMore(true);
                    refreshLayout.finishRefresh(true);
                    // A refresh answer replaces everything already shown.
                    if (!flag)data.clear();
                    // hasmore false turns load-more off until a later answer reports more pages.
                    if(response.body().getResult().isHasmore()){
                        refreshLayout.setEnableLoadMore(true);
                    }else{
                        refreshLayout.setEnableLoadMore(false);
                    }
                    data.addAll(response.body().getResult().getList());
                    inquiryListAdapter.notifyDataSetChanged();
                }else{
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.finishRefresh(false);
                    if (flag)curpage--;
                    Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<InquiryBean> call, Throwable t) {
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
                if (flag)curpage--;
                Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void ininView() {
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
            if (action==CommonTitleBar.ACTION_LEFT_BUTTON){
                finish();
            }
            }
        });
       // Shows the refresh header on opening; a refresh runs the listener below, which loads page
       // 1.
       refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                curpage=1;
               flag=false;
               initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request and reverted on failure.
                curpage++;
                // flag is set before initData runs, so the response handler appends instead of
                // clearing.
                flag=true;
                initData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
