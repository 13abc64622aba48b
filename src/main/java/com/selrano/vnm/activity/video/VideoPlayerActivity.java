/*
 * Plays a vertically swiped list of videos using a single VideoView, which startPlay moves into
 * whichever page is shown. start packs the list, start index, page number, category and a log type
 * into an Intent; initView reads them back, fills the pager and schedules the first play. On each
 * page change the shown video is logged through addLog. When that video is among the last three in
 * the list, addData fetches the next page and appends it. The pager's scroll state drives the
 * preload manager, which is paused during a drag and resumed when the pager settles.
 */
package com.selrano.vnm.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videoplayer.player.VideoView;
import com.selrano.vnm.Adapter.video.Tiktok2Adapter;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.Bean.VideoList_Bean;
import com.selrano.vnm.R;
import com.selrano.vnm.controller.TikTokController;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;
import com.selrano.vnm.util.Utils;
import com.selrano.vnm.util.VerticalViewPager;
import com.selrano.vnm.util.videocache.PreloadManager;

import java.io.Serializable;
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
 * 抖音效果示例页面
 */
public class VideoPlayerActivity extends BaseActivity<VideoView> {

    private VerticalViewPager mViewPager;
    private Tiktok2Adapter mTiktok2Adapter;
    private List<VideoList_Bean.ResultBean.VideoListBean> mVideoList = new ArrayList<>();
    private PreloadManager mPreloadManager;
    private TikTokController mController;
    /**
     * Position the VideoView is attached to; only startPlay sets it.
     */
    private int mCurPos;
    private ImageView iv_back;
    /**
     * Page last loaded, carried over from the list screen so that addData asks for the next one.
     */
    private int curpage=1;
    /**
     * False while a page request is running or after the server reports no more pages; addData
     * does nothing while it is false.
     */
    private boolean hasmore = true;
    private String type_name = "";
    /**
     * Log type for the first video shown; it is reset to "m" after that first log.
     */
    private String optype = "m";
    private String message_id = "";

    private static final String KEY_INDEX = "index";

    /**
     * The list is cast to Serializable, and initView casts it back to ArrayList, so callers must
     * pass an ArrayList. FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity
     * context such as the application context.
     */
    public static void start(Context context, int index, List<VideoList_Bean.ResultBean.VideoListBean> videoListBeans, int curpage, String type_name,String optype){
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_INDEX, index);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mVideoList", (Serializable) videoListBeans);
        intent.putExtras(bundle);
        intent.putExtra("curpage",curpage);
        intent.putExtra("type_name",type_name);
        intent.putExtra("optype",optype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tiktok2;
    }

    @Override
    protected int getTitleResId() {
        return R.string.app_name;

    }

    @Override
    protected void initView() {
        super.initView();


        setStatusBarTransparent();

        initViewPager();

        initVideoView();

        mPreloadManager = PreloadManager.getInstance(this);

        // Missing or empty extras fall back to index 0, page 1, no category and optype "m".
        int index = getIntent().getIntExtra(KEY_INDEX, 0);
        curpage = getIntent().getIntExtra("curpage", 1);
        type_name = TextUtils.isEmpty(getIntent().getStringExtra("type_name"))?"":getIntent().getStringExtra("type_name");
        optype = TextUtils.isEmpty(getIntent().getStringExtra("optype"))?"m":getIntent().getStringExtra("optype");
        message_id = TextUtils.isEmpty(getIntent().getStringExtra("message_id"))?"":getIntent().getStringExtra("message_id");


        Bundle bundle = getIntent().getExtras();
        // The list extra is required: if it is absent, getSerializable returns null and addAll
        // throws.
        ArrayList<VideoList_Bean.ResultBean.VideoListBean> videoList = (ArrayList<VideoList_Bean.ResultBean.VideoListBean>) bundle.getSerializable("mVideoList");
        mVideoList.addAll(videoList);
        mTiktok2Adapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(index);
        // For index 0 the selection does not move, so this repeats what onPageSelected does for a
        // new page: log the video, load more if near the end, and reset optype. Example: with 3
        // items, 0 > -1 holds and the next page is fetched at once.
        if(index==0){
            addLog(optype,mVideoList.get(index).getVideo_id());
            if (index>mVideoList.size()-4){
                addData();
            }

            if(!"m".equals(optype)){
                optype = "m";
            }
        }

        // Playing is posted so it runs after the pager has laid out its page views; startPlay
        // searches those child views and does nothing if none match.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                startPlay(index);
            }
        });

    }

    private void initVideoView() {

        iv_back = findViewById(R.id.iv_back);
        // One player instance is created and reused for every page.
        mVideoView = new VideoView<>(this);
        mVideoView.setLooping(true);
        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);

        //创建控制器
        mController = new TikTokController(this);
        mVideoView.setVideoController(mController);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the "ad_back" flag is "main", the first tap only clears it and the screen
                // stays open; a later tap closes the screen.
                if ("main".equals(SPUtil.getString("ad_back"))){
                    SPUtil.setString("ad_back", "");
                } else
                    finish();
            }
        });
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.vvp);
        // Keeps up to four pages on each side as live child views, and those views are what
        // startPlay searches.
        mViewPager.setOffscreenPageLimit(4);
        mTiktok2Adapter = new Tiktok2Adapter(mVideoList);
        mViewPager.setAdapter(mTiktok2Adapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private int mCurItem;
            private boolean mIsReverseScroll;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // mCurItem is the page held when the drag began; moving to a lower position marks
                // the scroll as reverse, and that flag is passed to the preload manager.
                if (position == mCurItem) {
                    return;
                }
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                addLog(optype,mVideoList.get(position).getVideo_id());
                if(!"m".equals(optype)){
                    optype = "m";
                }

                // Each page change near the end calls addData; it asks for no further page until
                // the last request has returned.
                if (position>mVideoList.size()-4){
                    addData();
                }
                // Skips restarting the page that is already playing.
                if (position == mCurPos) return;
                startPlay(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Records the starting page at the beginning of each drag, for onPageScrolled.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }
                // Preloading around the playing position is paused while the pager drags or
                // settles and resumed once it is idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });

    }

    private void startPlay(int position) {
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each page view carries its ViewHolder as its tag, and the holder's mPosition links
            // it to a list index.
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) mViewPager.getChildAt(i).getTag();
            if (viewHolder.mPosition == position) {
                // The player is stopped and detached from its previous page before it is set up
                // for the new one, since a view can have only one parent.
                mVideoView.release();
                Utils.removeViewFormParent(mVideoView);

                VideoList_Bean.ResultBean.VideoListBean videoBean = mVideoList.get(position);
                //边播边存
                String playUrl = mPreloadManager.getPlayUrl(videoBean.getVideo_path());
                Log.d("+++", "startPlay: " + "position: " + position + "  url: " + playUrl);
                mVideoView.setUrl(playUrl);
                mController.addControlComponent(viewHolder.mTikTokView, true);
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                mVideoView.start();
                // mCurPos changes only when a matching page is found.
                mCurPos = position;
                break;
            }
        }
    }

    private void addData() {
        // curpage goes up before the request and is lowered again if it fails, so that page is
        // asked for again. hasmore stays false while the request runs.
        if (hasmore){
            hasmore = false;
            curpage++;
            Map<String,String> map = new HashMap<>();
            map.put("member_id",SPUtil.getString("member_id"));
            map.put("client","android");
            map.put("type_name",type_name);
            // Uses the same page size of 10 that the list screen sends as page.
            Api.getInstance().getApiService().get_video_list_new(map, "10", curpage + "").enqueue(new Callback<VideoList_Bean>() {
                @Override
                public void onResponse(Call<VideoList_Bean> call, Response<VideoList_Bean> response) {
                    if (response.body() != null&&response.body().getStatusCode() == 200) {
                        // Appends only, so the items already shown keep their positions.
                        mVideoList.addAll(response.body().getResult().getVideo_list());
                        mTiktok2Adapter.notifyDataSetChanged();
                        // hasmore now comes from the server, so a last page stops all further
                        // requests.
                        hasmore = response.body().getResult().isHasmore();
                    }else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<VideoList_Bean> call, Throwable t) {
                    // Example: curpage 2 became 3 for the request; on failure it returns to 2 and
                    // hasmore reopens, so the next page change near the end retries page 3.
                    curpage--;
                    hasmore = true;
                }
            });
        }
    }

    public void addLog(String optype,String itemid){
        SimpleDateFormat y_m_d_h_m_s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Start and end times are the same moment, formatted as year-month-day hour:minute:second.
        String s = y_m_d_h_m_s.format(new Date(System.currentTimeMillis()));
        Map<String, String> map = new HashMap<>();
        map.put("member_id", SPUtil.getString("member_id"));
        map.put("itemid", itemid);
        map.put("sttime", s);
        map.put("endtime", s);
        map.put("ver", "Android " + getVersionCode(getBaseContext()));
        map.put("optype", optype);
        // The response is ignored either way, so logging never affects playback.
        Api.getInstance().getApiService().buyer_log_post(map).enqueue(new Callback<EnqconAddBean>() {
            @Override
            public void onResponse(retrofit2.Call<EnqconAddBean> call, Response<EnqconAddBean> response) {

            }

            @Override
            public void onFailure(retrofit2.Call<EnqconAddBean> call, Throwable t) {

            }
        });

    }

    /**
     * Returns 0 for a null context or when the package info lookup fails.
     */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

}
