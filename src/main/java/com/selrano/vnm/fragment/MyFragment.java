/*
 * Shows the signed-in member's profile page and lets them change their profile picture. Each
 * resume triggers a pull-to-refresh, which calls getData to fetch the profile from the server and
 * write it into SPUtil. initData then reads those cached values back into the string fields, and
 * initView redraws the page and rebinds the click handlers. Picking a picture runs a separate
 * chain: the popup starts TakePhoto, takeSuccess compresses the image, uploadCard posts it, and
 * update_userinfo stores the returned URL. Every entry except the certification button opens
 * LoginActivity instead when member_id is the empty string.
 */
package com.selrano.vnm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.TResult;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selrano.vnm.Bean.AddImageBean;
import com.selrano.vnm.Bean.MyInfoBean;
import com.selrano.vnm.Bean.UpdateImageBean;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.BoundEmailActivity;
import com.selrano.vnm.activity.CertificationActivity;
import com.selrano.vnm.activity.CollecttionActivity;
import com.selrano.vnm.activity.InquiryActivity;
import com.selrano.vnm.activity.LoginActivity;
import com.selrano.vnm.activity.SettingActivity;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;
import com.selrano.vnm.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends TakePhotoFragment so the camera and gallery results arrive through the takeSuccess,
 * takeFail and takeCancel callbacks overridden below.
 */
public class MyFragment extends TakePhotoFragment {
    /**
     * View references found once in onCreateView; initView only changes their text, images and
     * visibility afterwards.
     */
    private LinearLayout ll_setting,ll_email,ll_phone,ll_collection,ll_inquiry;
    private TextView tv_btrz,tv_username,tv_rz,tv_email,tv_phone,tv_login;
    private ImageView iv_portrait,iv_rzok,iv_new;
    private PopupWindow mPopWindow;
    /**
     * Output file for the camera capture, given a new name each time the camera button is pressed.
     */
    private File imageFile;
    /**
     * Snapshot of the member's cached profile, filled by initData from SPUtil; the click handlers
     * read these fields when a click happens, so they see the values from the most recent initData
     * call.
     */
    private String member_id,username,member_mobile,member_email,company_name,company_address,buyer_role,isapproval,      sex,member_goodsclass,member_state,key,member_firstname,member_lastname,member_nickname,member_headimage,member_truename;
   private SmartRefreshLayout refreshLayout;
   private TakePhoto takePhoto;
   private TextView tv_xp,tv_sc;
   private LinearLayout ll_login;
    /**
     * Static handle to the fragment whose view was created most recently, overwritten on each
     * onCreateView and cleared when that fragment is destroyed.
     */
    public static MyFragment instance;

    /**
     * Exposes the pull-to-refresh container; the refresh listener is attached only in
     * onCreateView, so a view passed to the setter below does not get it.
     */
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout params are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_my, null);
        // Published before the views are looked up, so the static handle is set even while the
        // rest of the setup is still running.
        instance=this;
        tv_login = v.findViewById(R.id.tv_login);
        ll_login = v.findViewById(R.id.ll_login);
        tv_btrz = v.findViewById(R.id.tv_btrz);
        tv_username = v.findViewById(R.id.tv_username);
        tv_rz = v.findViewById(R.id.tv_rz);
        tv_email = v.findViewById(R.id.tv_email);
        tv_phone = v.findViewById(R.id.tv_phone);
        ll_setting = v.findViewById(R.id.ll_setting);
        ll_email = v.findViewById(R.id.ll_email);
        ll_phone = v.findViewById(R.id.ll_phone);
        ll_collection = v.findViewById(R.id.ll_collection);
        ll_inquiry = v.findViewById(R.id.ll_inquiry);
        iv_portrait = v.findViewById(R.id.iv_portrait);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        iv_rzok = v.findViewById(R.id.iv_rzok);
        tv_xp = v.findViewById(R.id.tv_xp);
        tv_sc = v.findViewById(R.id.tv_sc);
        iv_new = v.findViewById(R.id.iv_new);
        // Gets the capture helper from the TakePhotoFragment base; the popup's buttons later call
        // it.
        takePhoto=getTakePhoto();
        // Only pull-down refresh is used; load-more paging is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Every refresh, whether from the user's pull or from onResume's autoRefresh,
                // refetches the profile through getData.
                getData();
            }
        });
        // Binds the handlers and draws the page from whatever the fields hold at this point,
        // before any server data has arrived.
        initView();
        return v;
    }

    /**
     * Rebinds every click listener and redraws the page from the cached fields; it runs again
     * after each initData, and setOnClickListener replaces the earlier handlers rather than
     * stacking them.
     */
    private void initView() {
        //拍照上传头像
        iv_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty member_id means no one is signed in, so the tap goes to LoginActivity
                // instead of the picture picker.
                if ("".equals(member_id)){
                    Intent it=new Intent(getContext(),LoginActivity.class);
                    startActivity(it);
                }else{
                    showPopupWindow();
                }
            }
        });
        //询盘
        ll_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(member_id)){
                    Intent it=new Intent(getContext(),LoginActivity.class);
                    startActivity(it);
                }else{
                    Intent it=new Intent(getContext(),InquiryActivity.class);
                    startActivity(it);
                }
            }
        });
        // The only entry without the member_id check; it always opens certification and tags the
        // intent with its source screen.
        tv_btrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent it=new Intent(getContext(),CertificationActivity.class);
                    it.putExtra("from","MyFragment");
                    startActivity(it);
            }
        });
        ll_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(member_id)){
                    Intent it=new Intent(getContext(),LoginActivity.class);
                    startActivity(it);
                }else{
                    Intent it=new Intent(getContext(),CollecttionActivity.class);
                    startActivity(it);
                }
            }
        });
        ll_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(member_id)){
                    Intent it=new Intent(getContext(),LoginActivity.class);
                    startActivity(it);
                }else{
                    Intent it=new Intent(getContext(),BoundEmailActivity.class);
                    it.putExtra("type","email");
                    // BoundEmailActivity gets a bound flag and the current value: with no email it
                    // receives isbound "0" and an empty num, otherwise isbound "1" and the stored
                    // address.
                    if ("".equals(member_email)){
                        it.putExtra("isbound","0");
                        it.putExtra("num","");
                    }else{
                        it.putExtra("num",member_email);
                        it.putExtra("isbound","1");
                    }
                    startActivity(it);
                }
            }
        });
        // Same flow as the email row, with type "phone" and the mobile number.
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(member_id)){
                    Intent it=new Intent(getContext(),LoginActivity.class);
                    startActivity(it);
                }else{
                    Intent it=new Intent(getContext(),BoundEmailActivity.class);
                    it.putExtra("type","phone");
                    if ("".equals(member_mobile)){
                        it.putExtra("isbound","0");
                        it.putExtra("num","");
                    }else{
                        it.putExtra("num",member_mobile);
                        it.putExtra("isbound","1");
                    }
                    startActivity(it);
                }
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(member_id)){
                    Intent it=new Intent(getContext(),LoginActivity.class);
                    startActivity(it);
                }else{
                    Intent it=new Intent(getContext(),SettingActivity.class);
                    startActivity(it);
                }
            }
        });
        // Always goes to login; this view is shown only in the signed-out branch below.
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),LoginActivity.class));
            }
        });
        // Signed-out layout: shows the login entry, hides the certification widgets and
        // new-enquiry badge, and resets the texts, picture and both counters to their
        // placeholders.
        if ("".equals(member_id)){
            ll_login.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.VISIBLE);
            tv_btrz.setVisibility(View.GONE);
            tv_username.setText("访客");
            tv_rz.setVisibility(View.GONE);
            tv_phone.setText("未绑定");
            tv_email.setText("未绑定");
            iv_portrait.setImageResource(R.mipmap.default_portrait);
            iv_rzok.setVisibility(View.GONE);
            tv_sc.setText("0");
            tv_xp.setText("0");
            iv_new.setVisibility(View.GONE);
        }else{
           // member_state "1" hides the login row and shows the certified mark; "0" shows the
           // login row without the login text and hides the mark; any other value leaves these
           // visibilities as they were.
           if ("1".equals(member_state)){
               ll_login.setVisibility(View.GONE);
               tv_login.setVisibility(View.GONE);
               tv_btrz.setVisibility(View.VISIBLE);
               tv_rz.setVisibility(View.VISIBLE);
               iv_rzok.setVisibility(View.VISIBLE);
           }else if ("0".equals(member_state)){
               ll_login.setVisibility(View.VISIBLE);
               tv_login.setVisibility(View.GONE);
               tv_btrz.setVisibility(View.VISIBLE);
               iv_rzok.setVisibility(View.GONE);
           }
           // An empty headimage shows the bundled default picture; otherwise Glide loads the URL
           // cropped to a circle, with the default picture as placeholder and on error.
           if ("".equals(member_headimage)){
               iv_portrait.setImageResource(R.mipmap.default_portrait);
           }else{
               Glide.with(getContext()).load(member_headimage).apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                       .apply(new RequestOptions().placeholder(R.mipmap.default_portrait).error(R.mipmap.default_portrait))
                       .into(iv_portrait);
           }
           if ("".equals(member_mobile)){
               tv_phone.setText("未绑定");
           }else{
               tv_phone.setText(member_mobile);
           }
            if ("".equals(member_email)){
                tv_email.setText("未绑定");
            }else{
                tv_email.setText(member_email);
            }
            // Only the signed-in branch sets the display name; the counters and badge are set
            // directly by getData rather than here.
            tv_username.setText(member_truename);

        }


    }

    /**
     * Reads each profile key back from SPUtil into the fields, so the page matches whatever
     * getData last stored, or the older cache if the fetch returned no usable result.
     */
    private void initData() {
        member_id=SPUtil.getString("member_id");
        username=SPUtil.getString("username");
        member_mobile=SPUtil.getString("member_mobile");
        member_email=SPUtil.getString("member_email");
        company_name=SPUtil.getString("company_name");
        company_address=SPUtil.getString("company_address");
        buyer_role=SPUtil.getString("buyer_role");
        isapproval=SPUtil.getString("isapproval");
        sex=SPUtil.getString("sex");
        member_goodsclass=SPUtil.getString("member_goodsclass");
        member_state=SPUtil.getString("member_state");
        key=SPUtil.getString("key");
        member_firstname=SPUtil.getString("member_firstname");
        member_lastname=SPUtil.getString("member_lastname");
        member_nickname=SPUtil.getString("member_nickname");
        member_headimage=SPUtil.getString("member_headimage");
        member_truename=SPUtil.getString("member_truename");
        // Null values become empty strings so the "".equals checks in initView can tell whether a
        // value is present.
        if (member_id==null){member_id="";}
        if (username==null){username="";}
        if (member_mobile==null){member_mobile="";}
        if (member_email==null){member_email="";}
        if (company_name==null){company_name="";}
        if (company_address==null){company_address="";}
        if (buyer_role==null){buyer_role="";}
        if (isapproval==null){isapproval="";}
        if (sex==null){sex="";}
        if (member_goodsclass==null){member_goodsclass="";}
        // member_state defaults to "0" instead of empty, so a missing state takes the
        // not-certified branch in initView.
        if (member_state==null){member_state="0";}
        if (key==null){key="";}
        if (member_firstname==null){member_firstname="";}
        if (member_lastname==null){member_lastname="";}
        if (member_nickname==null){member_nickname="";}
        if (member_headimage==null){member_headimage="";}
        if (member_truename==null){member_truename="";}
        // Redraw once every field is normalised.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoRefresh fires the onRefresh listener, so each time the fragment returns to the
        // foreground the profile is fetched and the page redrawn.
        refreshLayout.autoRefresh();
    }

    //弹出从相册获取图片还是拍照popwindow
    private void showPopupWindow() {
        // Builds a new popup on every tap instead of reusing mPopWindow.
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.pop_selectphoto, null);
        // Full-width, content-height sheet; passing true for focusable lets the popup take key
        // events such as back.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        RelativeLayout ll_background = contentView.findViewById(R.id.ll_background);
        Button bt_opencamera = contentView.findViewById(R.id.bt_opencamera);
        Button bt_openalbum = contentView.findViewById(R.id.bt_openalbum);
        // Tapping the background area dismisses the sheet without choosing anything.
        ll_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
        bt_opencamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建File对象，用于存储拍照后的图片
                imageFile=new File(Environment.getExternalStorageDirectory(),"/RY/"+System.currentTimeMillis()+".jpg");
                // mkdirs creates the RY directory (and any missing parents) before the camera app
                // tries to write, e.g. to RY/12345.jpg.
                if (!imageFile.getParentFile().exists()){
                    imageFile.getParentFile().mkdirs();
                }
                Uri imageUri=Uri.fromFile(imageFile);
                // TakePhoto writes the capture to this URI and then reports it through
                // takeSuccess.
                takePhoto.onPickFromCapture(imageUri);
                mPopWindow.dismiss();

            }
        });
        bt_openalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery pick also ends in takeSuccess; no output file is needed here.
                takePhoto.onPickFromGallery();
                mPopWindow.dismiss();
            }
        });
        // The sheet is placed at the bottom edge with zero x and y offsets.
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.activity_phonereg, null);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Decodes the chosen image from its original path, compresses it as JPEG at quality 20 out of
     * 100 to shrink the upload, and hands the Base64 text to uploadCard.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        Bitmap bitmap= Utils.decodeFile(result.getImage().getOriginalPath());
        if (bitmap==null){
            Toast.makeText(getContext(),"The picture could not be read",Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,20,stream);
        // Base64.DEFAULT wraps the output with line breaks every 76 characters; the string is sent
        // unchanged.
        uploadCard(Base64.encodeToString(stream.toByteArray(),Base64.DEFAULT));
    }

    /**
     * Failure and cancel only defer to the base class; the page is not changed.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }
    //上传图片
    private void uploadCard(String base64) {
        // Form fields for the upload; the prefix added below builds a data URI whose JPEG type
        // matches the compression in takeSuccess.
        Map<String,String> map=new HashMap<>();
        map.put("client","android");
        map.put("base64_string","data:image/jpeg;base64,"+base64);
        Api.getInstance().getApiService().uploadCard(map).enqueue(new Callback<AddImageBean>() {
            @Override
            public void onResponse(Call<AddImageBean> call, Response<AddImageBean> response) {
                // Retrofit leaves body() null for non-2xx responses, so three cases are handled:
                // status 200 goes on to the profile update, a body with another status shows the
                // server's message, and no body shows a generic error.
                if (response.body()!=null && response.body().getStatusCode()==200) {
                    update_userinfo(response.body().getResult().getUrl());
                }else if (response.body()!=null){
                    Toast.makeText(getContext(),""+response.body().getStatusMsg(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"The request failed",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddImageBean> call, Throwable t) {
                Toast.makeText(getContext(),"The request failed",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step of the picture change: stores the uploaded URL on the member's profile, then
     * shows it and caches it; url is final because the callback reads it.
     */
    private void update_userinfo(final String url) {
        Map<String,String> map=new HashMap<>();
        map.put("client","android");
        // Reads member_id straight from SPUtil instead of the field, and sends an empty string
        // when no value is stored.
        map.put("member_id",SPUtil.getString("member_id")==null?"":SPUtil.getString("member_id"));
        map.put("member_headimage",url);
        Api.getInstance().getApiService().update_userinfo(map).enqueue(new Callback<UpdateImageBean>() {
            @Override
            public void onResponse(Call<UpdateImageBean> call, Response<UpdateImageBean> response) {
                // Only after the server accepts the change is the new picture loaded and written
                // to SPUtil, so the next initData keeps showing it.
                if (response.body()!=null && response.body().getStatusCode()==200) {
                    Glide.with(getContext()).load(url).apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                            .apply(new RequestOptions().placeholder(R.mipmap.default_portrait).error(R.mipmap.default_portrait))
                            .into(iv_portrait);
                    SPUtil.setString("member_headimage",url);
                }else{
                    Toast.makeText(getContext(),"The request failed",Toast.LENGTH_SHORT).show();
                }
            }

            // Network failures and non-200 results show the same toast and leave the picture
            // unchanged.
            @Override
            public void onFailure(Call<UpdateImageBean> call, Throwable t) {
                Toast.makeText(getContext(),"The request failed",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the member's profile and counters; this is the only place the refresh spinner is
     * stopped.
     */
    private void getData() {
        Map<String,String> map=new HashMap<>();
        map.put("client","android");
      map.put("member_id",SPUtil.getString("member_id")==null?"":SPUtil.getString("member_id"));
        Api.getInstance().getApiService().get_myinfo(map).enqueue(new Callback<MyInfoBean>() {
            @Override
            public void onResponse(Call<MyInfoBean> call, Response<MyInfoBean> response) {
                // The spinner is finished before the body is inspected, so it stops on both
                // success and error statuses.
                refreshLayout.finishRefresh(true);
                if (response.body()!=null && response.body().getStatusCode()==200){
                    // Each field the server returns is written to SPUtil first; initData then
                    // reads them back, so the cache is what the page is drawn from.
                    SPUtil.setString("member_mobile",response.body().getResult().getMember_mobile());
                    SPUtil.setString("member_email",response.body().getResult().getMember_email());
                    SPUtil.setString("member_headimage",response.body().getResult().getMember_headimage());
                    SPUtil.setString("member_firstname",response.body().getResult().getMember_firstname());
                    SPUtil.setString("member_lastname",response.body().getResult().getMember_lastname());
                    SPUtil.setString("member_truename",response.body().getResult().getMember_truename());
                    SPUtil.setString("member_state",response.body().getResult().getMember_state());
                    SPUtil.setString("collection_cnt",response.body().getResult().getCollection_cnt());
                    // The enquiry count is not a String and is joined with "" to store and show
                    // it; the collection count is already a String.
                    SPUtil.setString("inquriy_cnt",response.body().getResult().getEnquriy_cnt()+"");
                    tv_xp.setText(response.body().getResult().getEnquriy_cnt()+"");
                    tv_sc.setText(response.body().getResult().getCollection_cnt());
                    // enq_isred 0 hides the new-enquiry badge; any other value shows it.
                    if (response.body().getResult().getEnq_isred()==0){
                        iv_new.setVisibility(View.GONE);
                    }else{
                        iv_new.setVisibility(View.VISIBLE);
                    }
                    initData();
                }else{
                    // With no body or a non-200 status, the page is still redrawn from the
                    // existing cache.
                    initData();

                }
            }

            // On a network failure the spinner stops, a toast appears and the page is redrawn
            // from the existing cache, as for an error status.
            @Override
            public void onFailure(Call<MyInfoBean> call, Throwable t) {
                refreshLayout.finishRefresh( true);
                Toast.makeText(getContext(),"The request failed",Toast.LENGTH_SHORT).show();
                initData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
