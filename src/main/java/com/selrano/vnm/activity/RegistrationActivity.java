/*
 * First registration step: the user picks email or phone, enters the contact and taps next to have
 * the server send a verification code. tabFlag is written only by changeTab and decides which
 * field is read and whether sendEmail or sendMsg is called. On a 200 reply, each of those opens
 * RegCheckCodeActivity with the contact and a type of "email" or "phone". The country picker is
 * started for a result and fills the country name and the dial code that sendMsg later puts in
 * front of the number. Two more links open OsNewsDetailActivity on a server document or close the
 * screen.
 */
package com.selrano.vnm.activity;

import com.selrano.vnm.http.ApiService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Bean.SendMsgBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Uses the same pattern as RegCheckCodeActivity.instance: it is assigned in onCreate and
     * cleared in onDestroy only while it still refers to this object.
     */
    public static RegistrationActivity instance = null;

    private CommonTitleBar ct_titlebar;
    private LinearLayout ll_email, ll_phone, ll_phonetext, ll_country;
    private TextView tv_emailtext, tv_emailline, tv_phonetext, tv_phoneline, tv_registration, tv_next, tv_country, tv_use;
    private EditText et_email, et_phone;
    private TextView tv_countrycode;

    /**
     * Starts as true, so the email tab shows first. Only changeTab writes it, and the next button
     * reads it.
     */
    private boolean tabFlag = true;//true 邮箱 ，false 手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        instance = this;
        ct_titlebar = findViewById(R.id.ct_titlebar);
        ll_email = findViewById(R.id.ll_email);
        ll_phone = findViewById(R.id.ll_phone);
        tv_emailtext = findViewById(R.id.tv_emailtext);
        tv_emailline = findViewById(R.id.tv_emailline);
        tv_phonetext = findViewById(R.id.tv_phonetext);
        tv_phoneline = findViewById(R.id.tv_phoneline);
        tv_registration = findViewById(R.id.tv_registration);
        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        tv_next = findViewById(R.id.tv_next);
        ll_phonetext = findViewById(R.id.ll_phonetext);
        tv_country = findViewById(R.id.tv_country);
        tv_countrycode = findViewById(R.id.tv_countrycode);
        ll_country = findViewById(R.id.ll_country);
        tv_use = findViewById(R.id.tv_use);
        // changeTab runs before initView, so field visibility and tab colours already match
        // tabFlag before any listener can fire.
        changeTab(tabFlag);
        initView();
    }

    private void initView() {
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        tv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(),OsNewsDetailActivity.class);
                // The page URL is the server base address joined with the document path constant.
                intent.putExtra("url",ApiService.IP + ApiService.DOUCUMENT);
                startActivity(intent);
            }
        });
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
        tv_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabFlag) {//邮箱
                    // These checks do not trim, so input made only of spaces is not treated as
                    // empty and gets sent.
                    if (!TextUtils.isEmpty(et_email.getText().toString())) {
                        sendEmail();
                    } else {
                        Toast.makeText(getBaseContext(), "请输入电子邮箱", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                        sendMsg();
                    } else {
                        Toast.makeText(getBaseContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ll_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CountryListActivity.class);
                // 10000 is the request code that onActivityResult matches.
                startActivityForResult(intent, 10000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 with result code 123 updates the country. Cancelling the picker
        // returns another result code and leaves the previous name and code in place. The returned
        // Intent has to carry the name and code extras.
        if (requestCode == 10000 && resultCode == 123) {
            tv_country.setText(data.getStringExtra("name"));
            tv_countrycode.setText(data.getStringExtra("code"));
        }
    }

    /**
     * Switches tabs by recolouring the two labels and underlines and showing only the matching
     * input, then records the choice in tabFlag. Hidden fields keep their text, so switching back
     * shows what was typed before.
     */
    private void changeTab(boolean b) {
        if (b) {
            tv_emailtext.setTextColor(getResources().getColor(R.color.black));
            tv_emailline.setBackgroundColor(getResources().getColor(R.color.tv_gray));

            tv_phonetext.setTextColor(getResources().getColor(R.color.tv_gray));
            tv_phoneline.setBackgroundColor(getResources().getColor(R.color.tv_gray2));

            et_email.setVisibility(View.VISIBLE);
            // The whole phone row, country code included, is hidden while the email tab is active.
            ll_phonetext.setVisibility(View.GONE);

        } else {
            tv_emailtext.setTextColor(getResources().getColor(R.color.tv_gray));
            tv_emailline.setBackgroundColor(getResources().getColor(R.color.tv_gray2));

            tv_phonetext.setTextColor(getResources().getColor(R.color.black));
            tv_phoneline.setBackgroundColor(getResources().getColor(R.color.tv_gray));
            et_email.setVisibility(View.GONE);
            ll_phonetext.setVisibility(View.VISIBLE);
        }
        this.tabFlag = b;
    }

    /**
     * Requests an email code. The address goes under the membermobile key, the same key that
     * sendMsg uses for phone numbers.
     */
    private void sendEmail(){
        Map<String,String> map=new HashMap<>();
        final String email=et_email.getText().toString();
        map.put("membermobile",email);
        map.put("type","1");
        map.put("from","buyer");
        map.put("client","android");
        Api.getInstance().getApiService().sendMail(map).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                // The next screen opens only on status 200, with the email the code was sent to,
                // even if the field was edited while waiting. An HTTP error has no body.
                if (response.body()==null){
                    Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
                }else if (response.body().getStatusCode()==200){
                    Toast.makeText(getBaseContext(),response.body().getResult().getError()+"",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(getApplicationContext(),RegCheckCodeActivity.class);
                    intent.putExtra("email",email);
                    // The type extra makes RegCheckCodeActivity read the email extra and take its
                    // email branch for resending and registering.
                    intent.putExtra("type","email");
                    startActivity(intent);
                }else{
                    Toast.makeText(getBaseContext(),response.body().getStatusMsg()+"",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SendMsgBean> call, Throwable t) {
                Toast.makeText(getBaseContext(),"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void sendMsg() {
        Map<String, String> map = new HashMap<>();
        // The country code is put directly in front of the local number with no separator. For
        // example, a code "+84" and a number "912345678" give "+84912345678". The same joined
        // string is passed on in the Intent below.
        final String phone = tv_countrycode.getText().toString() + et_phone.getText().toString();
        map.put("membermobile", phone);
        map.put("type", "1");
        map.put("from", "buyer");
        map.put("client", "android");
        Api.getInstance().getApiService().sendMsg(map).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatusCode() == 200) {
                    Toast.makeText(getBaseContext(), response.body().getResult().getError() + "", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), RegCheckCodeActivity.class);
                    intent.putExtra("phone", phone);
                    // The "phone" type makes RegCheckCodeActivity read the phone extra, which
                    // already contains the country code.
                    intent.putExtra("type", "phone");
                    startActivity(intent);
                } else {
                    Toast.makeText(getBaseContext(), response.body().getStatusMsg() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SendMsgBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the reference if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
