/*
 * Collects a user's verification details (names, company, contact email, chosen interests and
 * uploaded document images) and sends them to the server either as a new registration or as an
 * update to an existing member's verification. The `from` extra picks the mode: "MyFragment" means
 * editing, where the saved details are fetched and pre-filled and the skip button is hidden; any
 * other value means registration. The interest list is loaded first, and in edit mode the saved
 * details are requested only after it arrives, so saved interest names can be matched to list
 * items. Images are picked through TakePhoto, compressed, uploaded one at a time as Base64, and
 * only the returned URLs are kept in `imgData`. A successful registration stores the returned
 * member fields through SPUtil and closes the earlier login and registration screens.
 */
package com.selrano.vnm.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Adapter.AddImgAdapter;
import com.selrano.vnm.Adapter.InterestListAdapter;
import com.selrano.vnm.Bean.AddImageBean;
import com.selrano.vnm.Bean.GetVerfyinfoBean;
import com.selrano.vnm.Bean.InterestListBean;
import com.selrano.vnm.Bean.RegistrationBean;
import com.selrano.vnm.Bean.VerifyInfoBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;
import com.selrano.vnm.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CertificationActivity extends TakePhotoActivity {
    private CommonTitleBar ct_titlebar;
    private RecyclerView rv_getinterestlist,rv_addimg;
    /**
     * Interest items backing the grid; each item's select flag is toggled by taps and set from
     * saved data in edit mode, and the flags decide which names are sent as m_class.
     */
    private List<InterestListBean.ResultBean> data = new ArrayList<>();
    /**
     * Server URLs of uploaded images, not local paths; they are appended after each successful
     * upload and joined into member_image on submit.
     */
    private List<String> imgData = new ArrayList<>();
    private InterestListAdapter interestListAdapter;
    private AddImgAdapter addImgAdapter;
    private EditText et_firstname,et_lastname,et_companyaddress,et_email,et_companyname;
    private android.widget.TextView tv_ac, tv_noac;
    private TakePhoto takePhoto;
    /**
     * Starts as an empty bean and is replaced by the server result only on a successful
     * registration, just before savaData reads it.
     */
    private RegistrationBean.ResultBean resultBean = new RegistrationBean.ResultBean();
    private String imgurl = "";
    private String type = "";
    private String phone = "";
    private String email = "";
    private String password = "";
    /**
     * Caller tag compared with "MyFragment" to choose between editing an existing verification and
     * registering a new account.
     */
    private String from = "";
    private PopupWindow mPopWindow;
    /**
     * Target file for a camera capture, set each time the camera button is pressed.
     */
    private File imageFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        takePhoto = getTakePhoto();
        rv_getinterestlist = findViewById(R.id.rv_getinterestlist);
        rv_addimg = findViewById(R.id.tv_addimg);
        et_firstname = findViewById(R.id.et_firstname);
        et_lastname = findViewById(R.id.et_lastname);
        et_companyaddress = findViewById(R.id.et_companyaddress);
        et_email = findViewById(R.id.et_email);
        tv_ac = findViewById(R.id.tv_ac);
        tv_noac = findViewById(R.id.tv_noac);
        et_companyname = findViewById(R.id.et_companyname);
        // Absent extras become empty strings so the later equals checks and map values never see
        // null.
        type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
        // Only one of phone or email is read, depending on type; the other stays empty and
        // Certification picks the same one again when it builds the request.
        if ("phone".equals(type)){
            phone = getIntent().getStringExtra("phone") == null ? "" : getIntent().getStringExtra("phone");
        }else {
            email = getIntent().getStringExtra("email") == null ? "" : getIntent().getStringExtra("email");
        }
        password = getIntent().getStringExtra("password") == null ? "" : getIntent().getStringExtra("password");
        from = getIntent().getStringExtra("from") == null ? "" : getIntent().getStringExtra("from");
        initView();
    }
    private void initView() {
        ct_titlebar.setListener((v, action, extra) -> {
            // left (back) button
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON){
                finish();
            }
        });
        rv_getinterestlist.setLayoutManager(new GridLayoutManager(CertificationActivity.this, 3));
        interestListAdapter = new InterestListAdapter(getApplicationContext(), data);
        rv_getinterestlist.setAdapter(interestListAdapter);
        // Tapping an interest flips its select flag and redraws the grid; nothing is sent until
        // submit.
        interestListAdapter.setOnItemClickListener((view, position) -> {
            data.get(position).setSelect(!data.get(position).isSelect());
            interestListAdapter.notifyDataSetChanged();
        });
        addImgAdapter = new AddImgAdapter(getApplicationContext(), imgData);
        rv_addimg.setLayoutManager(new GridLayoutManager(CertificationActivity.this, 3));
        rv_addimg.setAdapter(addImgAdapter);
        addImgAdapter.setOnItemClickListener((view, position) -> {
            // The delete handler is attached to the clicked cell and removes the URL at that
            // position from imgData.
            view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgData.remove(position);
                    addImgAdapter.notifyDataSetChanged();
                }
            });
            // Only a position at or past the end of imgData opens the picker; for example with 2
            // images, tapping position 2 gives 3 > 2 and shows the popup, while positions 0 and 1
            // do not.
            if (position + 1 > imgData.size()){
                showPopupWindow();
            }
        });
        //确定认证
        tv_ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes require the name and company fields first; edit mode updates the
                // existing record, any other mode registers.
                if (checkRequired()){
                    if ("MyFragment".equals(from)){
                        verify_info();
                    }else {
                        Certification();
                    }
                }
            }
        });
        //暂不认证
        tv_noac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping calls the registration request directly, without checkRequired, so the
                // form is sent with whatever fields are filled, empty ones included.
                Certification();
            }
        });
        getInteresList();
    }

    /**
     * 获取兴趣列表
     */
    private void getInteresList(){
        // Cleared before the request so a repeated call does not append a second copy of the list.
        data.clear();
        Map<String, String> map = new HashMap<>();
        map.put("client", "android");
        Api.getInstance().getApiService().getInterest(map).enqueue(new Callback<InterestListBean>() {
            @Override
            public void onResponse(Call<InterestListBean> call, Response<InterestListBean> response) {
                if (response.body() == null){
                    return;
                }
                if (response.body().getStatusCode() == 200){

                    data.addAll(response.body().getResult());
                    interestListAdapter.notifyDataSetChanged();
                    // The saved verification is requested only after the interest items are in
                    // data, since get_verifyinfo matches saved interest names against them.
                    if ("MyFragment".equals(from)){
                        tv_noac.setVisibility(View.GONE);
                        get_verifyinfo();
                    }
                }else {
                    Toast.makeText(getBaseContext(), "" + response.body().getStatusMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<InterestListBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 选择上传图片的pop
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_selectphoto, null);
        // The final true makes the popup focusable, so it takes touches until dismissed.
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        final RelativeLayout ll_background = contentView.findViewById(R.id.ll_background);
        Button bt_opencamera = contentView.findViewById(R.id.bt_opencamera);
        Button bt_openalbum = contentView.findViewById(R.id.bt_openalbum);
        //点击背景便退出popupWindow
        ll_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        //打开照相机
        bt_opencamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each capture gets a new file named by the current time in milliseconds, inside a
                // folder under external storage that is created first if it does not exist.
                imageFile = new File(Environment.getExternalStorageDirectory(), "/RY/" + System.currentTimeMillis() + ".jpg");
                if (!imageFile.getParentFile().exists()) imageFile.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(imageFile);
                // TakePhoto writes the capture to this Uri and later reports the result through
                // takeSuccess, takeFail or takeCancel.
                takePhoto.onPickFromCapture(imageUri);
                mPopWindow.dismiss();
            }
        });

        //打开相册
        bt_openalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto.onPickFromGallery();
                mPopWindow.dismiss();
            }
        });
//显示PopupWindow
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_phonereg, null);
        // Shows the popup across the bottom of the screen with no offset.
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Decodes the original file, scaled down if large, before compressing it.
        Bitmap resultPhoto = Utils.decodeFile(result.getImage().getOriginalPath());
        // If the picked file cannot be decoded, a toast is shown and nothing is uploaded.
        if (resultPhoto == null) {
            Toast.makeText(getBaseContext(), "无法读取该图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 20 keeps the Base64 payload small at the cost of image quality before it
        // goes into the request map.
        resultPhoto.compress(Bitmap.CompressFormat.JPEG, 20, stream);
        uploadCard(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }
    /**
     * 上传证件
     */
    private void uploadCard(String encode){
        Map<String, String> upmap = new HashMap<>();
        upmap.put("client", "android");
        // The server receives a data URL, so the Base64 text is prefixed with its MIME type.
        upmap.put("base64_string", "data:image/jpeg;base64," + encode);
        Api.getInstance().getApiService().uploadCard(upmap).enqueue(new Callback<AddImageBean>() {
            @Override
            public void onResponse(Call<AddImageBean> call, Response<AddImageBean> response) {
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.body().getStatusCode() == 200) {
                    // Only the URL returned by the server is kept; a failed upload adds nothing to
                    // the grid.
                    imgData.add(response.body().getResult().getUrl());
                    addImgAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), "" + response.body().getStatusMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddImageBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 必填项判断
     */
    private boolean checkRequired(){
        // Checks stop at the first empty field, so only one toast is shown per tap; first and last
        // names are trimmed before the check, the company name is not.
        if (TextUtils.isEmpty(et_firstname.getText().toString().trim())){
            Toast.makeText(getApplicationContext(), "请填写名字", Toast.LENGTH_SHORT).show();
            return false;
        }else if (TextUtils.isEmpty(et_lastname.getText().toString().trim())){
            Toast.makeText(getApplicationContext(), "请填写姓氏", Toast.LENGTH_SHORT).show();
            return false;
        }else if (TextUtils.isEmpty(et_companyname.getText().toString())){
            Toast.makeText(getApplicationContext(), "请填写公司名称", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * 注册
     */
    private void Certification(){
        // Selected interest names are prepended, so the string ends up in reverse list order: with
        // A and B selected it builds ",A", then ",B,A", and replaceFirst removes the leading comma
        // to give "B,A".
        String interestlist = "";
        if (data.size() > 0 ){
            //拼接选中的兴趣
            for (InterestListBean.ResultBean bean: data){
                if (bean.isSelect()){
                    interestlist = "," + bean.getI_name().toString() + interestlist;
                }
            }
            // With no item selected, the string stays empty and replaceFirst leaves it unchanged.
            interestlist = interestlist.replaceFirst(",","");
        }
        String pathlist = "";
        if (imgData.size() > 0){
            for (String path : imgData){
                // Image URLs are joined in the same reversed order, so for [u1, u2] the value
                // becomes "u2,u1".
                pathlist = "," + path.toString() + pathlist;
            }
            pathlist = pathlist.replaceFirst(",","");
        }
        Map<String, String> map = new HashMap<>();
        map.put("client","android");
        // reg_type marks the account identifier as a phone number (1) or an email (2), and
        // membermobile carries whichever one was read in onCreate.
        if ("phone".equals(type)){
            map.put("membermobile","" + phone);//手机/邮箱
            map.put("reg_type", "1");
        }else {
            map.put("membermobile","" + email);//手机/邮箱
            map.put("reg_type", "2");
        }
        // The captcha is sent empty.
        map.put("captcha","");//验证码
        map.put("password",password);//密码
        map.put("company",et_companyname.getText().toString());//公司名称
        map.put("company_address",et_companyaddress.getText().toString());//     公司地址
        map.put("company_email",et_email.getText().toString());
        map.put("member_firstname",et_firstname.getText().toString());
        map.put("member_lastname",et_lastname.getText().toString());
        map.put("m_class",interestlist);
        map.put("member_image",pathlist);
        map.put("from","buyer");
        Api.getInstance().getApiService().Registration(map).enqueue(new Callback<RegistrationBean>() {
            @Override
            public void onResponse(Call<RegistrationBean> call, Response<RegistrationBean> response) {
                if (response.body() != null){
                    // On a non-200 status nothing happens and the screen stays open; only a
                    // network failure shows a toast.
                    if (response.body().getStatusCode() == 200){
                        resultBean = response.body().getResult();
                        savaData();
                    }
                }
            }
            @Override
            public void onFailure(Call<RegistrationBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Stores the password and every field of the registration result through SPUtil, then closes
     * the login, registration and code-check screens through their static instance fields, each
     * checked for null, and finally this screen.
     */
    private void savaData(){
        SPUtil.setString("password",password);
        SPUtil.setString("member_id",resultBean.getMember_id());
        SPUtil.setString("username",resultBean.getUsername());
        SPUtil.setString("member_mobile",resultBean.getMember_mobile());
        SPUtil.setString("member_email",resultBean.getMember_email());
        SPUtil.setString("company_name",resultBean.getCompany_name());
        SPUtil.setString("company_address",resultBean.getCompany_address());
        SPUtil.setString("buyer_role",resultBean.getBuyer_role());
        SPUtil.setString("isapproval",resultBean.getIsapproval());
        SPUtil.setString("sex",resultBean.getSex());
        SPUtil.setString("member_goodsclass",resultBean.getMember_goodsclass());
        SPUtil.setString("member_state",resultBean.getMember_state());
        SPUtil.setString("key",resultBean.getKey());
        SPUtil.setString("member_firstname",resultBean.getMember_firstname());
        SPUtil.setString("member_lastname",resultBean.getMember_lastname());
        SPUtil.setString("member_nickname",resultBean.getMember_nickname());
        SPUtil.setString("member_headimage",resultBean.getMember_headimage());
        // The store calls come first so the member data, including key, is written before any of
        // these screens finish.
        if (LoginActivity.instance != null){
            LoginActivity.instance.finish();
        }
        if (RegistrationActivity.instance != null){
            RegistrationActivity.instance.finish();
        }
        if (RegCheckCodeActivity.instance != null){
            RegCheckCodeActivity.instance.finish();
        }
        finish();
    }

    /**
     * 修改认证
     */
    private void verify_info(){
        // Builds m_class and member_image exactly as Certification does, including the reversed
        // order.
        String interestlist = "";
        if (data.size() > 0 ){
            //拼接选中的兴趣
            for (InterestListBean.ResultBean bean: data){
                if (bean.isSelect()){
                    interestlist = "," + bean.getI_name().toString() + interestlist;
                }
            }
            interestlist = interestlist.replaceFirst(",","");
        }
        String pathlist = "";
        if (imgData.size() > 0){
            for (String path : imgData){
                pathlist = "," + path.toString() + pathlist;
            }
            pathlist = pathlist.replaceFirst(",","");
        }
        Map<String, String> map = new HashMap<>();
        map.put("company",et_companyname.getText().toString());//公司名称
        map.put("company_address",et_companyaddress.getText().toString());//     公司地址
        map.put("company_email",et_email.getText().toString());
        map.put("member_firstname",et_firstname.getText().toString());
        map.put("member_lastname",et_lastname.getText().toString());
        map.put("m_class",interestlist);
        map.put("member_image",pathlist);
        // The member to update is the id saved at registration or login; if none is stored an
        // empty string is sent.
        map.put("member_id",SPUtil.getString("member_id") == null ? "" : SPUtil.getString("member_id"));
        map.put("client","android");
        Api.getInstance().getApiService().verify_info(map).enqueue(new Callback<VerifyInfoBean>() {
            @Override
            public void onResponse(Call<VerifyInfoBean> call, Response<VerifyInfoBean> response) {
                if (response.body() != null){
                    if (response.body().getStatusCode() == 200){
                        // The screen closes only when the result reports issuc "1"; any other
                        // answer leaves it open with no message.
                        if ("1".equals(response.body().getResult().getIssuc())){
                            finish();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<VerifyInfoBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 获取认证信息
     */
    private void get_verifyinfo(){
        Map<String, String> map = new HashMap<>();
        // Uses the same stored member_id as verify_info, or an empty string if none is stored.
        map.put("member_id",SPUtil.getString("member_id") == null ? "" : SPUtil.getString("member_id"));
        map.put("client","android");
        Api.getInstance().getApiService().get_verifyinfo(map).enqueue(new Callback<GetVerfyinfoBean>() {
            @Override
            public void onResponse(Call<GetVerfyinfoBean> call, Response<GetVerfyinfoBean> response) {
                if (response.body() != null){
                    if (response.body().getStatusCode() == 200){
                        et_companyaddress.setText(response.body().getResult().getCompany_address());
                        et_companyname.setText(response.body().getResult().getCompany_name());
                        et_email.setText(response.body().getResult().getCompany_email());
                        et_firstname.setText(response.body().getResult().getMember_firstname());
                        et_lastname.setText(response.body().getResult().getMember_lastname());
                        // Replaces any images already in the grid with the saved ones.
                        imgData.clear();
                        for (String str : response.body().getResult().getMember_image()){
                            imgData.add(str);
                        }
                        // Each saved interest name is compared with every loaded item and matching
                        // items are marked selected; items that do not match keep their current
                        // flag, and names with no matching item are ignored.
                        for (String str : response.body().getResult().getM_class()){
                            for (int i = 0; i < data.size(); i++){
                                if (str.equals(data.get(i).getI_name())){
                                    data.get(i).setSelect(true);
                                }
                            }
                        }
                        // Both grids are redrawn once, after all fields, images and selections
                        // have been set.
                        addImgAdapter.notifyDataSetChanged();
                        interestListAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(Call<GetVerfyinfoBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
