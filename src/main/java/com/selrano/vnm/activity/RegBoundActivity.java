/*
 * Confirms, with a verification code, that a phone number or email address is bound to the
 * logged-in member. The "type" ("phone" or "email") and "num" (the address) extras come from the
 * intent and fall back to "" when missing. The screen shows num, can resend a code through sendMsg
 * or sendMail, and Reg submits num, the code and member_id to bind_info. On success it closes
 * BoundEmailActivity through its static instance, saves num under "member_mobile" or
 * "member_email" in SPUtil and finishes.
 */
package com.selrano.vnm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Bean.CheckCodeBean;
import com.selrano.vnm.Bean.SendMsgBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegBoundActivity extends AppCompatActivity {

    private CommonTitleBar ct_titlebar;
    private TextView tv_sendnum;
    private TextView tv_changenum;
    private TextView tv_resend;
    private TextView tv_next;
    /**
     * Only getText is read from this field, so the TextView type is enough even though it takes
     * the typed code.
     */
    private TextView et_code;
    private String type = "";
    private String num = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regbound);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        tv_sendnum = findViewById(R.id.tv_sendnum);
        tv_changenum = findViewById(R.id.tv_changenum);
        tv_resend = findViewById(R.id.tv_resend);
        tv_next = findViewById(R.id.tv_next);
        et_code = findViewById(R.id.et_code);

        type = getIntent().getStringExtra("type");
        num = getIntent().getStringExtra("num");
        // Replacing null with "" keeps the comparisons below and the values sent and stored
        // non-null.
        if (type == null) {
            type = "";
        }

        if (num == null) {
            num = "";
        }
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


        // Both branches show the same prompt built from num; only the change-link label differs.
        // Any type other than "phone", including "", gets the email label.
        if ("phone".equals(type)) {
            tv_sendnum.setText(String.format(Locale.ENGLISH, "输入我们发送到 %s 的验证码", num));
            tv_changenum.setText("更改电话");
        } else {
            tv_sendnum.setText(String.format(Locale.ENGLISH, "输入我们发送到 %s 的验证码", num));
            tv_changenum.setText("更改邮箱");
        }

        tv_changenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the label above, resending requires exactly "email" or "phone"; with any
                // other type, such as "" from a missing extra, the click does nothing.
                if ("email".equals(type)) {
                    sendMail();
                } else if ("phone".equals(type)) {
                    sendMsg();
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is refused; there is no trim, so a code of spaces is
                // still submitted.
                if (!"".equals(et_code.getText().toString())) {
                    Reg();
                } else {
                    Toast.makeText(getBaseContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 发送短信验证码
     */
    private void sendMsg() {
        // sendMsg and sendMail build the same map, with num under "membermobile" and type "4";
        // only the endpoint differs.
        Map<String, String> map = new HashMap<>();
        map.put("membermobile", num);
        map.put("type", "4");
        map.put("from", "buyer");
        map.put("client", "android");
        Api.getInstance().getApiService().sendMsg(map).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                // With status 200 the toast shows result.getError(), otherwise statusMsg;
                // appending "" shows a null value as "null". An HTTP error has no body.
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


    /**
     * 发送邮箱验证码
     */
    private void sendMail() {
        Map<String, String> map = new HashMap<>();
        map.put("membermobile", num);
        map.put("type", "4");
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

    private void Reg() {
        Map<String, String> map = new HashMap<>();
        map.put("bind_info", num);
        map.put("client", "android");
        map.put("captcha", et_code.getText().toString());
        // bind_type is "1" for phone and "2" for email; for any other type the key is left out of
        // the request.
        if ("phone".equals(type)) {
            map.put("bind_type", "1");
        } else if ("email".equals(type)) {
            map.put("bind_type", "2");
        }
        // A member_id missing from SPUtil is sent as "".
        map.put("member_id", SPUtil.getString("member_id") == null ? "" : SPUtil.getString("member_id"));
        Api.getInstance().getApiService().bind_info(map).enqueue(new Callback<CheckCodeBean>() {
            @Override
            public void onResponse(Call<CheckCodeBean> call, Response<CheckCodeBean> response) {
                // A null body or a status other than 200 is skipped with no message.
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    if ("1".equals(response.body().getResult().getIssuc())) {
                        // BoundEmailActivity is closed before the stored contact is updated and
                        // this screen finishes.
                        if (BoundEmailActivity.instance != null) {
                            BoundEmailActivity.instance.finish();
                        }
                        if ("phone".equals(type)) {
                            // The local copy is changed only after the server confirms with issuc
                            // "1", so it holds the value that was actually bound; when type is
                            // neither value, nothing is stored.
                            SPUtil.setString("member_mobile", num);
                        } else if ("email".equals(type)) {
                            SPUtil.setString("member_email", num);
                        }
                        Toast.makeText(getApplicationContext(), response.body().getResult().getMsg().toString(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // When the bind fails, the server's message is shown and the screen stays
                        // open so the code can be entered again.
                        Toast.makeText(getApplicationContext(), response.body().getResult().getMsg().toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckCodeBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
