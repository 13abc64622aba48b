/*
 * Lets a logged-in buyer send an inquiry about one product, with size, quantity, remark and
 * photos, or skip the form and go straight to chat. Product details arrive as intent extras and
 * are shown at the top. Each photo taken with the camera or picked from the gallery is
 * JPEG-compressed, Base64-encoded and uploaded at once, and imgData collects the returned URLs for
 * the grid. Submit or skip posts the inquiry. A successful submit shows a countdown dialog that
 * closes this screen, while a successful skip opens IMActivity with the same product extras.
 */
package com.selrano.vnm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Adapter.AddImgAdapter;
import com.selrano.vnm.Bean.AddImageBean;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.DisplayUtil;
import com.selrano.vnm.util.SPUtil;
import com.selrano.vnm.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InquryActivity extends TakePhotoActivity {

    private PopupWindow mPopWindow;
    TakePhoto takePhoto;  //图片选择器
    /**
     * Target file for the camera capture, set just before each capture so each shot gets its own
     * timestamped name.
     */
    private File imageFile;
    /**
     * Holds the URLs the server returned for uploaded photos, not local paths; the grid adapter
     * and the submitted image list both read it.
     */
    private List<String> imgData = new ArrayList<>();
    private AddImgAdapter addImgAdapter;

    private CommonTitleBar ct_titlebar;
    private ImageView tv_goodsimg;
    private TextView tv_goodsname;
    private TextView tv_goodsprice;
    private TextView tv_moq;
    private RecyclerView rv_addimg;
    private TextView tv_submit;
    private TextView tv_skip;
    private EditText et_quantity;
    private EditText et_length;
    private EditText et_width;
    private EditText et_thickness;
    private EditText et_remark;

    private String goodsimg = "";
    private String goodsname = "";
    private String goodsprice = "";
    private String goodsmoq = "";
    private String goodsid = "";
    /**
     * Read from the intent: when true the skip button is hidden, and closing the success dialog
     * also finishes the open InquiryActivity and IMActivity instances.
     */
    private boolean flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inqury);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        tv_goodsimg = findViewById(R.id.tv_goodsimg);
        tv_goodsname = findViewById(R.id.tv_goodsname);
        tv_goodsprice = findViewById(R.id.tv_goodsprice);
        tv_moq = findViewById(R.id.tv_moq);
        rv_addimg = findViewById(R.id.tv_addimg);
        tv_submit = findViewById(R.id.tv_submit);
        tv_skip = findViewById(R.id.tv_skip);
        et_quantity = findViewById(R.id.et_quantity);
        et_length = findViewById(R.id.et_length);
        et_width = findViewById(R.id.et_width);
        et_thickness = findViewById(R.id.et_thickness);
        et_remark = findViewById(R.id.et_remark);

        takePhoto = getTakePhoto();
        // Missing string extras become "" so later equals checks and Glide loads never see null.
        this.goodsimg = getIntent().getStringExtra("goodsimg") == null ? "" : getIntent().getStringExtra("goodsimg");
        this.goodsname = getIntent().getStringExtra("goodsname") == null ? "" : getIntent().getStringExtra("goodsname");
        this.goodsprice = getIntent().getStringExtra("goodsprice") == null ? "" : getIntent().getStringExtra("goodsprice");
        this.goodsmoq = getIntent().getStringExtra("goodsmoq") == null ? "" : getIntent().getStringExtra("goodsmoq");
        this.goodsid = getIntent().getStringExtra("goodsid") == null ? "" : getIntent().getStringExtra("goodsid");
        this.flag = getIntent().getBooleanExtra("flag",false);
        initView();
    }

    private void initView() {
        if(flag){
            tv_skip.setVisibility(View.GONE);
        }
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears only when all four fields are empty; filling any one of them
                // lets the submit go through.
                if("".equals(et_length.getText().toString())
                        &&"".equals(et_width.getText().toString())
                        &&"".equals(et_thickness.getText().toString())
                        &&"".equals(et_quantity.getText().toString())){
                    Toast.makeText(getBaseContext(),"请至少填写长度、宽度、厚度和数量",Toast.LENGTH_SHORT).show();
                }else {
                    enqcon_add(true);
                }
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enqcon_add(false);
            }
        });
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View view, int action, String extra) {
                if(action == CommonTitleBar.ACTION_LEFT_BUTTON){
                    finish();
                }
            }
        });

        Glide.with(getBaseContext())
                .load(goodsimg)
                .apply(new RequestOptions().placeholder(R.mipmap.default_goodsimg).error(R.mipmap.default_goodsimg))
                .into(tv_goodsimg);
        tv_goodsname.setText(goodsname);
        // The price is shown only when a member_id is stored; with none, or an empty one, it is
        // masked as "***".
        if(!"".equals(SPUtil.getString("member_id")==null?"":SPUtil.getString("member_id"))){
            tv_goodsprice.setText(goodsprice);
        }else {
            tv_goodsprice.setText("***");
        }
        // The range 0 to 7 covers exactly the seven characters of "(最小订购量)", so the MOQ value
        // after it falls outside that range.
        SpannableString price_text = DisplayUtil.changeTextColor("(最小订购量)"+goodsmoq, R.color.tv_gray1,0, 7, getBaseContext());
        tv_moq.setText(price_text);

        addImgAdapter = new AddImgAdapter(getApplicationContext(),imgData);
        // Three photo cells per row.
        rv_addimg.setLayoutManager(new GridLayoutManager(this,3));
        rv_addimg.setAdapter(addImgAdapter);
        addImgAdapter.setOnItemClickListener(new AddImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                ImageView iv_delete = view.findViewById(R.id.iv_delete);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The removal uses the position captured when the item was clicked, then
                        // redraws the whole grid.
                        imgData.remove(position);
                        addImgAdapter.notifyDataSetChanged();
                    }
                });
                // Opens the picker only for a position at or past the end of imgData, e.g.
                // position 2 when two URLs are held.
                if(position+1 > imgData.size()) {
                    showPopupWindow();
                }
            }
        });

    }

    //弹出选择相册/拍照
    private void showPopupWindow() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_selectphoto, null);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // shown.
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);

        RelativeLayout ll_background = contentView.findViewById(R.id.ll_background);
        Button openCamera = contentView.findViewById(R.id.bt_opencamera);
        Button openAlbum = contentView.findViewById(R.id.bt_openalbum);
        ll_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
        openCamera.setOnClickListener(new View.OnClickListener() {      //调用系统拍照
            @Override
            public void onClick(View view) {
                // Each capture gets a new path under an RY folder on external storage, and the
                // folder is created first if it is missing.
                imageFile = new File(Environment.getExternalStorageDirectory(),
                                     "/RY/" + System.currentTimeMillis() + ".jpg");
                if (!imageFile.getParentFile().exists())
                    imageFile.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(imageFile);
                takePhoto.onPickFromCapture(imageUri);
                mPopWindow.dismiss();
            }
        });
        openAlbum.setOnClickListener(new View.OnClickListener() {   //调用系统相册
            @Override
            public void onClick(View view) {
                takePhoto.onPickFromGallery();
                mPopWindow.dismiss();
            }
        });

        // The popup is shown against a newly inflated layout view, pinned to the bottom of the
        // screen with no offset.
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_phonereg, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Reads the original image path, so the same decode serves both camera and gallery
        // results.
        Bitmap bitmap = Utils.decodeFile(result.getImage().getOriginalPath());
        if (bitmap == null) {
            Toast.makeText(getBaseContext(), "无法读取该图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 20 keeps the Base64 payload small; the encoded string is uploaded right
        // away and nothing is stored locally.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        byte[] byte_arr = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output. The string is sent as it is, after a
        // data URI prefix is added in uploadEnq.
        String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
        uploadEnq(image_str);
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
     * Sends one image as a data URI. On status 200 the returned URL is appended to imgData, so the
     * grid only shows images the server accepted.
     */
    private void uploadEnq(String imge_code){
        Map<String, String> map = new HashMap<>();
        map.put("client","android");
        map.put("base64_string","data:image/jpeg;base64,"+imge_code);
        Api.getInstance().getApiService().
                uploadEnq(map).
                enqueue(new Callback<AddImageBean>() {
                    @Override
                    public void onResponse(Call<AddImageBean> call, Response<AddImageBean> response) {
                        // A null body or a failed call leaves imgData unchanged and shows the
                        // failure toast. Only status 200 adds the returned URL to the grid.
                        if(response.body() == null){
                            Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(response.body().getStatusCode() == 200){
                            imgData.add(response.body().getResult().getUrl());
                            addImgAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(getBaseContext(),""+response.body().getStatusMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AddImageBean> call, Throwable t) {
                        Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The parameter shadows the flag field. True sends the form values and images, while false
     * sends empty strings for every detail; both mark isenq as 1.
     */
    private void enqcon_add(final boolean flag){
        Map<String, String> map = new HashMap<>();
        map.put("client","android");
        map.put("member_id", SPUtil.getString("member_id"));
        map.put("goods_id",goodsid);
        if(flag){
            map.put("length",et_length.getText().toString());
            map.put("width",et_width.getText().toString());
            map.put("height",et_thickness.getText().toString());
            map.put("amount",et_quantity.getText().toString());
            map.put("memo",et_remark.getText().toString());
            String sub_url = "";
            // URLs are prepended, each with a leading comma, and the first comma is then removed:
            // for [a, b] the loop builds ",a", then ",b,a", and the result is "b,a".
            if(imgData.size()>0){
                for(String tmp:imgData){
                    sub_url = ","+ tmp.toString() + sub_url;
                }
                sub_url = sub_url.replaceFirst(",", "");
            }
            // With no images, "image" is sent as an empty string.
            map.put("image",sub_url);
            map.put("isenq", "1");
        }else {
            map.put("length","");
            map.put("width","");
            map.put("height","");
            map.put("amount","");
            map.put("memo","");
            map.put("image","");
            map.put("isenq", "1");
        }
        Api.getInstance().getApiService()
                .enqcon_add(map)
                .enqueue(new Callback<EnqconAddBean>() {
                    @Override
                    public void onResponse(Call<EnqconAddBean> call, Response<EnqconAddBean> response) {
                        // Only a body with status 200 counts as success; a null body, any other
                        // code, or a network failure gives the same toast.
                        if (response.body() != null && response.body().getStatusCode() == 200) {
                            if(flag){
                                OpenDialog();
                            }else {
                                // finish() only marks this screen to close. The code after it
                                // still runs, so IMActivity opens with the same product extras.
                                finish();
                                Intent intent = new Intent(getBaseContext(), IMActivity.class);
                                intent.putExtra("goodsimg",goodsimg);
                                intent.putExtra("goodsprice",goodsprice);
                                intent.putExtra("goodsmoq",goodsmoq);
                                intent.putExtra("goodsname",goodsname);
                                intent.putExtra("goodsid", goodsid);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<EnqconAddBean> call, Throwable t) {
                        Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Countdown counter shared with the timer task; it counts down from 3.
     */
    private int recLen = 3;
    /**
     * A single timer is created with the activity and is cancelled by the countdown, the close
     * icon, or onDestroy.
     */
    private Timer timer = new Timer();
    private void OpenDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.ProcessDialog)
                .setCancelable(true).create();
        View view = View.inflate(this, R.layout.iv_xp_ok, null);
        dialog.show();
        dialog.setContentView(view);
        final TextView tv_three = dialog.findViewById(R.id.tv_three);
        // The task posts each tick to the UI thread because it changes views and may finish the
        // activity.
        TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        recLen--;
                        tv_three.setText(recLen+"秒后自动返回");
                        // The first tick comes after one second and shows 2; the fourth tick takes
                        // recLen to -1, which stops the timer and closes everything, about four
                        // seconds after the dialog opens.
                        if (recLen < 0) {
                            timer.cancel();
                            tv_three.setVisibility(View.GONE);
                            // Here flag is the intent field, not enqcon_add's parameter, since
                            // this method has none.
                            if(flag){
                                if(InquiryActivity.instance != null){
                                    InquiryActivity.instance.finish();
                                }
                                if(IMActivity.instance != null){
                                    IMActivity.instance.finish();
                                }
                            }
                            finish();
                            dialog.dismiss();
                        }
                    }
                });
            }
        };
        // One-second delay, then one tick per second.
        timer.schedule(task, 1000, 1000);


        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing early cancels the timer first, so no pending tick fires after the dialog
                // is gone.
                timer.cancel();
                dialog.dismiss();
                if(flag){
                    if(InquiryActivity.instance != null){
                        InquiryActivity.instance.finish();
                    }
                    if(IMActivity.instance != null){
                        IMActivity.instance.finish();
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时线程
        timer.cancel();
    }
}
