/*
 * Shows one product's detail screen. onCreate binds the views and adapters, reads goods_id, optype
 * and itemid from the launching Intent, and loads login values with getsp. getData then fetches
 * the product, and initView fills the banner, price, name, minimum order, factory, parameter list
 * and body images from resultBean. onResume rereads login values and fetches again, so the screen
 * is rebuilt after returning from the login or inquiry screens. The lists data, dataimg and list
 * are shared by reference with the adapters or the banner, so they are cleared and refilled in
 * place and then notified. buyer_log_post reports a viewing period from sttime to now.
 */
package com.selrano.vnm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.selrano.vnm.Adapter.GoodsDeatilImgAdapter;
import com.selrano.vnm.Adapter.GoodsDetailParaAdapter;
import com.selrano.vnm.Bean.CollectionBean;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.Bean.GoodsDetailBean;
import com.selrano.vnm.GlideApp;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.CustomDialogFragment;
import com.selrano.vnm.util.DisplayUtil;
import com.selrano.vnm.util.SPUtil;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsDetailActivity extends AppCompatActivity {
    private Banner bn_banner;
    private TextView tv_goodsprice, tv_goodsname, tv_dg, tv_factoryname;
    private RecyclerView rv_para, rv_imglist;
    GoodsDeatilImgAdapter goodsDeatilImgAdapter;
    GoodsDetailParaAdapter goodsDetailParaAdapter;
    /**
     * Each of these is kept non-null and set to "" when absent. An empty member_id is what every
     * login check in this class treats as logged out.
     */
    private String goods_id = "", key = "", member_id = "", member_state = "";
    /**
     * Starts as an empty bean and is replaced by each successful detail response. The listeners
     * set in initView read this field at click time, so they see the latest response.
     */
    GoodsDetailBean.ResultBean resultBean = new GoodsDetailBean.ResultBean();
    /**
     * Backing list handed to goodsDetailParaAdapter. It holds either the first 5 parameters or all
     * of them, depending on the more/pack toggle.
     */
    List<GoodsDetailBean.ResultBean.GoodsParaBean> data = new ArrayList<>();
    private LinearLayout ll_more, ll_pack, tv_xp;
    /**
     * Backing list of goodsDeatilImgAdapter, filled with the image URLs pulled from the goods body
     * HTML.
     */
    List<String> dataimg = new ArrayList<>();
    private ImageView iv_back, iv_heart;
    private boolean is_favorate = false;
    private LinearLayout ll_Customerservice;
    private PopupWindow mPopWindow;
    /**
     * Banner image URLs taken from goods_image. The large-photo viewer also reads them, and the
     * first one is passed to the inquiry and chat screens.
     */
    List<String> list = new ArrayList<>();
    /**
     * optype and itemid come from the launching Intent and are only echoed back in buyer_log_post.
     * optype falls back to "g" when the extra is missing or empty.
     */
    String optype = "g";
    String itemid = "";
    /**
     * Start time of the current viewing period, formatted as yyyy-MM-dd HH:mm:ss. getsp resets it
     * on create and on every resume.
     */
    String sttime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetail);
        bn_banner = findViewById(R.id.bn_banner);
        tv_goodsprice = findViewById(R.id.tv_goodsprice);
        tv_goodsname = findViewById(R.id.tv_goodsname);
        tv_dg = findViewById(R.id.tv_dg);
        tv_factoryname = findViewById(R.id.tv_factoryname);
        rv_para = findViewById(R.id.rv_para);
        ll_more = findViewById(R.id.ll_more);
        ll_pack = findViewById(R.id.ll_pack);
        rv_imglist = findViewById(R.id.rv_imglist);
        ll_Customerservice = findViewById(R.id.ll_Customerservice);
        iv_back = findViewById(R.id.iv_back);
        iv_heart = findViewById(R.id.iv_heart);
        tv_xp = findViewById(R.id.tv_xp);
        iv_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFavorate();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the stored ad_back flag is "main", back opens MainActivity instead of just
                // closing. The flag is cleared so this happens only once. onKeyDown repeats this
                // for the hardware back key.
                if ("main".equals(SPUtil.getString("ad_back"))) {
                    SPUtil.setString("ad_back", "");
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
        // Draws the empty heart before any data arrives. initView redraws it from the server's
        // is_favorate value.
        is_favorate(is_favorate);
        rv_imglist.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        goodsDeatilImgAdapter = new GoodsDeatilImgAdapter(getApplicationContext(), dataimg);
        rv_imglist.setAdapter(goodsDeatilImgAdapter);
        goodsDeatilImgAdapter.setOnItemClickListener(new GoodsDeatilImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                buyer_log_post();
                Intent intent = new Intent(getBaseContext(), BigPhotoActivity.class);
                intent.putExtra("posurl", dataimg.get(position));
                intent.putExtra("pos", position);
                // Joins all URLs with commas. For [a, b] the loop gives ",a,b", and replaceFirst
                // drops the leading comma to give "a,b". The viewer also gets the tapped URL and
                // its index.
                String all = "";
                for (String s : dataimg) {
                    all += "," + s;
                }
                intent.putExtra("url", all.replaceFirst(",", ""));
                startActivity(intent);
            }
        });
        rv_para.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        goodsDetailParaAdapter = new GoodsDetailParaAdapter(getBaseContext(), data);
        rv_para.setAdapter(goodsDetailParaAdapter);

        // A missing goods_id becomes "", so requests and logs never carry null.
        goods_id = getIntent().getStringExtra("goods_id");
        if (goods_id == null) {
            goods_id = "";
        }
        optype = TextUtils.isEmpty(getIntent().getStringExtra("optype")) ? "g" : getIntent().getStringExtra("optype");
        itemid = TextUtils.isEmpty(getIntent().getStringExtra("itemid")) ? "" : getIntent().getStringExtra("itemid");
        // Must run before getData, which sends the key read here.
        getsp();
        // 4.4以上设置透明状态栏

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Lets the layout extend under the status bar. LAYOUT_STABLE keeps the insets fixed
            // when system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // setStatusBarColor exists only from API 21, hence the second check. On API 19 and 20
            // only the layout flags apply.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);

            }

        }
        // onResume also calls getData right after onCreate, so on first launch two detail requests
        // go out. Each successful reply runs initView again.
        getData();
    }

    private void getData() {
        // The key read in getsp goes with the request. Retrofit delivers callbacks on the Android
        // main thread, so initView can touch views directly.
        Api.getInstance().getApiService().osgoods_detail("android", goods_id, key).enqueue(new Callback<GoodsDetailBean>() {
            @Override
            public void onResponse(Call<GoodsDetailBean> call, Response<GoodsDetailBean> response) {
                // Only a non-null body with statusCode 200 is used. Any other reply shows a toast
                // and leaves the previous resultBean and views as they were.
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    resultBean = response.body().getResult();
                    initView();
                } else {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GoodsDetailBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Fills every view from resultBean and attaches the listeners again. It runs after each
     * successful getData, which is why each shared list is cleared before it is refilled.
     */
    private void initView() {
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding shows every parameter. The collapse handler below restores the first-5
                // view.
                ll_pack.setVisibility(View.VISIBLE);
                ll_more.setVisibility(View.GONE);
                data.clear();
                data.addAll(resultBean.getGoods_para());
                goodsDetailParaAdapter.notifyDataSetChanged();
            }
        });

        ll_pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_more.setVisibility(View.VISIBLE);
                ll_pack.setVisibility(View.GONE);
                data.clear();
                if (resultBean.getGoods_para().size() <= 5) {
                    data.addAll(resultBean.getGoods_para());
                } else {
                    for (int i = 0; i < 5; i++) {
                        data.add(resultBean.getGoods_para().get(i));
                    }
                }
                goodsDetailParaAdapter.notifyDataSetChanged();
            }
        });

        ll_Customerservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow();
            }
        });

        // The banner calls this for each page. context is cast to Activity for the isDestroy
        // check, because Glide will not start a load for a destroyed Activity.
        bn_banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {

                if (path != null) {
                    if(!isDestroy((Activity)context)){
                        GlideApp.with(context)
                                .load(path)
                                .apply(new RequestOptions()
                                        .placeholder(R.mipmap.default_treedetail)
                                        .error(R.mipmap.default_treedetail))
                                .into(imageView);
                    }
                }

            }
        });
        bn_banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        bn_banner.setIndicatorGravity(BannerConfig.CENTER);
        // Auto-scroll interval in milliseconds, 2 seconds per page.
        bn_banner.setDelayTime(2000);
        String images = resultBean.getGoods_image();
        // A comma list such as "a.jpg,b.jpg" becomes two banner pages. When goods_image is empty,
        // list and the banner keep what they had before.
        if (!TextUtils.isEmpty(images)) {
            String[] imagelist = images.split(",");
            list.clear();
            for (String img : imagelist) {
                list.add(img);
            }
            bn_banner.update(list);
        }

        bn_banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                buyer_log_post();
                // position indexes list directly, in the same order the list was passed to update.
                // An empty list opens nothing.
                if (list.size() > 0) {
                    Intent intent = new Intent(getBaseContext(), BigPhotoActivity.class);
                    intent.putExtra("posurl", list.get(position));
                    intent.putExtra("pos", position);
                    String all = "";
                    for (String s : list) {
                        all += "," + s;
                    }
                    intent.putExtra("url", all.replaceFirst(",", ""));
                    startActivity(intent);
                }
            }
        });

        tv_xp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyer_log_post();
                // Logged-out users go to login. Logged-in users go to the inquiry form when hasenq
                // is 0, and otherwise straight to the chat screen. Both get the same product
                // extras, with "" as the image when the banner list is empty.
                if ("".equals(member_id)) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (resultBean.getHasenq() == 0) {
                        Intent intent = new Intent(getBaseContext(), InquryActivity.class);
                        intent.putExtra("goodsimg", list.size() > 0 ? list.get(0) : "");
                        intent.putExtra("goodsprice", resultBean.getGoods_info().getShow_price());
                        intent.putExtra("goodsmoq", resultBean.getGoods_info().getGoods_moq());
                        intent.putExtra("goodsname", resultBean.getGoods_info().getGoods_name_en());
                        intent.putExtra("goodsid", resultBean.getGoods_info().getGoods_commonid());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getBaseContext(), IMActivity.class);
                        intent.putExtra("goodsid", resultBean.getGoods_info().getGoods_commonid());
                        intent.putExtra("goodsimg", list.size() > 0 ? list.get(0) : "");
                        intent.putExtra("goodsprice", resultBean.getGoods_info().getShow_price());
                        intent.putExtra("goodsmoq", resultBean.getGoods_info().getGoods_moq());
                        intent.putExtra("goodsname", resultBean.getGoods_info().getGoods_name_en());
                        startActivity(intent);
                    }
                }
            }
        });

        // Logged-in users see show_price. Others see the server's show_sentence text instead.
        if (!"".equals(member_id)) {
            tv_goodsprice.setText(resultBean.getGoods_info().getShow_price());
        } else {
            tv_goodsprice.setText(resultBean.getShow_sentence());
        }

        tv_goodsname.setText(resultBean.getGoods_info().getGoods_name_en());
        String dg = "";
        // The label prefix is added only when moq is non-null. The range 0 to dg.length() passed
        // to changeTextColor spans exactly that prefix: 7 characters before a moq such as "100".
        String moq = resultBean.getGoods_info().getGoods_moq();
        if (moq != null) {
            dg = "(最小订购量)";
        }
        SpannableString spannableString = DisplayUtil.changeTextColor(dg + moq, R.color.tv_gray1, 0, dg.length(), getBaseContext());
        tv_dg.setText(spannableString);
        tv_factoryname.setText(resultBean.getGoods_info().getFactory_name_en());

        data.clear();
        // At most 5 parameters are shown at first. For example, with 8 parameters, items 0 to 4
        // are shown and ll_more is shown. With 5 or fewer, all are shown and ll_more is
        // hidden. ll_pack is hidden either way. The ll_pack handler repeats this same limit and
        // must stay in step with it.
        ll_pack.setVisibility(View.GONE);
        if (resultBean.getGoods_para().size() <= 5) {
            data.addAll(resultBean.getGoods_para());
            ll_more.setVisibility(View.GONE);
        } else {
            ll_more.setVisibility(View.VISIBLE);
            for (int i = 0; i < 5; i++) {
                data.add(resultBean.getGoods_para().get(i));
            }
        }
        // 从商品详情HTML中提取图片地址
        String dataUrl = resultBean.getGoods_info().getGoods_body();
        dataimg.clear();
        String[] imgs = dataUrl.split("img src=\"");
        for (int i = 0; i < imgs.length; i++) {
            if (imgs[i].indexOf("http") == 0) {
                int pos = imgs[i].indexOf("\"");
                // A piece with no closing quote is dropped.
                if (pos >= 0) {
                    dataimg.add(imgs[i].substring(0, imgs[i].indexOf("\"")));
                }
            }
        }
        // The server's flag sets both the field and the heart icon.
        is_favorate = resultBean.isIs_favorate();
        is_favorate(is_favorate);
        // Both adapters hold references to data and dataimg, so these notify calls are what make
        // the in-place refills show.
        goodsDetailParaAdapter.notifyDataSetChanged();
        goodsDeatilImgAdapter.notifyDataSetChanged();
    }

    /**
     * Only swaps the heart icon. It does not touch the is_favorate field, which is set only from
     * the detail response.
     */
    private void is_favorate(boolean is_favorate) {
        if (is_favorate) {
            iv_heart.setImageResource(R.mipmap.ic_heart_r);
        } else {
            iv_heart.setImageResource(R.mipmap.ic_heart);
        }
    }

    private void showPopupWindow() {
        FragmentManager fm = getSupportFragmentManager();
        // Passes the product link and English name to CustomDialogFragment, shown under the tag
        // GOODS.
        CustomDialogFragment customDialogFragment = new CustomDialogFragment(resultBean.getLink(), resultBean.getGoods_info().getGoods_name_en());
        customDialogFragment.show(fm, "GOODS");
    }

    /**
     * A logged-out tap is logged with buyer_log_post and sent to login. Otherwise the favorite
     * endpoint is called with goods_id and member_id, and the heart follows the returned isfav: 0
     * draws it empty, 1 draws it filled, and any other value leaves it unchanged.
     */
    private void getFavorate() {
        if ("".equals(member_id)) {
            buyer_log_post();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("client", "android");
            params.put("goods_id", goods_id);
            params.put("member_id", member_id);
            Api.getInstance().getApiService().is_favorate(params).enqueue(new Callback<CollectionBean>() {
                @Override
                public void onResponse(Call<CollectionBean> call, Response<CollectionBean> response) {
                    if (response.body() != null && response.body().getStatusCode() == 200) {
                        if (response.body().getResult().getIsfav() == 0) {
                            is_favorate(false);
                        } else if (response.body().getResult().getIsfav() == 1) {
                            is_favorate(true);
                        }
                    }

                }

                @Override
                public void onFailure(Call<CollectionBean> call, Throwable t) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Rereads the login values each time, so a login done in LoginActivity is picked up on resume;
     * null values become "". It also restarts sttime, so each resume begins a new logging period.
     */
    private void getsp() {

        key = SPUtil.getString("key");
        if (key == null) {
            key = "";
        }
        member_id = SPUtil.getString("member_id");
        if (member_id == null) {
            member_id = "";
        }
        member_state = SPUtil.getString("member_state");
        if (member_state == null) {
            member_state = "";
        }
        sttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void onResume() {
        super.onResume();
        getsp();
        getData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the iv_back handler. super.onKeyDown is skipped for the back key, so the default
        // back handling does not start here; finish alone closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("main".equals(SPUtil.getString("ad_back"))) {
                SPUtil.setString("ad_back", "");
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns 0 for a null context or when the package lookup fails. buyer_log_post sends the
     * value as "Android " followed by the code.
     */
    public static int getVersionCode(Context context) {

        int versionCode = 0;
        if (context != null) {

            try {
                PackageManager packageManager = context.getPackageManager();

                PackageInfo PackInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                versionCode = PackInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {

                return 0;

            }

        }

        return versionCode;

    }

    public void buyer_log_post() {
        // Sends one record spanning sttime to now, with optype and itemid from the launching
        // Intent and the product as itemid2. The reply is ignored, and failures are silent.
        String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("member_id", member_id);
        params.put("itemid2", goods_id);
        params.put("itemid", itemid);
        params.put("sttime", sttime);
        params.put("endtime", endTime);
        params.put("ver", "Android " + getVersionCode(getBaseContext()));
        params.put("optype", optype);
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
        // Sends one more log record as the activity is destroyed, covering the period since the
        // last sttime reset.
        buyer_log_post();
    }


    public static boolean isDestroy(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on the null and isFinishing
        // checks alone.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }
}
