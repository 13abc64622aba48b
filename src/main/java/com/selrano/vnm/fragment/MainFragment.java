/*
 * Drives the home screen: a pull-to-refresh page whose refresh fetches one home payload and fans
 * it out to a top banner, a news banner, a paged grid of entrance icons, a three-column activity
 * grid, a two-column recommendation grid and a preview of up to three videos. When a member id is
 * stored, each refresh also re-sends the stored credentials, writing the returned profile into
 * SPUtil or wiping it on a rejected login. Once per view creation it asks the server for ads. A
 * splash image is downloaded on a background thread when its id differs from the stored one, and
 * an in-app ad dialog is shown subject to counters kept in SPUtil. The fetched payload lives in
 * the data field, which initView and the click handlers read, so initView must only run after data
 * has been replaced.
 */
package com.selrano.vnm.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selrano.vnm.Adapter.CDListAdapter;
import com.selrano.vnm.Adapter.EntranceAdapter;
import com.selrano.vnm.Adapter.TJListAdapter;
import com.selrano.vnm.Adapter.VideoListAdapter;
import com.selrano.vnm.Bean.AdLoadBean;
import com.selrano.vnm.Bean.ApkVersionBean;
import com.selrano.vnm.Bean.LoginBean;
import com.selrano.vnm.Bean.MainBean;
import com.selrano.vnm.Bean.VideoList_Bean;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.GoodsDetailActivity;
import com.selrano.vnm.activity.GoodsListActivity;
import com.selrano.vnm.activity.OsNewsDetailActivity;
import com.selrano.vnm.activity.OsnewsListActivity;
import com.selrano.vnm.activity.video.VideoListActivity;
import com.selrano.vnm.activity.video.VideoPlayerActivity;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;
import com.selrano.vnm.util.WrapContentHeightViewPager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFragment extends Fragment {
    /**
     * Ten items per page on a five-column grid gives two rows per page; initView divides the
     * entrance list by this value to count pages.
     */
    public static final int HOME_ENTRANCE_PAGE_SIZE = 10; // entrance items per pager page
    /**
     * Latest home payload, replaced on each successful fetch and read later by initView and by the
     * banner and video click handlers, so click positions index into whatever payload is current
     * at click time.
     */
    private MainBean.ResultBean data = new MainBean.ResultBean();
    /**
     * The three lists below are the objects passed to their adapters in onCreateView; initData
     * clears and refills them in place rather than assigning new lists.
     */
    private List<MainBean.ResultBean.ActivityNew1Bean> activityNew1Bean = new ArrayList<>();
    private List<MainBean.ResultBean.TjListBean> tjListBeans = new ArrayList<>();
    private List<MainBean.ResultBean.VideoListBean> videoListBeanList = new ArrayList<>();
    /**
     * Profile returned by the last successful login; saveData copies its fields into SPUtil.
     */
    private LoginBean.ResultBean lagindata = new LoginBean.ResultBean();
    /**
     * Splash ad from the last ad load; the download thread reads it to pick the image URL and to
     * record the ad's details once the image is written.
     */
    private AdLoadBean.ResultBean.OutadBean outadBean = new AdLoadBean.ResultBean.OutadBean();
    /**
     * In-app ad from the last ad load; its load type decides, through isShowInAD, whether
     * showADDialog runs.
     */
    private AdLoadBean.ResultBean.InadBean inadBean = new AdLoadBean.ResultBean.InadBean();

    private WrapContentHeightViewPager entranceViewPager;
    private Banner bn_banner;
    private Banner bn_excitingBanner;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView ry_cdlist;
    private CDListAdapter cdListAdapter;
    private TJListAdapter tjListAdapter;
    private RecyclerView ry_recommend;
    private TextView tv_more;
    private LinearLayout ll_recommend;
    private LinearLayout ll_video;
    private TextView tv_video_more;
    private RecyclerView rv_video;
    private VideoListAdapter videoListAdapter;

    /**
     * Screen size in pixels, set in onCreateView; the starting value of 1 keeps the height / width
     * division in the download thread from dividing by zero.
     */
    private int width = 1;
    private int height = 1;
    /**
     * False only while the splash image is being written, so onSaveInstanceState can tell a
     * partial file from a finished one.
     */
    private Boolean isSave = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        bn_banner = view.findViewById(R.id.bn_banner);
        entranceViewPager = view.findViewById(R.id.main_home_entrance_vp);
        bn_excitingBanner = view.findViewById(R.id.bn_excitingBanner);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        ry_cdlist = view.findViewById(R.id.ry_cdlist);
        ry_recommend = view.findViewById(R.id.ry_recommend);
        tv_more = view.findViewById(R.id.tv_more);
        ll_recommend = view.findViewById(R.id.ll_recommend);
        rv_video = view.findViewById(R.id.rv_video);
        ll_video = view.findViewById(R.id.ll_video);
        tv_video_more = view.findViewById(R.id.tv_video_more);
        ry_cdlist.setLayoutManager(new GridLayoutManager(getContext(), 3));
        cdListAdapter = new CDListAdapter(getContext(), activityNew1Bean);
        ry_cdlist.setAdapter(cdListAdapter);

        ry_recommend.setLayoutManager(new GridLayoutManager(getContext(), 2));
        tjListAdapter = new TJListAdapter(getContext(), tjListBeans);
        ry_recommend.setAdapter(tjListAdapter);

        rv_video.setLayoutManager(new GridLayoutManager(getContext(), 3));
        videoListAdapter = new VideoListAdapter(getContext(), videoListBeanList);
        rv_video.setAdapter(videoListAdapter);
        // A tap converts the payload's full video list, not just the three previewed items, into
        // the player's bean type, so the player can move past the preview; positions 0 to 2 mean
        // the same item in both lists.
        videoListAdapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<VideoList_Bean.ResultBean.VideoListBean> videoListBeans = new ArrayList<>();
                for (MainBean.ResultBean.VideoListBean bean : data.getVideo_list()){
                    VideoList_Bean.ResultBean.VideoListBean videoListBean = new VideoList_Bean.ResultBean.VideoListBean();
                    videoListBean.setVideo_id(bean.getVideo_id());
                    videoListBean.setVideo_title(bean.getVideo_title());
                    videoListBean.setVideo_memo(bean.getVideo_memo());
                    videoListBean.setVideo_dur(bean.getVideo_dur());
                    videoListBean.setView_times(bean.getView_times());
                    videoListBean.setVideo_path(bean.getVideo_path());
                    videoListBean.setImg_path(bean.getImg_path());
                    videoListBean.setLink_info(bean.getLink_info());
                    videoListBeans.add(videoListBean);
                }
                VideoPlayerActivity.start(getContext(),position,videoListBeans,1,"","m");
            }
        });
        // Starts a refresh so the listener set below performs the first load; load-more is turned
        // off because the page comes from a single fetch.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        // The ad request is made here once per view creation, not on every refresh.
        os_ad_load();

        // screen size, used to pick the splash ad image
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                // A missing or empty stored member id means nobody is signed in, so only the home
                // data is reloaded; otherwise the stored credentials are re-sent to refresh the
                // profile.
                String uid = SPUtil.getString("member_id") == null ? "" : SPUtil.getString("member_id");
                if (!"".equals(uid)) {
                    Login();
                }
            }
        });

        return view;
    }

    /**
     * Fetches the home payload with client=android and, on success, refills the list fields and
     * then rebuilds the views through initView.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("client", "android");
        // Runs asynchronously; the refresh spinner is stopped in every outcome: success, server
        // error or network failure.
        Api.getInstance().getApiService().getMain(map).enqueue(new Callback<MainBean>() {
            @Override
            public void onResponse(Call<MainBean> call, Response<MainBean> response) {
                // A null body or any status other than 200 counts as failure and leaves the
                // previous content on screen.
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    refreshLayout.finishRefresh();
                    data = response.body().getResult();
                    // A null result still stops the spinner but leaves the lists and views as they
                    // were.
                    if (data!=null){
                        activityNew1Bean.clear();
                        activityNew1Bean.addAll(data.getActivity_new1());
                        tjListBeans.clear();
                        tjListBeans.addAll(data.getTj_list());
                        if(tjListBeans.size()<1){
                            ll_recommend.setVisibility(View.GONE);
                        }else{
                            ll_recommend.setVisibility(View.VISIBLE);
                        }
                        // The video section previews at most three items. With a list of five,
                        // items 0, 1 and 2 are copied; with one, only item 0; with none, the
                        // section is hidden.
                        videoListBeanList.clear();
                        if (data.getVideo_list().size()>0){
                            videoListBeanList.add(data.getVideo_list().get(0));
                        }
                        if (data.getVideo_list().size()>1){
                            videoListBeanList.add(data.getVideo_list().get(1));
                        }
                        if (data.getVideo_list().size()>2){
                            videoListBeanList.add(data.getVideo_list().get(2));
                        }
                        if (data.getVideo_list().size()==0){
                            ll_video.setVisibility(View.GONE);
                        }else{
                            ll_video.setVisibility(View.VISIBLE);
                        }

                        // Views are rebuilt only after the lists are refilled, since initView
                        // notifies the list adapters at its end.
                        initView();
                    }

                } else {
                    refreshLayout.finishRefresh();
                    Toast.makeText(getContext(), "\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MainBean> call, Throwable t) {
                refreshLayout.finishRefresh();
                Toast.makeText(getContext(), "\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds every section from the data field after each successful fetch, so banner listeners,
     * image loaders and the entrance pager adapter are replaced each time rather than stacked.
     */
    private void initView() {
        // top banner
        bn_banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load(path).apply(new RequestOptions().placeholder(R.mipmap.default_banner).error(R.mipmap.default_banner)).into(imageView);
            }
        });
        bn_banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        bn_banner.setIndicatorGravity(BannerConfig.CENTER);
        bn_banner.setDelayTime(2000);
        // Image URLs are collected in payload order, so a banner position equals an index into
        // data.getViewpaper() in the click handler.
        List<String> bannerImages = new ArrayList<>();
        for (MainBean.ResultBean.ViewpaperBean bean : data.getViewpaper()) {
            bannerImages.add(bean.getImage().toString());
        }
        bn_banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The entry's type selects the target: news opens a detail page with the entry's
                // data as URL, and goods opens a product page with it as goods id. Any other type
                // does nothing. Each target receives its own optype value.
                if ("news".equals(data.getViewpaper().get(position).getType())) {
                    Intent intent = new Intent(getContext(), OsNewsDetailActivity.class);
                    intent.putExtra("url", data.getViewpaper().get(position).getData());
                    intent.putExtra("optype", "bn");
                    startActivity(intent);
                }
                if ("goods".equals(data.getViewpaper().get(position).getType())) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("goods_id", data.getViewpaper().get(position).getData());
                    intent.putExtra("optype", "bg");
                    startActivity(intent);
                }
            }
        });
        bn_banner.update(bannerImages);

        // news banner
        bn_excitingBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Glide.with(context).load(path).apply(new RequestOptions().placeholder(R.mipmap.default_exciting).error(R.mipmap.default_exciting)).into(imageView);
            }
        });
        bn_excitingBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        bn_excitingBanner.setIndicatorGravity(BannerConfig.CENTER);
        bn_excitingBanner.setDelayTime(2000);
        // Built from data.getNews() in order, so a click position picks the same news entry for
        // its URL.
        List<String> excitingPager = new ArrayList<>();
        for (MainBean.ResultBean.NewsBean bean : data.getNews()) {
            excitingPager.add(bean.getPic_url().toString());
        }
        bn_excitingBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getContext(), OsNewsDetailActivity.class);
                intent.putExtra("url", data.getNews().get(position).getUrl());
                startActivity(intent);
            }
        });
        bn_excitingBanner.update(excitingPager);

        // entrance pages, one grid per page
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Page count rounds up. 23 entrance items give 23 / 10 = 2.3, so 3 pages, the last holding
        // 3 items; an empty list gives 0 pages and an empty pager.
        int totalPage = (int) Math.ceil(data.getActivity_new0().size() * 1.0 / HOME_ENTRANCE_PAGE_SIZE);
        List<View> mPagers = new ArrayList<>();
        for (int i = 0; i < totalPage; i++) {
            RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.item_home_entrance_vp, entranceViewPager, false);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
            // Each page's adapter gets the whole entrance list together with its page index and
            // the page size, not a pre-cut slice.
            EntranceAdapter adapter = new EntranceAdapter(getContext(), data.getActivity_new0(), i, HOME_ENTRANCE_PAGE_SIZE);
            recyclerView.setAdapter(adapter);
            mPagers.add(recyclerView);
        }
        CagegoryViewPagerAdapter pagerAdapter = new CagegoryViewPagerAdapter(mPagers);
        entranceViewPager.setAdapter(pagerAdapter);

        // The list adapters' backing lists were refilled in initData before this call, so
        // notifying here displays the new items.
        cdListAdapter.notifyDataSetChanged();
        tjListAdapter.notifyDataSetChanged();
        videoListAdapter.notifyDataSetChanged();

        tv_video_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), VideoListActivity.class));
            }
        });

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OsnewsListActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Pager adapter over views built in advance; it holds no state other than the list it was
     * given.
     */
    public class CagegoryViewPagerAdapter extends PagerAdapter {
        private List<View> mViewList;

        public CagegoryViewPagerAdapter(List<View> viewList) {
            mViewList = viewList;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view but keeps it in the list, so instantiateItem can attach the
            // same view again later.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the recommendation grid whenever the screen resumes, but only once it has items.
        if (tjListBeans.size() > 0) {
            tjListAdapter.notifyDataSetChanged();
        }
    }

    /*
     * Loads the splash ad and the in-app ad.
     * */
    private void os_ad_load() {
        Map<String, String> map = new HashMap<>();
        // A missing member id is sent as an empty string.
        String uid = SPUtil.getString("member_id") == null ? "" : SPUtil.getString("member_id");
        map.put("member_id", uid);
        Api.getInstance().getApiService().os_ad_load(map).enqueue(new Callback<AdLoadBean>() {
            @Override
            public void onResponse(Call<AdLoadBean> call, Response<AdLoadBean> response) {
                //  success
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    outadBean = response.body().getResult().getOutad();
                    inadBean = response.body().getResult().getInad();
                    // The splash image is downloaded only when the server's splash ad id differs
                    // from the one recorded after the last finished download, so an unchanged ad
                    // is not fetched again.
                    if (!SPUtil.getString("ad_id").equals(outadBean.getAd_id())) {
                        new Thread(adDownloadThread).start();
                    }
                    // reset the daily ad counter when the day changes
                    java.sql.Date d = new java.sql.Date(System.currentTimeMillis());
                    if (!SPUtil.getString("Date").equals(d.toString())) {
                        SPUtil.setString("Date", d.toString());
                        SPUtil.setInt("AD_DateNum", 0);
                    }
                    // The date reset above must run before this check, or a once-a-day ad would
                    // stay blocked by the previous day's count.
                    if (isShowInAD(inadBean.getAd_loadtype())) {
                        showADDialog(getContext(), inadBean);
                    }
                }
            }

            @Override
            public void onFailure(Call<AdLoadBean> call, Throwable t) {
                // Failure only shows a toast; no ad is shown and nothing stored changes.
                Toast.makeText(getContext(), "\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-authenticates with stored credentials: the mobile number is used, or the email when the
     * mobile is empty, together with the stored password.
     */
    private void Login() {
        Map<String, String> map = new HashMap<>();
        String member_mobile= SPUtil.getString("member_mobile") == null ? "" : SPUtil.getString("member_mobile");
        if(member_mobile.isEmpty()){
             member_mobile=SPUtil.getString("member_email") == null ? "" : SPUtil.getString("member_email");
        }
        map.put("membermobile", member_mobile);
        map.put("client", "android");
        map.put("password", SPUtil.getString("password") == null ? "" : SPUtil.getString("password"));
        map.put("from", "buyer");
        Api.getInstance().getApiService().Login(map).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    // success
                    lagindata = response.body().getResult();
                    // saveData overwrites every stored profile key with the values from this
                    // response.
                    saveData();
                } else if (response.body() != null) {
                    // fail
                    Toast.makeText(getContext(), "" + response.body().getStatusMsg(), Toast.LENGTH_SHORT).show();
                    // A server-side rejection signs the member out locally; clearData empties
                    // member_id, so later refreshes skip Login until the member signs in again.
                    clearData();
                } else {
                    // no answer from the server: keep the member signed in
                    Toast.makeText(getContext(), "\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                // A network failure only shows a toast and leaves stored data alone.
                Toast.makeText(getContext(), "\u8bf7\u6c42\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Blanks the same sixteen keys that saveData writes; a key added to one method has to be added
     * to the other as well.
     */
    private void clearData() {
        // clear the stored member data
        SPUtil.setString("member_id", "");
        SPUtil.setString("username", "");
        SPUtil.setString("member_mobile", "");
        SPUtil.setString("member_email", "");
        SPUtil.setString("company_name", "");
        SPUtil.setString("company_address", "");
        SPUtil.setString("buyer_role", "");
        SPUtil.setString("isapproval", "");
        SPUtil.setString("sex", "");
        SPUtil.setString("member_goodsclass", "");
        SPUtil.setString("member_state", "");
        SPUtil.setString("key", "");
        SPUtil.setString("member_firstname", "");
        SPUtil.setString("member_lastname", "");
        SPUtil.setString("member_nickname", "");
        SPUtil.setString("member_headimage", "");
    }

    /**
     * Copies each field of lagindata into SPUtil under the keys that the refresh listener and
     * Login read back, member_id, member_mobile and member_email among them.
     */
    private void saveData() {
        // store the logged-in member data
        SPUtil.setString("member_id", lagindata.getMember_id());
        SPUtil.setString("username", lagindata.getUsername());
        SPUtil.setString("member_mobile", lagindata.getMember_mobile());
        SPUtil.setString("member_email", lagindata.getMember_email());
        SPUtil.setString("company_name", lagindata.getCompany_name());
        SPUtil.setString("company_address", lagindata.getCompany_address());
        SPUtil.setString("buyer_role", lagindata.getBuyer_role());
        SPUtil.setString("isapproval", lagindata.getIsapproval());
        SPUtil.setString("sex", lagindata.getSex());
        SPUtil.setString("member_goodsclass", lagindata.getMember_goodsclass());
        SPUtil.setString("member_state", lagindata.getMember_state());
        SPUtil.setString("key", lagindata.getKey());
        SPUtil.setString("member_firstname", lagindata.getMember_firstname());
        SPUtil.setString("member_lastname", lagindata.getMember_lastname());
        SPUtil.setString("member_nickname", lagindata.getMember_nickname());
        SPUtil.setString("member_headimage", lagindata.getMember_headimage());

    }

    /**
     * Target file of the splash download; the download thread sets it just before writing starts.
     */
    private File adout_File;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // drop a partially written splash ad image
        if (!isSave) {
            if (adout_File.exists()) {
                adout_File.delete();
            }
        }
    }

    // Downloads the splash ad image to external storage and remembers its details
    Thread adDownloadThread = new Thread() {
        @Override
        public void run() {
            URL url = null;
            try {
                // Integer division picks the image. A 1080 by 2340 screen gives 2340 / 1080 = 2,
                // so the tall ad_limg is used; 1080 by 1920 gives 1, so ad_img is used.
                if (height / width >= 2) {
                    url = new URL(outadBean.getAd_limg());
                } else {
                    url = new URL(outadBean.getAd_img());
                }
                InputStream is = url.openStream();
                is.close();
                is = url.openStream();
                // The image goes to one fixed file in an RY folder on external storage, created if
                // missing, so each new ad overwrites the previous image.
                File sdPath = Environment.getExternalStorageDirectory();
                File FileP = new File(sdPath.getPath() + "/RY");
                if (!FileP.exists()) {
                    FileP.mkdirs();
                }
                adout_File = new File(FileP + "/outADos" + ".jpg");
                // Marked unsaved before the output stream opens the file, and marked saved again
                // only once the last byte has been written.
                isSave = false;
                FileOutputStream fos = new FileOutputStream(adout_File);
                int read;
                // Copies one byte per read until the stream signals its end with -1.
                while ((read = is.read()) != -1) {
                    fos.write(read);
                }
                isSave = true;
                // The same ratio test records which URL was saved, then the ad's id, load type,
                // route, title and the file path. ad_id is written only here, so an interrupted
                // download keeps the old id and os_ad_load tries the download again next time.
                if (height / width >= 2) {
                    SPUtil.setString("ad_img", outadBean.getAd_limg());
                } else {
                    SPUtil.setString("ad_img", outadBean.getAd_img());
                }
                SPUtil.setString("ad_id", outadBean.getAd_id());
                SPUtil.setString("ad_loadtype", outadBean.getAd_loadtype());
                SPUtil.setString("route_type", outadBean.getRoute_type());
                SPUtil.setString("route_id", outadBean.getRoute_id());
                SPUtil.setString("adout_path", adout_File.getPath());
                SPUtil.setString("ad_title", outadBean.getAd_title());
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the in-app ad as a dialog and counts the showing straight away, whether or not the
     * member taps it: AD_DateNum feeds the once-a-day rule and AD_showNum the only-once rule in
     * isShowInAD.
     */
    public void showADDialog(Context context, AdLoadBean.ResultBean.InadBean adSplashBeanin) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.ProcessDialog).
                setCancelable(true).
                create();
        View view = View.inflate(context, R.layout.dialog_ad, null);
        // The dialog is shown before its content view is set, and the image and cancel views are
        // looked up only after setContentView, since they belong to the inflated dialog_ad layout.
        alertDialog.show();
        SPUtil.setInt("AD_DateNum", SPUtil.getInt("AD_DateNum") + 1);
        SPUtil.setInt("AD_showNum", SPUtil.getInt("AD_showNum", 0) + 1);
        alertDialog.setContentView(view);
        ImageView iv_ad = alertDialog.findViewById(R.id.iv_inside_ad);
        Glide.with(context).load(adSplashBeanin.getAd_img().toString()).into(iv_ad);
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The route type picks the screen: a opens a goods list for the route id, g opens
                // a goods detail, and n opens a news page with the route id as URL; each of these
                // closes the dialog. Any other type leaves the tap without effect and the dialog
                // open.
                switch (adSplashBeanin.getRoute_type()) {
                    case "a":
                        Intent intent = new Intent(getContext(), GoodsListActivity.class);
                        intent.putExtra("activity_id", adSplashBeanin.getRoute_id());
                        intent.putExtra("activity_title", "\u4e13\u533a");
                        intent.putExtra("optype", "iva");
                        startActivity(intent);
                        alertDialog.dismiss();
                        break;
                    case "g":
                        Intent intent1 = new Intent(getContext(), GoodsDetailActivity.class);
                        intent1.putExtra("goods_id", adSplashBeanin.getRoute_id());
                        intent1.putExtra("optype", "ivg");
                        startActivity(intent1);
                        alertDialog.dismiss();
                        break;
                    case "n":
                        Intent intent2 = new Intent(getContext(), OsNewsDetailActivity.class);
                        intent2.putExtra("url", adSplashBeanin.getRoute_id());
                        intent2.putExtra("optype", "ivn");
                        startActivity(intent2);
                        alertDialog.dismiss();
                        break;
                }
            }
        });
        // The cancel image only dismisses the dialog; the back key dismisses it too, because the
        // dialog is cancelable.
        alertDialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    // "t": always, "d": once a day, "o": only once
    private boolean isShowInAD(String load_type) {
        // With load type d, the first check on a new day sees AD_DateNum at 0 and shows the ad;
        // showADDialog raises it to 1, so later checks that day return false until os_ad_load
        // resets it on a new date. Type o uses AD_showNum, which this class only ever increments,
        // and unknown types return false.
        if ("t".equals(load_type)) {
            return true;
        } else if ("d".equals(load_type) && SPUtil.getInt("AD_DateNum") < 1) {
            return true;
        } else if ("o".equals(load_type) && SPUtil.getInt("AD_showNum") < 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the server's version number with this install's version code and, when the server's
     * is higher, shows an update dialog that opens the store listing for this package.
     */
    private void apk_version() {
        Map<String, String> map = new HashMap<>();
        map.put("client", "android");
        Api.getInstance().getApiService().apk_version(map).enqueue(new Callback<ApkVersionBean>() {
            @Override
            public void onResponse(Call<ApkVersionBean> call, Response<ApkVersionBean> response) {
                //  success
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    // A version that fails to parse stays 0, so the comparison below does not
                    // prompt against any positive installed version code.
                    int version = 0;
                    try {
                        version = Integer.parseInt(response.body().getResult().getVersion());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int currentVersionCode = getVersionCode(getContext());
                    if (version > currentVersionCode) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                        alertDialog.setTitle("New Version Available");
                        alertDialog.setMessage("A new version has been detected");
                        alertDialog.setButton("update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchAppDetail(getContext(), "com.selrano.vnm");
                            }
                        });
                        // Only an ismust value of "0" adds a cancel button. Any other value leaves
                        // just the update button, and setCancelable(false) stops the back key from
                        // closing the dialog.
                        if ("0".equals(response.body().getResult().getIsmust())) {
                            alertDialog.setButton2("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                        }
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApkVersionBean> call, Throwable t) {
            }
        });
    }

    /**
     * Opens the store listing for appPkg, first through the market scheme restricted to the store
     * app's package, then through the web page if that app cannot handle it. If neither resolves,
     * or anything throws, nothing happens.
     */
    public static void launchAppDetail(Context ctx, String appPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            // NEW_TASK is needed when ctx is not an Activity, and this static method accepts any
            // Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(ctx.getPackageManager()) != null) { // Play Store app installed
                ctx.startActivity(intent);
            } else { // fall back to the Play Store web page
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns this package's version code, or 0 when ctx is null or the lookup fails; in that case
     * apk_version prompts for any positive server version.
     */
    public static int getVersionCode(Context ctx) {
        if (ctx != null) {
            try {
                return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return 0;
    }

}
