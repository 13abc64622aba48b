/*
 * Lets a user ask for a password-reset code by email or by phone, chosen with two tabs on one
 * screen. changeTab styles the tabs and shows one input, and the tabFlag field it sets decides
 * which field the next button checks and which request it sends. A country picker, opened from the
 * phone tab, returns a name and dialing code through onActivityResult. When the server's body
 * reports status 200, the screen opens RePasswordActivity with the destination and its kind.
 */
package com.selrano.vnm.activity;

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

/**
 * 重置密码
 */

public class ForgetPasswordActivity extends AppCompatActivity {
    private CommonTitleBar ct_titlebar;

    /**
     * Labels and underlines of the two tabs; changeTab recolors these so the active tab shows
     * black text.
     */
    private TextView tv_emailtext;
    private TextView tv_emailline;
    private TextView tv_phonetext;
    private TextView tv_phoneline;
    /**
     * Only one of et_email and ll_phonetext is visible at a time, chosen by changeTab.
     */
    private EditText et_email;
    private LinearLayout ll_phonetext;
    private TextView tv_next;
    private LinearLayout ll_country;
    private TextView tv_countrycode;
    private TextView tv_country;
    private EditText et_phone;
    private LinearLayout ll_email;
    private LinearLayout ll_phone;

    /**
     * True means the email tab is active. Only changeTab writes it, and the next button reads it
     * to pick the field to check and the request to send.
     */
    private boolean tabFlag = true;

    /**
     * Null before the first onCreate and again after the instance it points to is destroyed.
     */
    public static ForgetPasswordActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frogetpassword);

        ct_titlebar = findViewById(R.id.ct_titlebar);
        tv_emailtext = findViewById(R.id.tv_emailtext);
        tv_emailline = findViewById(R.id.tv_emailline);
        tv_phonetext = findViewById(R.id.tv_phonetext);
        tv_phoneline = findViewById(R.id.tv_phoneline);
        et_email = findViewById(R.id.et_email);
        ll_phonetext = findViewById(R.id.ll_phonetext);
        tv_next = findViewById(R.id.tv_next);
        ll_country = findViewById(R.id.ll_country);
        tv_countrycode = findViewById(R.id.tv_countrycode);
        tv_country = findViewById(R.id.tv_country);
        et_phone = findViewById(R.id.et_phone);
        ll_email = findViewById(R.id.ll_email);
        ll_phone = findViewById(R.id.ll_phone);

        // Keeps a static reference to the most recently created instance of this screen, until
        // it is destroyed.
        instance =ForgetPasswordActivity.this;
        // Listeners are attached first; changeTab then applies the starting email-tab colors and
        // visibility, because tabFlag begins true.
        initView();
        changeTab(tabFlag);
    }

    private void initView() {
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                switch (action) {
                    // left (back) button of the title bar
                    case CommonTitleBar.ACTION_LEFT_BUTTON:
                        finish();
                        break;
                }
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is only for an empty string, so input of spaces alone is still sent.
                if (tabFlag) {
                    if (!TextUtils.isEmpty(et_email.getText().toString())) {
                        sendEmail();
                    } else {
                        Toast.makeText(getBaseContext(), "请输入电子邮箱地址", Toast.LENGTH_SHORT).show();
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
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), CountryListActivity.class);
                // The request code 10001 must match the check in onActivityResult, or the picked
                // country is ignored.
                startActivityForResult(intent, 10001);
            }
        });

        ll_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(true);
            }
        });

        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a picker closed with any other result code, such as by pressing
        // back, leaves the country labels unchanged.
        if (requestCode == 10001 && resultCode == 123) {
            tv_country.setText(data.getStringExtra("name"));
            tv_countrycode.setText(data.getStringExtra("code"));
        }
    }

    /**
     * Switching tabs does not clear either field, so text typed under the hidden tab is kept and
     * reused if the user switches back.
     */
    private void changeTab(boolean flag) {
        if (flag) {
            tv_emailtext.setTextColor(getResources().getColor(R.color.black));
            tv_emailline.setBackgroundColor(getResources().getColor(R.color.tv_gray));
            tv_phonetext.setTextColor(getResources().getColor(R.color.tv_gray));
            tv_phoneline.setBackgroundColor(getResources().getColor(R.color.tv_gray2));
            et_email.setVisibility(View.VISIBLE);
            ll_phonetext.setVisibility(View.GONE);
        } else {
            tv_emailtext.setTextColor(getResources().getColor(R.color.tv_gray));
            tv_emailline.setBackgroundColor(getResources().getColor(R.color.tv_gray2));
            tv_phonetext.setTextColor(getResources().getColor(R.color.black));
            tv_phoneline.setBackgroundColor(getResources().getColor(R.color.tv_gray));
            et_email.setVisibility(View.GONE);
            ll_phonetext.setVisibility(View.VISIBLE);
        }
        // Set after the styling, so tabFlag always matches the tab that is shown.
        tabFlag = flag;
    }

    /**
     * Sends the address under the key "membermobile", the same key sendMsg uses for the phone; the
     * two requests differ by the API method called.
     */
    private void sendEmail() {
        Map<String, String> parameters = new HashMap<>();
        final String email = et_email.getText().toString();
        parameters.put("membermobile", email);
        parameters.put("type", "3");
        parameters.put("from", "buyer");
        parameters.put("client", "android");

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the toasts and startActivity below may touch the UI.
        Api.getInstance().getApiService().sendMail(parameters).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                // Success is judged by the status code inside the response body, not by the HTTP
                // status alone; an HTTP error has no body and counts as a failed request.
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatusCode() == 200) {
                    // On success the toast shows the result's error text; the + "" turns a null
                    // value into the text "null" instead of failing.
                    Toast.makeText(getBaseContext(), response.body().getResult().getError() + "", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getApplicationContext(), RePasswordActivity.class);
                    // The extra "type" tells RePasswordActivity which key to read: "email" here,
                    // "phone" in sendMsg. The address is the one the mail went to, even if the
                    // field was edited while the request ran.
                    intent.putExtra("email", email);
                    intent.putExtra("type", "email");
                    startActivity(intent);

                } else {
                    // Any non-200 status in the body shows the server's status message and stays
                    // on this screen.
                    Toast.makeText(getBaseContext(), response.body().getStatusMsg() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SendMsgBean> call, Throwable t) {
                // Called when no response arrived at all, for example on a network error.
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as sendEmail, but the destination is the joined country code and number, and the
     * request goes to the sendMsg endpoint.
     */
    private void sendMsg() {
        Map<String, String> parameters = new HashMap<>();
        // The country code text and the typed number are joined with no separator. For example,
        // "84" and "912345678" become "84912345678". The same joined value is passed to
        // RePasswordActivity below.
        final String phone = tv_countrycode.getText().toString() + et_phone.getText().toString();
        parameters.put("membermobile", phone);
        parameters.put("type", "3");
        parameters.put("from", "buyer");
        parameters.put("client", "android");

        Api.getInstance().getApiService().sendMsg(parameters).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                // The same three outcomes as in sendEmail: no body, status 200 in the body, or any
                // other status.
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatusCode() == 200) {
                    Toast.makeText(getBaseContext(), response.body().getResult().getError() + "", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getApplicationContext(), RePasswordActivity.class);
                    // The key "phone" must match the "type" value "phone" on the next line for
                    // RePasswordActivity to find the number.
                    intent.putExtra("phone", phone);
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
        // Clears the static reference only if it still points to this object, so destroying an
        // older screen does not clear the reference to a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
