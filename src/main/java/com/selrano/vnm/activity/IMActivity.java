/*
 * Runs a chat about one goods item for the signed-in member, loading history through enqcon_get
 * and sending through enqcon_add. The goods fields arrive as intent extras, are kept as non-null
 * strings and are passed on to the inquiry screen from the title bar's right button. History is
 * paged backwards: the first load shows the newest page and scrolls to the bottom, and each
 * pull-down fetches the next page and puts it in front. A sent message is added to the local list
 * only after the server accepts it. A layout listener on the window pads the content by the
 * keyboard height so the input row stays visible.
 */
package com.selrano.vnm.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Adapter.MsgAdapter;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.Bean.MsgBean;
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

public class IMActivity extends AppCompatActivity {
    /**
     * Static handle to the most recent instance, set in onCreate and cleared in onDestroy.
     */
    public static IMActivity instance = null;
    private CommonTitleBar ct_titlebar;
    private EditText inputText;
    private Button send;
    private RecyclerView msgRecyclerView;
    private MsgAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private List<MsgBean.ResultBean.ListBean> data = new ArrayList<>();
    /**
     * Goods details of this conversation, empty when an extra is missing; goodsid also selects
     * which conversation is loaded and posted to.
     */
    private String goodsimg = "",goodsname = "",
            goodsprice = "",goodsmoq = "",goodsid = "";

    /**
     * Fixed value sent with each history request just before the page number.
     */
    private String page = "10";
    /**
     * Page of history last asked for; starts at 1 and only rises through pull-down refreshes.
     */
    private int curpage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);
        // Set before the views are built; onDestroy clears it only while it still points at this
        // instance.
        instance = this;
        ct_titlebar = findViewById(R.id.ct_titlebar);
        inputText = findViewById(R.id.input_text);
        send = findViewById(R.id.send);
        msgRecyclerView = findViewById(R.id.msg_recycler_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        goodsimg = getIntent().getStringExtra("goodsimg")==null?"":getIntent().getStringExtra("goodsimg");
        goodsname = getIntent().getStringExtra("goodsname")==null?"":getIntent().getStringExtra("goodsname");
        goodsprice = getIntent().getStringExtra("goodsprice")==null?"":getIntent().getStringExtra("goodsprice");
        goodsmoq = getIntent().getStringExtra("goodsmoq")==null?"":getIntent().getStringExtra("goodsmoq");
        goodsid = getIntent().getStringExtra("goodsid")==null?"":getIntent().getStringExtra("goodsid");


        // The decor view measures the visible window frame, while the padding goes on the content
        // view inside it.
        View rootView = this.getWindow().getDecorView();
        View v = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(getGlobalLayoutListener(rootView, v));
        initView();

    }

    private void initView() {
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action==CommonTitleBar.ACTION_LEFT_BUTTON){
                    finish();
                }
                if (action==CommonTitleBar.ACTION_RIGHT_BUTTON){
                    Intent intent=new Intent(getBaseContext(), InquryActivity.class);
                    intent.putExtra("goodsimg",goodsimg);
                    intent.putExtra("goodsprice",goodsprice);
                    intent.putExtra("goodsmoq",goodsmoq);
                    intent.putExtra("goodsname",goodsname);
                    intent.putExtra("goodsid",goodsid);
                    // Opens the inquiry form with the same goods fields plus a true flag extra.
                    intent.putExtra("flag",true);
                    startActivity(intent);
                }

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(manager);
        adapter = new MsgAdapter(data, getBaseContext());
        msgRecyclerView.setAdapter(adapter);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is ignored; text made of spaces alone is still sent.
                if (!"".equals(inputText.getText().toString()))
                    enqcon_add();

            }
        });
        // Older pages come from pull-down refresh, so the footer load-more stays off for this
        // list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each pull requests the next older page; on failure the counter is restored.
                curpage++;
                initData(true);
            }
        });
        initData(false);
    }

    private void initData(boolean isrefresh) {
        // The stored member id is read on each call and replaced by an empty string when absent.
        Api.getInstance().getApiService().enqcon_get("android",
                SPUtil.getString("member_id")==null?"":SPUtil.getString("member_id"),
                goodsid,page,curpage+"").enqueue(new Callback<MsgBean>() {
            @Override
            public void onResponse(Call<MsgBean> call, Response<MsgBean> response) {
                if (response.body()!=null&&response.body().getStatusCode()==200){
                    refreshLayout.finishRefresh(true);
                    // When the server reports no more pages, pull-down is turned off, so curpage
                    // stops growing at the oldest page.
                    if (!response.body().getResult().isHasmore()){
                        refreshLayout.setEnableRefresh(false);
                    }else{
                        refreshLayout.setEnableRefresh(true);
                    }


                    // Inserting at index 0 keeps the oldest messages first: with 10 shown and 10
                    // older arriving, the old first message moves from index 0 to 10.
                    data.addAll(0,response.body().getResult().getList());
                    adapter.notifyDataSetChanged();
                    if (!isrefresh){
                        // The first load lands on the newest message at the end; an empty list
                        // scrolls to 0 instead of -1.
                        msgRecyclerView.scrollToPosition(data.size()==0?0:data.size()-1);
                    }else{
                        // Jumps past the prepended page, so the view stays where the previous
                        // oldest message now sits.
                        msgRecyclerView.scrollToPosition(response.body().getResult().getList().size());
                    }

                }else{
                    refreshLayout.finishRefresh(false);
                    // Only a refresh raised curpage, so a failed first load leaves it at 1.
                    if (isrefresh) curpage--;
                    Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MsgBean> call, Throwable t) {
                refreshLayout.finishRefresh(false);
                if (isrefresh) curpage--;
                Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //视图调整，避免遮盖
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View rootView, final View v) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // r.bottom is the lowest visible pixel of the window; a screen height of 1920 with
                // a bottom of 1200 gives 720 px of padding.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getContext().getResources().getDisplayMetrics().heightPixels;
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight != 0) {
                    // Padding is set only when it differs, because each setPadding asks for
                    // another layout pass and so calls this listener again.
                    if (v.getPaddingBottom() != keypadHeight) {
                        v.setPadding(0, 0, 0, keypadHeight);
                    }
                } else { //键盘隐藏后，恢复原生样式
                    if (v.getPaddingBottom() != 0) {
                        v.setPadding(0, 0, 0, 0);
                    }

                }
            }
        };
    }
    private void enqcon_add(){
        Map<String,String> map=new HashMap<>();
        map.put("client","android");
        map.put("member_id",SPUtil.getString("member_id"));
        map.put("goods_id",goodsid);
        // Size, amount and image fields go out empty and isenq is "0" for a plain chat message.
        map.put("length","");
        map.put("width","");
        map.put("height","");
        map.put("amount","");
        // Captured before the call so the callback works with the text that was sent, not with
        // later edits.
        final String memo = inputText.getText().toString();
        map.put("memo",memo);
        map.put("image","");
        map.put("isenq","0");
        Api.getInstance().getApiService().enqcon_add(map).enqueue(new Callback<EnqconAddBean>() {
            @Override
            public void onResponse(Call<EnqconAddBean> call, Response<EnqconAddBean> response) {
                if (response.body()!=null&&response.body().getStatusCode()==200){
                    MsgBean.ResultBean.ListBean bean=new MsgBean.ResultBean.ListBean();
                    // Builds the sent bubble locally instead of reloading, with the text that was
                    // sent; the input is cleared only if it was not edited while the request ran.
                    bean.setFrom("1");
                    bean.setType("text");
                    bean.setMsg_content(memo);
                    // The avatar of the local bubble comes from stored preferences, not from the
                    // server answer.
                    bean.setMember_headimage(SPUtil.getString("member_headimage"));
                    data.add(bean);
                    adapter.notifyDataSetChanged();
                    msgRecyclerView.scrollToPosition(data.size()-1);
                    if (memo.equals(inputText.getText().toString())) inputText.setText("");
                }else{
                    Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EnqconAddBean> call, Throwable t) {
                Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have taken the static field, so it is cleared only if it
        // still holds this one.
        if (instance == this) {
            instance = null;
        }
    }
}
