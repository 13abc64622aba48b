/*
 * Shows a full-screen splash advert for a few seconds, then moves on to MainActivity. onCreate
 * picks the background from a stored image path, falling back to a bundled image. It then starts a
 * one-second Timer whose task counts down on the UI thread and opens MainActivity when the count
 * goes below zero. Tapping the counter skips straight to MainActivity. Tapping the background
 * follows the route kept in preferences: a zone list, a web page or a goods detail.
 */
package com.selrano.vnm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrano.vnm.R;
import com.selrano.vnm.util.SPUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AdActivity extends AppCompatActivity {

    private RelativeLayout relativeLayout;
    private TextView tv;

    /**
     * Seconds on the skip counter, changed only inside the UI-thread runnable. Starting at 3, the
     * ticks at 1, 2, 3 and 4 seconds show 2, 1, 0 and -1, so the fourth tick, about four seconds
     * in, navigates.
     */
    private int recLen = 3;
    /**
     * One timer for the whole activity; once cancelled it cannot be rescheduled, so the countdown
     * runs at most once per instance.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        relativeLayout = findViewById(R.id.bg_ad);

        // Path of a downloaded advert image kept in preferences; it is used only when the file is
        // found on disk.
        String adPath = SPUtil.getString("adout_path");



        //设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // Use the decoded file when it exists, otherwise the bundled main background.
        File file = new File(adPath);
        if (file.exists()) {
            Drawable drawable = Drawable.createFromPath(adPath);
            relativeLayout.setBackgroundDrawable(drawable);
        } else {
            relativeLayout.setBackgroundResource(R.mipmap.bg_main);
        }

        tv = findViewById(R.id.tv);

        // Skip: opens MainActivity at once and cancels the timer so the countdown cannot open
        // MainActivity a second time.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));

                timer.cancel();
                finish();
            }
        });
        // Follows the route stored in preferences; with an empty route_type the tap does nothing
        // and the countdown keeps running.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"".equals(SPUtil.getString("route_type"))) {
                    task.cancel();

                    String type = SPUtil.getString("route_type");
                    switch (type) {
                        //专区
                        case "a":
                            // Each route stores "main" under ad_back and passes route_id, with
                            // null replaced by "". It also passes an optype tag that differs per
                            // route: ova, ovn or ovg.
                            SPUtil.setString("ad_back", "main");
                            Intent intent2 = new Intent(getBaseContext(), GoodsListActivity.class);
                            intent2.putExtra("activity_id", SPUtil.getString("route_id") != null ? SPUtil.getString("route_id") : "");
                            intent2.putExtra("activity_title", "专区");
                            intent2.putExtra("optype", "ova");
                            startActivity(intent2);

                            timer.cancel();
                            finish();
                            break;
                        //网页
                        case "n":
                            SPUtil.setString("ad_back", "main");
                            Intent intent = new Intent(getBaseContext(), OsNewsDetailActivity.class);
                            intent.putExtra("url", SPUtil.getString("route_id") != null ? SPUtil.getString("route_id") : "");
                            intent.putExtra("optype", "ovn");
                            startActivity(intent);

                            timer.cancel();
                            finish();
                            break;
                        //商品
                        case "g":
                            SPUtil.setString("ad_back", "main");
                            Intent intent3 = new Intent(getBaseContext(), GoodsDetailActivity.class);
                            intent3.putExtra("goods_id", SPUtil.getString("route_id") != null ? SPUtil.getString("route_id") : "");
                            intent3.putExtra("optype", "ovg");
                            startActivity(intent3);

                            timer.cancel();
                            finish();
                            break;
                    }
                }
            }
        });

        // First tick after one second, then one per second; the task is cancelled on every exit
        // path, back included, to avoid a late navigation.
        timer.schedule(task, 1000, 1000);//等待时间一秒，停顿时间一秒
    }

    /**
     * Cancel first so a pending tick cannot open MainActivity after the user has backed out.
     */
    @Override
    public void onBackPressed() {
        timer.cancel();
        super.onBackPressed();
    }

    /**
     * Built as a field initializer, so it exists before onCreate schedules it. Timer fires on its
     * own background thread, so the body hops to the UI thread before touching recLen and the
     * views.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {      // UI thread
                @Override
                public void run() {
                    recLen--;

                    tv.setText("跳过 " + recLen);
                    // Reached on the tick that takes the count to -1; the label is hidden right
                    // after being set, so the negative value is not left showing.
                    if (recLen < 0) {
                        timer.cancel();
                        tv.setVisibility(View.GONE);//倒计时到0隐藏字体
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);

                        finish();
                    }
                }
            });
        }
    };
}
