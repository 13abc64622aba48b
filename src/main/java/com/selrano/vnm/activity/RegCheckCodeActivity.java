/*
 * Reads from the launching Intent whether the user registers by phone or by email, shows where the
 * code went, and lets the user resend the code or submit it with a new password. Resend calls
 * sendMsg or sendMail depending on type, and both only show toasts from the server reply. Next
 * checks that both fields are filled, then Reg checks the password length and posts the code to
 * checkCapcha. When the result reports success, the type, the password and the matching contact
 * value are forwarded to CertificationActivity. All network work uses Retrofit's enqueue, whose
 * callbacks run on the Android main thread, so toasts are shown directly from them.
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

/**
 * Second step of registration: checks the code sent to a phone number or email, then passes the
 * credentials on to CertificationActivity. The static instance lets other screens reach the most
 * recently created instance; it is cleared when that instance is destroyed.
 */
public class RegCheckCodeActivity extends AppCompatActivity {
    public static RegCheckCodeActivity instance = null;

    private CommonTitleBar ct_titlebar;
    private EditText et_code, et_password;
    private TextView tv_changenum, tv_sendnum, tv_resend, tv_next;
    /**
     * Filled from the Intent in initView, and type chooses the branch in every later step. Any
     * value other than "phone", including a missing extra, takes the email branch. Only one of
     * phone or email is set; the other keeps its empty default.
     */
    private String type = "", phone = "", email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonereg);
        instance = this;
        ct_titlebar = findViewById(R.id.ct_titlebar);
        tv_changenum = findViewById(R.id.tv_changenum);
        tv_resend = findViewById(R.id.tv_resend);
        tv_sendnum = findViewById(R.id.tv_sendnum);
        et_code = findViewById(R.id.et_code);
        tv_next = findViewById(R.id.tv_next);
        et_password = findViewById(R.id.et_password);
        // initView reads the views found above and the Intent, so it has to run after all the
        // findViewById calls.
        initView();
    }

    private void initView() {
        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Only the title bar's left button closes the screen.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent. equals is called on the literal,
        // so a null type does not throw and falls through to the email branch.
        type = intent.getStringExtra("type");
        if ("phone".equals(type)) {
            phone = intent.getStringExtra("phone");
            tv_sendnum.setText(String.format(Locale.ENGLISH, "输入我们发送到 %s 的验证码", phone));
            tv_changenum.setText("更改电话");
        } else {
            email = intent.getStringExtra("email");
            tv_sendnum.setText(String.format(Locale.ENGLISH, "输入我们发送到 %s 的验证码", email));
            tv_changenum.setText("更改邮箱");
        }

        tv_changenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the number only finishes this screen, which returns the user to
                // whichever screen launched it.
                finish();
            }
        });
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a fresh request to the same contact value that the first code
                // went to.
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
                // The fields are checked in order, code first, so only one prompt shows per tap.
                // Trimming means input made only of spaces counts as empty.
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    Toast.makeText(getBaseContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(et_password.getText().toString().trim())) {
                        Toast.makeText(getBaseContext(), "请输入登录密码", Toast.LENGTH_SHORT).show();
                    } else {
                        Reg();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to send the code again by SMS. The parameters match the ones
     * RegistrationActivity sends for the first request.
     */
    private void sendMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("membermobile", phone);
        map.put("type", "1");
        map.put("from", "buyer");
        map.put("client", "android");
        Api.getInstance().getApiService().sendMsg(map).enqueue(new Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                // A response with no body, such as an HTTP error, shows the failure toast.
                if (response.body() == null) {
                    Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                } else if (response.body().getStatusCode() == 200) {
                    // On status 200 the toast shows the result's error field, and other statuses
                    // show statusMsg. Appending "" turns a null value into the text "null" instead
                    // of throwing.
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
     * Works like sendMsg, except that it calls sendMail and sends the address under the
     * membermobile key. Toast handling is the same.
     */
    private void sendMail() {
        Map<String, String> map = new HashMap<>();
        map.put("membermobile", email);
        map.put("type", "1");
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

    /**
     * Validates the password locally, then posts the code. Navigation happens only inside the
     * callback, after the server has accepted the code.
     */
    private void Reg() {
        // The length counts the text as typed, spaces included. With the 6 to 20 range, 5
        // characters are rejected, 6 and 20 are accepted, and 21 is rejected.
        if (et_password.getText().length() < 6 || et_password.getText().length() > 20) {
            Toast.makeText(getBaseContext(), "密码为6-20个字符、字母、数字或标点符号", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            // The server takes either kind of contact under the phone key.
            if ("phone".equals(type)) {
                map.put("phone", phone);
            } else {
                map.put("phone", email);
            }
            map.put("client", "android");
            map.put("log_type", "1");
            // The code is sent as typed, with any surrounding spaces.
            map.put("captcha", et_code.getText().toString());
            Api.getInstance().getApiService().checkCapcha(map).enqueue(new Callback<CheckCodeBean>() {
                @Override
                public void onResponse(Call<CheckCodeBean> call, Response<CheckCodeBean> response) {
                    // A response with no body shows the failure toast; when statusCode is not
                    // 200, nothing is shown and the user gets no feedback.
                    if (response.body() == null) {
                        Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatusCode() == 200) {
                        // Success needs both a 200 reply and issuc equal to the string "1". Any
                        // other issuc keeps the user on this screen and shows the server's
                        // message.
                        if ("1".equals(response.body().getResult().getIssuc())) {
                            Intent intent = new Intent(getBaseContext(), CertificationActivity.class);
                            intent.putExtra("type", type);
                            // The password is read again when the reply arrives, so any edit made
                            // while waiting is what gets forwarded.
                            intent.putExtra("password", et_password.getText().toString());
                            if ("phone".equals(type)) {
                                intent.putExtra("phone", phone);
                            } else {
                                intent.putExtra("email", email);
                            }
                            Toast.makeText(getApplicationContext(), response.body().getResult().getMsg().toString(), Toast.LENGTH_SHORT).show();
                            startActivity(intent);
                        } else {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points to this object, so destroying an
        // older instance does not wipe a newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }
}
