/*
 * Shows a web page whose address comes from the launching intent and reports a view record to the
 * server as soon as the page load is started. onCreate reads the "url" and "optype" extras,
 * falling back to "" and "n". It then configures the WebView, loads the page and calls
 * buyer_log_post. buyer_log_post takes the item id from the same url field, so url must be set
 * before it runs. The back key closes the screen, but when the shared "ad_back" flag reads "main"
 * it first clears the flag and opens MainActivity.
 */
package com.selrano.vnm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OsNewsDetailActivity extends AppCompatActivity {
    private CommonTitleBar ct_titlebar;
    private WebView webView;
    private String url = "";
    /**
     * Fallback used when the "optype" extra is missing or empty; the value is sent unchanged as
     * the "optype" field of the view record.
     */
    private String optype = "n";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_osnewsdetail);
        webView = findViewById(R.id.webView);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty treats a missing extra (null) and an empty string the same way, so
        // both fall back to "n".
        optype = TextUtils.isEmpty(getIntent().getStringExtra("optype")) ? "n" : getIntent().getStringExtra("optype");

        // A missing extra becomes "" because buyer_log_post calls url.split, which would throw on
        // null.
        if (url == null) {
            url = "";
        }
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Only the title bar's left button is handled; it does what the back key does.
                switch (action) {
                    case CommonTitleBar.ACTION_LEFT_BUTTON:
                        onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        break;
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //有缓存时使用缓存，否则从网络获取
        webSettings.setJavaScriptEnabled(true);// 设置支持JS
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.loadUrl(url);
        // loadUrl only starts the load, so the record is posted straight away and does not wait
        // for the page to finish.
        buyer_log_post(optype);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // "ad_back" works as a one-shot marker: it is cleared before MainActivity starts, so
            // the next screen that checks it (the list screen makes the same check) does not
            // redirect again.
            if ("main".equals(SPUtil.getString("ad_back"))) {
                SPUtil.setString("ad_back", "");
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 上报浏览记录
     */
    public void buyer_log_post(String optype) {
        // sttime and endtime both get this single timestamp, in yyyy-MM-dd HH:mm:ss form.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Map<String, String> map = new HashMap<>();
        // The item id is the value of the first query parameter. For "a?id=42" split gives
        // ["a?id","42"] and the id is "42". For "a?id=42&x=1" it gives ["a?id","42","x","1"] and
        // the id is still "42". With no "=", the array has one element and the id is "".
        String[] urlParts = url.split("[=&]");
        String itemId = urlParts.length > 1 ? !TextUtils.isEmpty(urlParts[1]) ? urlParts[1] : "" : "";

        map.put("member_id", SPUtil.getString("member_id"));
        map.put("itemid", itemId);
        map.put("sttime", currentTime);
        map.put("endtime", currentTime);
        // Produces values such as "Android 37"; it becomes "Android 0" when getVersionCode cannot
        // read the package.
        map.put("ver", "Android " + getVersionCode(getBaseContext()));

        map.put("optype", optype);
        // Both callbacks are empty, so neither the outcome nor a failure of the report changes
        // anything on screen.
        Api.getInstance().getApiService().buyer_log_post(map).enqueue(new Callback<EnqconAddBean>() {
            @Override
            public void onResponse(Call<EnqconAddBean> call, Response<EnqconAddBean> response) {

            }

            @Override
            public void onFailure(Call<EnqconAddBean> call, Throwable t) {

            }
        });
    }


    /**
     * Reads this app's own versionCode from the PackageManager and returns 0 when the context is
     * null or the package is not found.
     */
    public static int getVersionCode(Context context)//获取版本号
    {
        try {
            if (context != null) {
                PackageInfo pi = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0);
                return pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return 0;
    }
}
