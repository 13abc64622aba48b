/*
 * Runs the login screen, where the user signs in by email/username or by country code plus phone
 * number, with a password. onCreate records the screen's start time and restores any saved
 * credentials, then initView wires the listeners and changeTab picks the email tab. Text watchers
 * and changeTab keep the login button enabled only when the active tab's identifier and the
 * password are both non-empty. A tap calls Login; on a body status of 200 it sends a buyer log
 * entry, persists the returned profile through SPUtil and closes the screen. The static instance
 * lets other code reach the live screen.
 */
package com.selrano.vnm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Bean.EnqconAddBean;
import com.selrano.vnm.Bean.LoginBean;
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

/**
 * The boolean fields and tabFlag hold the UI state that the listeners share: tabFlag is true for
 * the email tab and false for the phone tab, and it decides which field Login and the password
 * watcher read.
 */
public class LoginActivity extends AppCompatActivity {
    private CommonTitleBar ct_titlebar;//标题
    private EditText et_username, et_password, et_phone;//账号登录，密码
    private TextView tv_login;//登录
    private ImageView iv_username_clean, iv_password_open, iv_password_close, iv_savepassword;//清除账号,打开密码，关闭密码，保存密码
    private TextView tv_registration, tv_frogetpassword, tv_emailtext, tv_emailline, tv_phonetext, tv_phoneline, tv_countrycode, tv_country;//注册，忘记密码，邮箱登录，邮箱短线，手机登录，手机短线，国家区号、国家
    private LinearLayout ll_phonetext, ll_textemail, ll_country, ll_email, ll_phone;//手机登录框，邮箱登录框，国家区号、国家框，邮箱短线视图框，手机短线视图框
    private Boolean isOpenPassWord = false, isSavePass = false;//密码状态，是否保存密码
    /**
     * Starts as an empty bean so it is never null; Login replaces it with the server result before
     * buyer_log_post and saveData read it.
     */
    private LoginBean.ResultBean data = new LoginBean.ResultBean();//保存账号信息
    private boolean tabFlag = true;//切换状态
    /**
     * Creation time of this screen, sent by buyer_log_post as the log's start time.
     */
    String sttime = "";

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this screen.
     */
    public static LoginActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance = this;
        ct_titlebar = findViewById(R.id.ct_titlebar);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        tv_login = findViewById(R.id.tv_login);
        iv_username_clean = findViewById(R.id.iv_username_clean);
        iv_password_open = findViewById(R.id.iv_password_open);
        iv_password_close = findViewById(R.id.iv_password_close);
        iv_savepassword = findViewById(R.id.iv_savepassword);
        tv_registration = findViewById(R.id.tv_registration);
        tv_frogetpassword = findViewById(R.id.tv_frogetpassword);
        tv_emailtext = findViewById(R.id.tv_emailtext);
        tv_emailline = findViewById(R.id.tv_emailline);
        tv_phonetext = findViewById(R.id.tv_phonetext);
        tv_phoneline = findViewById(R.id.tv_phoneline);
        ll_phonetext = findViewById(R.id.ll_phonetext);
        ll_textemail = findViewById(R.id.ll_textemail);
        ll_country = findViewById(R.id.ll_country);
        tv_countrycode = findViewById(R.id.tv_countrycode);
        tv_country = findViewById(R.id.tv_country);
        ll_email = findViewById(R.id.ll_email);
        ll_phone = findViewById(R.id.ll_phone);
        et_phone = findViewById(R.id.et_phone);

        // Time format for sttime; buyer_log_post uses the same pattern for endtime, so both ends
        // of the logged span match.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        sttime = formatter.format(curDate);

        //初始化信息
        tv_login.setEnabled(false);
        isSavePass = SPUtil.getBoolean("isSavePassword", false);
        if (!isSavePass) {
            iv_savepassword.setImageResource(R.mipmap.remember_off);
        } else {
            iv_savepassword.setImageResource(R.mipmap.remember_on);
            // These setText calls run before initView adds the text watchers, so they fire no
            // watcher; changeTab at the end of onCreate then works out the button state from the
            // filled fields.
            et_username.setText(SPUtil.getString("member_mobile", ""));
            et_password.setText(SPUtil.getString("password", ""));
            tv_login.setEnabled(true);
            tv_login.setBackgroundResource(R.drawable.bg_login_bt1);
        }
        // initView must run before changeTab so the country labels and listeners exist; changeTab
        // then sets the tab styling and the button state.
        initView();
        changeTab(tabFlag);
    }

    private void initView() {
        // Falls back to "84" when nothing, or an empty string, was saved; saveData writes the
        // current label back after each successful login.
        tv_countrycode.setText(SPUtil.getString("tv_countrycode") == null || "".equals(SPUtil.getString("tv_countrycode")) ? "84" : SPUtil.getString("tv_countrycode"));
        tv_country.setText(SPUtil.getString("tv_country") == null || "".equals(SPUtil.getString("tv_country")) ? "VN+" : SPUtil.getString("tv_country"));
        ll_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(true);
            }
        });
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(false);
            }
        });
        ll_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10001 is the request code that onActivityResult checks before it reads the
                // chosen country.
                Intent intent = new Intent(getBaseContext(), CountryListActivity.class);
                startActivityForResult(intent, 10001);
            }
        });
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && et_password.getText().toString().length() > 0) {
                    isLogin(true);
                } else {
                    isLogin(false);
                }
                if (s.length() <= 0) {
                    iv_username_clean.setVisibility(View.GONE);
                } else {
                    iv_username_clean.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the username watcher, with the phone number as the identifier.
                if (s.length() > 0 && et_password.getText().toString().length() > 0) {
                    isLogin(true);
                } else {
                    isLogin(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && (tabFlag ? et_username.getText().toString().length() > 0 : et_phone.getText().toString().length() > 0)) {
                    isLogin(true);
                } else {
                    isLogin(false);
                }
                // An empty password hides both eye icons; otherwise isShowPassWord shows the one
                // that matches the current visibility state.
                if (s.length() <= 0) {
                    iv_password_close.setVisibility(View.GONE);
                    iv_password_open.setVisibility(View.GONE);
                } else {
                    isShowPassWord(isOpenPassWord);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });
        iv_username_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_username.setText("");
            }
        });
        iv_password_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the password; setSelection keeps the cursor at the end of the text after
                // the transformation method is swapped.
                isOpenPassWord = true;
                isShowPassWord(isOpenPassWord);
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_password.setSelection(et_password.getText().toString().length());
            }
        });
        iv_password_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpenPassWord = false;
                isShowPassWord(isOpenPassWord);
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_password.setSelection(et_password.getText().toString().length());
            }
        });
        iv_savepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSavePassword();
            }
        });
        tv_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), RegistrationActivity.class);
                startActivity(intent);
            }
        });
        tv_frogetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    //是否保存账号
    private void isSavePassword() {
        if (!isSavePass) {
            iv_savepassword.setImageResource(R.mipmap.remember_on);
        } else {
            iv_savepassword.setImageResource(R.mipmap.remember_off);
        }
        isSavePass = !isSavePass;
    }

    //登录按钮
    private void isLogin(Boolean isLogin) {
        if (isLogin) {
            tv_login.setEnabled(true);
            tv_login.setBackgroundResource(R.drawable.bg_login_bt1);
        } else {
            tv_login.setEnabled(false);
            tv_login.setBackgroundResource(R.drawable.bg_login_bt);
        }
    }

    // 登录
    private void Login() {
        // The request is a flat map of strings; the other keys are fixed values.
        Map<String, String> map = new HashMap<>();
        // In the phone tab the country code is put in front of the number, so code "84" with
        // number "123456" sends "84123456"; the email tab sends the username field as typed.
        map.put("membermobile", tabFlag ? et_username.getText().toString() : tv_countrycode.getText().toString() + et_phone.getText().toString());
        map.put("client", "android");
        map.put("password", et_password.getText().toString());
        map.put("from", "buyer");
        Api.getInstance().getApiService().Login(map).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                // Success is judged by the statusCode in the body, not by the HTTP status. data
                // must be set before buyer_log_post and saveData, because both read it.
                if(response.body()!=null && response.body().getStatusCode()==200){
                    data = response.body().getResult();
                    buyer_log_post();
                    saveData();
                }else if(response.body()!=null){
                    // A body whose statusCode is not 200 shows the server's message; the "" +
                    // turns a null message into the text "null".
                    Toast.makeText(getBaseContext(), "" + response.body().getStatusMsg(), Toast.LENGTH_SHORT).show();
                }else{
                    // No body at all, for example on an HTTP error, gives the generic message, the
                    // same one onFailure shows.
                    Toast.makeText(getBaseContext(), "The request failed", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "The request failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //是否显示密码
    private void isShowPassWord(boolean openPass) {
        // openPass true means the password is visible, so the close icon is shown to hide it again
        // and the open icon is hidden.
        if (openPass) {
            iv_password_close.setVisibility(View.VISIBLE);
            iv_password_open.setVisibility(View.GONE);
        } else {
            iv_password_close.setVisibility(View.GONE);
            iv_password_open.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only after a successful login. The password and all profile fields are written whatever
     * isSavePass is; onCreate only fills the fields back in when the saved flag is true. finish()
     * comes last, after every write has been made.
     */
    private void saveData() {
        SPUtil.setBoolean("isSavePassword", isSavePass);
        SPUtil.setString("password", et_password.getText().toString());//密码
        SPUtil.setString("member_id", data.getMember_id());//会员编号
        SPUtil.setString("username", data.getUsername());//用户名
        SPUtil.setString("member_mobile", data.getMember_mobile());//手机号
        SPUtil.setString("member_email", data.getMember_email());//邮箱
        SPUtil.setString("company_name", data.getCompany_name());//公司名称
        SPUtil.setString("company_address", data.getCompany_address());//公司地址
        SPUtil.setString("buyer_role", data.getBuyer_role());//采购员
        SPUtil.setString("isapproval", data.getIsapproval());//是否认证
        SPUtil.setString("sex", data.getSex());//性别
        SPUtil.setString("member_goodsclass", data.getMember_goodsclass());
        SPUtil.setString("member_state", data.getMember_state());//企业认证状态
        SPUtil.setString("key", data.getKey());
        SPUtil.setString("member_firstname", data.getMember_firstname());
        SPUtil.setString("member_lastname", data.getMember_lastname());
        SPUtil.setString("member_nickname", data.getMember_nickname());
        SPUtil.setString("member_headimage", data.getMember_headimage());
        // Saves the labels as they are now, so a country picked through CountryListActivity is
        // kept for the next visit.
        SPUtil.setString("tv_countrycode", tv_countrycode.getText().toString());//区号
        SPUtil.setString("tv_country", tv_country.getText().toString());//国家
        finish();
    }

    //切换邮箱、手机号登录
    private void changeTab(boolean isOk) {
        if (isOk) {
            tv_emailtext.setTextColor(getResources().getColor(R.color.black));
            tv_emailline.setBackgroundColor(getResources().getColor(R.color.tv_gray));
            tv_phonetext.setTextColor(getResources().getColor(R.color.tv_gray));
            tv_phoneline.setBackgroundColor(getResources().getColor(R.color.tv_gray2));
            ll_textemail.setVisibility(View.VISIBLE);
            ll_phonetext.setVisibility(View.GONE);
            if (et_username.getText().toString().length() > 0 && et_password.getText().toString().length() > 0) {
                isLogin(true);
            } else {
                isLogin(false);
            }
        } else {
            tv_emailtext.setTextColor(getResources().getColor(R.color.tv_gray));
            tv_emailline.setBackgroundColor(getResources().getColor(R.color.tv_gray2));
            tv_phonetext.setTextColor(getResources().getColor(R.color.black));
            tv_phoneline.setBackgroundColor(getResources().getColor(R.color.tv_gray));
            ll_textemail.setVisibility(View.GONE);
            ll_phonetext.setVisibility(View.VISIBLE);
            if (et_phone.getText().toString().length() > 0 && et_password.getText().toString().length() > 0) {
                isLogin(true);
            } else {
                isLogin(false);
            }
        }
        tabFlag = isOk;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that comes back for request 10001 with result code 123 is read; the extras
        // "name" and "code" fill the country and area-code labels.
        if (requestCode == 10001 && resultCode == 123) {
            tv_country.setText(data.getStringExtra("name"));
            tv_countrycode.setText(data.getStringExtra("code"));
        }
    }

    /**
     * Returns 0 when the context is null or the package cannot be found, since the exception is
     * swallowed; otherwise it returns the installed versionCode.
     */
    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        if (mContext != null) {
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionCode;
    }

    /**
     * Called only from a successful login. It sends one entry covering the time from when this
     * screen was created (sttime) until now, for the member in data. The result and any failure
     * are ignored.
     */
    public void buyer_log_post() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String endTime = formatter.format(curDate);
        Map<String, String> map = new HashMap<>();
        map.put("member_id", data.getMember_id());
        map.put("itemid", "");
        map.put("sttime", sttime);
        map.put("endtime", endTime);
        // Turns into, for example, "Android 12" for version code 12, or "Android 0" when the
        // lookup fails.
        map.put("ver", "Android " + getVersionCode(getBaseContext()));
        map.put("optype", "l");
        Api.getInstance().getApiService().buyer_log_post(map).enqueue(new Callback<EnqconAddBean>() {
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
        // Only clears the static reference if no newer LoginActivity has already replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
