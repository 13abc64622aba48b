/*
 * Second step of a password reset: it shows where the verification code was sent, can resend it,
 * and submits the code together with a new password. The "type" extra chooses the channel. With
 * "phone", the "phone" extra is read and sendMsg is used; any other value reads "email" and uses
 * sendMail. rePassword then labels its request with type "1" or "2" to match. When the server
 * reports success, rePassword closes both this screen and ForgetPasswordActivity, reaching the
 * latter through its static instance.
 */
package com.selrano.vnm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Bean.CheckCodeBean;
import com.selrano.vnm.Bean.SendMsgBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RePasswordActivity extends AppCompatActivity {
    private CommonTitleBar ct_titlebar;
    private TextView tv_changenum, tv_resend, tv_sendnum;
    private EditText et_code;
    private TextView tv_next;
    private EditText et_password;
    private String type = "";
    private String phone = "";
    private String email = "";

    /**
     * Set to the current activity in onCreate and cleared when that activity is destroyed.
     */
    public static RePasswordActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repassword);
        instance = this;
        ct_titlebar = findViewById(R.id.ct_titlebar);
        tv_changenum = findViewById(R.id.tv_changenum);
        tv_resend = findViewById(R.id.tv_resend);
        tv_sendnum = findViewById(R.id.tv_sendnum);
        et_code = findViewById(R.id.et_code);
        tv_next = findViewById(R.id.tv_next);
        et_password = findViewById(R.id.et_password);
        initView();
    }

    private void initView() {
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                switch (action) {
                    case CommonTitleBar.ACTION_LEFT_BUTTON:
                        finish();
                        break;
                }
            }
        });

        Intent intent = getIntent();
        // type is null when the extra is missing; "phone".equals(null) is false, so that case
        // takes the email branch.
        type = intent.getStringExtra("type");
        if ("phone".equals(type)) {
            phone = intent.getStringExtra("phone");
            // The address is shown exactly as the extra holds it; if the extra is missing,
            // String.format prints "null" in its place.
            tv_sendnum.setText(String.format(Locale.ENGLISH, "输入我们发送到 %s 的验证码", phone));
            tv_changenum.setText("更改电话");
        } else {
            email = intent.getStringExtra("email");
            tv_sendnum.setText(String.format(Locale.ENGLISH, "输入我们发送到 %s 的验证码", email));
            tv_changenum.setText("更改邮箱");
        }

        // Only closes this screen; no code is sent or checked.
        tv_changenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same type test as the label above, so a resend always goes to the
                // address that is shown.
                if ("phone".equals(type)) {
                    sendMsg();
                } else {
                    sendMail();
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks trim the input, but rePassword measures and sends the raw text. For
                // example "  abcd  " passes here and counts as 8 characters there.
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    Toast.makeText(getBaseContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
                    Toast.makeText(getBaseContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
                } else {
                    rePassword();
                }
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendMsg() {
        // sendMsg and sendMail build the same map: the address goes under "membermobile" with type
        // "3", from "buyer" and client "android"; only the endpoint differs.
        Map<String, String> map = new HashMap<>();
        map.put("membermobile", phone);
        map.put("type", "3");
        map.put("from", "buyer");
        map.put("client", "android");
        Api.getInstance().getApiService().sendMsg(map).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                // With status 200 the toast shows result.getError(), otherwise statusMsg;
                // appending "" turns a null value into the text "null". An HTTP error has no body.
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatusCode() == 200) {
                    Toast.makeText(getBaseContext(), response.body().getResult().getError() + "", Toast.LENGTH_SHORT).show();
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

    private void sendMail() {
        Map<String, String> map = new HashMap<>();
        // The email address also goes under the "membermobile" key; only the sendMail endpoint
        // tells the server it is an email.
        map.put("membermobile", email);
        map.put("type", "3");
        map.put("from", "buyer");
        map.put("client", "android");
        Api.getInstance().getApiService().sendMail(map).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatusCode() == 200) {
                    Toast.makeText(getBaseContext(), response.body().getResult().getError() + "", Toast.LENGTH_SHORT).show();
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

    private void rePassword() {
        // Accepts 6 to 20 characters inclusive, counted on the untrimmed text: 5 and 21 are
        // rejected, while 6 and 20 pass.
        if (et_password.getText().length() < 6 || et_password.getText().length() > 20) {
            Toast.makeText(getBaseContext(), "密码为6-20个字符，字母、数字或标点符号", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        if ("phone".equals(type)) {
            map.put("phone", phone);
            map.put("type", "1");
        } else {
            // An email address is also sent under the "phone" key; the server can tell the two
            // channels apart only by type "1" or "2".
            map.put("phone", email);
            map.put("type", "2");
        }
        map.put("captcha", et_code.getText().toString());
        map.put("password", et_password.getText().toString());
        map.put("client", "android");

        Api.getInstance().getApiService().rePassword(map).enqueue(new Callback<CheckCodeBean>() {
            @Override
            public void onResponse(Call<CheckCodeBean> call, Response<CheckCodeBean> response) {
                // A response with no body shows the failure toast; any status other than 200
                // shows nothing, and the screen stays open.
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "The request failed", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatusCode() == 200) {
                    // issuc "1" means success: the message is shown, this screen finishes and
                    // ForgetPasswordActivity is closed if its instance is set. Any other value
                    // shows the message and keeps the screen open for another try.
                    if ("1".equals(response.body().getResult().getIssuc())) {
                        Toast.makeText(getApplicationContext(), response.body().getResult().getMsg().toString(), Toast.LENGTH_SHORT).show();
                        finish();
                        if (ForgetPasswordActivity.instance != null) {
                            ForgetPasswordActivity.instance.finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().getResult().getMsg().toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckCodeBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "The request failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
