/*
 * Runs the app's main screen: a bottom navigation bar with three tabs whose fragments share one
 * FrameLayout and are shown or hidden instead of replaced. initView creates the fragments and adds
 * only the first one, and switchFragment adds the others the first time their tab is chosen.
 * onCreate also makes the status bar transparent and asks the server for version info, and
 * checkAppUpdate shows an update dialog when the server's version code is higher than the
 * installed one. Pressing back twice within two seconds closes the screen.
 */
package com.selrano.vnm.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.selrano.vnm.Bean.ApkVersionBean;
import com.selrano.vnm.R;
import com.selrano.vnm.fragment.FactoryFragment;
import com.selrano.vnm.fragment.MainFragment;
import com.selrano.vnm.fragment.MyFragment;
import com.selrano.vnm.http.Api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pers.loren.appupdate.AppUpdateUtils;
import pers.loren.appupdate.DownloadService;
import pers.loren.appupdate.UpdateDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity{

    /**
     * 首页碎片
     */
    private MainFragment mainFragment;
    /**
     * 工厂碎片
     */
    private FactoryFragment factoryFragment;
    /**
     * 我的碎片
     */
    private MyFragment myFragment;
    /**
     * 底部导航栏
     */
    BottomNavigationBar bottom_navigation_bar_container;
    /**
     * 碎片切换盒子
     */
    private FrameLayout fl;
    /**
     * viewPager容器
     */
    ViewPager viewPager;
    /**
     * 事务管理
     */
    private FragmentTransaction transaction;
    /**
     * 当前显示的碎片
     */
    private Fragment mFragment;
    /**
     * 上次按返回键的时间
     */
    private long exitTime = 0;
    /**
     * 碎片集合
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复保存的碎片：initFragment 总是新建各个碎片，恢复的旧碎片会与之重叠
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        initView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Transparent status bar drawn behind the layout
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays the content out under the status bar, so the layout has to leave space for it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        getUpdateInfo();
    }

    // 获取版本升级的信息
    private void getUpdateInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("client", "android");
        Api.getInstance().getApiService().apk_version(map).enqueue(new Callback<ApkVersionBean>() {
            @Override
            public void onResponse(Call<ApkVersionBean> call, Response<ApkVersionBean> response) {
                if (response.body() != null && response.body().getStatusCode() == 200
                 && !TextUtils.isEmpty(response.body().getResult().getVersion())) {
                    String[] ss = response.body().getResult().getVersion().split(":");
                    if (ss.length == 2) {
                        checkAppUpdate(ss[0], ss[1], response.body().getResult().getUrl(),response.body().getResult().getIsmust(),response.body().getResult().getContent());
                    }
                }
            }
            @Override
            public void onFailure(Call<ApkVersionBean> call, Throwable t) {
            }
        });

    }

    // 判断app是否需要升级
    private void checkAppUpdate(String versionName,String version,String url, String mustUp,List<ApkVersionBean.ContentBean> contentBeans) {
        // Joins the content lines with newlines: lines "A" and "B" become "A\nB".
        String text = "";
        for (ApkVersionBean.ContentBean bean : contentBeans) {
            if ("".equals(text)) {
                text = bean.getStr();
            } else {
                text = text + "\n" + bean.getStr();
            }
        }
        // A code that does not parse leaves 0, which is never greater than a non-negative
        // installed code, so no dialog appears.
        int mVersionCode = 0;
        try {
            mVersionCode = Integer.parseInt(version);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mVersionCode>AppUpdateUtils.getVersionCode(getBaseContext())) {
            // Set on the library's static field before checkUpdate, so the download service uses
            // this app's file provider authority.
            DownloadService.AUTHORITY = "com.selrano.vnm.fileprovider";
            String finalText = text;
            // mustUp is passed to the dialog unchanged. The download of url starts only from the
            // dialog's confirm callback.
            AppUpdateUtils.checkUpdate(MainActivity.this, () ->
                    UpdateDialog.showUpdateDialog(mustUp, MainActivity.this, finalText, () ->
                            AppUpdateUtils.update(getBaseContext(), url)));
        }
    }

    public void initView() {
        // Must run first: it creates the fragments the tab listener switches to and adds
        // mainFragment, which matches first position 0.
        initFragment();
        bottom_navigation_bar_container = findViewById(R.id.bottom_navigation_bar_container);
        fl = findViewById(R.id.fl);
        bottom_navigation_bar_container
                .addItem(new BottomNavigationItem(R.mipmap.main_on, "首页").setInactiveIconResource(R.mipmap.main_off))
                .addItem(new BottomNavigationItem(R.mipmap.factory_on, "工厂").setInactiveIconResource(R.mipmap.factory_off))
                .addItem(new BottomNavigationItem(R.mipmap.my_on, "我的").setInactiveIconResource(R.mipmap.my_off))
                .setFirstSelectedPosition(0)
                .initialise();
        bottom_navigation_bar_container.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switch (position) {
                    case 0:
                        switchFragment(mainFragment);
                        break;
                    case 1:
                        switchFragment(factoryFragment);
                        break;
                    case 2:
                        switchFragment(myFragment);
                        // Refreshes the "my" tab each time it is selected, but only when
                        // MyFragment has set its static instance.
                        if (MyFragment.instance != null) {
                            MyFragment.instance.getRefreshLayout().autoRefresh();
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                Log.i("++", "onTabReselected: " + position);
            }
        });
    }

    /**
     * 再按一次退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true eats the back press. With presses at 10000 ms and 11500 ms the gap is
        // 1500, not over 2000, so the second press finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 碎片切换
     */
    private void switchFragment(Fragment targetFragment) {
        // Choosing the tab already shown does nothing. Otherwise the current fragment is hidden,
        // and the target is added on its first use and shown after that, so each fragment keeps
        // its state.
        if (mFragment != targetFragment) {
            if (!targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(mFragment).add(R.id.fl, targetFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mFragment).show(targetFragment).commit();
            }
            mFragment = targetFragment;
        }
    }

    /**
     * All three fragments are created up front, but only mainFragment is committed into fl now;
     * the other two are added by switchFragment when first selected.
     */
    private void initFragment() {
        mainFragment = new MainFragment();
        factoryFragment = new FactoryFragment();
        myFragment = new MyFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl, mainFragment).commit();
        mFragment = mainFragment;
    }
}
