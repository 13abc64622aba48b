/*
 * Binds a phone number or email address to the account. The "type" extra picks which input is
 * shown, and "isbound" and "num" set the heading and the button label. The button checks the field
 * is not empty and asks the server for a code through sendMsg or sendMail. On status 200 it opens
 * RegBoundActivity with the type and the full number or address. Phone numbers carry the dialing
 * code chosen in CountryListActivity, which comes back through onActivityResult.
 */
package com.selrano.vnm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import retrofit2.Response;

public class BoundEmailActivity extends AppCompatActivity {
    public static BoundEmailActivity instance;

    private CommonTitleBar ct_titlebar;
    private TextView tv_top;
    private EditText et_email;
    private EditText et_phone;
    private TextView tv_change;
    private LinearLayout ll_phonetext;
    private String type = "";
    private String num = "";
    private String isbound = "";
    private TextView tv_country;
    private TextView tv_countrycode;
    private LinearLayout ll_country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boundemail);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        tv_top = findViewById(R.id.tv_top);
        tv_change = findViewById(R.id.tv_change);
        et_email = findViewById(R.id.et_email);
        ll_phonetext = findViewById(R.id.ll_phonetext);
        et_phone = findViewById(R.id.et_phone);
        tv_country = findViewById(R.id.tv_country);
        tv_countrycode = findViewById(R.id.tv_countrycode);
        ll_country = findViewById(R.id.ll_country);

        // Static reference lets other screens reach this activity until it is destroyed.
        instance = this;
        // Null extras become empty strings, so the equals checks and the heading text never meet
        // null.
        type = getIntent().getStringExtra("type");
        isbound = getIntent().getStringExtra("isbound");
        num = getIntent().getStringExtra("num");
        if (num == null) {
            num = "";
        }
        if (type == null) {
            type = "";
        }
        if (isbound == null) {
            isbound = "";
        }
        initView();
    }

    private void initView() {
        ll_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CountryListActivity.class);
                startActivityForResult(intent, 10000);
            }
        });
        // Any type other than "phone" shows the email field, but the button acts only on "email"
        // or "phone"; other values send nothing.
        if ("phone".equals(type)) {
            ll_phonetext.setVisibility(View.VISIBLE);
            et_email.setVisibility(View.GONE);
        } else {
            ll_phonetext.setVisibility(View.GONE);
            et_email.setVisibility(View.VISIBLE);
        }

        ct_titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // 2: left button of the title bar
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        // isbound "0" hides the heading and relabels the button, and "1" shows the bound value
        // from num. Any other value keeps the layout defaults.
        if ("0".equals(isbound)) {
            tv_top.setVisibility(View.GONE);
            tv_change.setText("绑定");
        } else if ("1".equals(isbound)) {
            tv_top.setVisibility(View.VISIBLE);
            tv_top.setText("您已经绑定 " + num);
        }
        tv_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if ("email".equals(type)) {
                    if ("".equals(et_email.getText().toString())) {
                        Toast.makeText(getBaseContext(), "输入框不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        sendMail();
                    }
                } else if ("phone".equals(type)) {
                    if ("".equals(et_phone.getText().toString())) {
                        Toast.makeText(getBaseContext(), "输入框不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        sendMsg();

                    }
                }
            }

        });

    }

    /**
     * membermobile is the dialing code text joined to the typed number: code "+1" and input
     * "5550100" give "+15550100". The same string is passed on to RegBoundActivity.
     */
    private void sendMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("membermobile", tv_countrycode.getText().toString() + et_phone.getText().toString());
        map.put("type", "4");
        map.put("from", "buyer");
        map.put("client", "android");
        Api.getInstance().getApiService().sendMsg(map).enqueue(new retrofit2.Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                // Success needs a parsed body with statusCode 200, and the toast then shows the
                // result's error field. Otherwise it shows the server's statusMsg, or the HTTP
                // reason when there is no body.
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    Toast.makeText(getBaseContext(), "" + response.body().getResult().getError(), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getBaseContext(), RegBoundActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("num", tv_countrycode.getText().toString() + et_phone.getText().toString());
                    startActivity(intent);

                } else {
                    Toast.makeText(getBaseContext(), "" + (response.body() != null ? response.body().getStatusMsg() : response.message()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SendMsgBean> call, Throwable t) {
                // Runs on network or conversion failures; non-200 statuses arrive in onResponse
                // instead.
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendMail() {
        Map<String, String> map = new HashMap<>();
        // The email address goes under the same membermobile key and request type 4 used for phone
        // numbers.
        map.put("membermobile", et_email.getText().toString());
        map.put("type", "4");
        map.put("from", "buyer");
        map.put("client", "android");
        Api.getInstance().getApiService().sendMail(map).enqueue(new retrofit2.Callback<SendMsgBean>() {
            @Override
            public void onResponse(Call<SendMsgBean> call, Response<SendMsgBean> response) {
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    Toast.makeText(getBaseContext(), "" + response.body().getResult().getError(), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getBaseContext(), RegBoundActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("num", et_email.getText().toString());
                    startActivity(intent);

                } else {
                    Toast.makeText(getBaseContext(), "" + (response.body() != null ? response.body().getStatusMsg() : response.message()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SendMsgBean> call, Throwable t) {
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 123 from the country picker is applied; any other result, such as
        // backing out, leaves the current country and code unchanged.
        if (requestCode == 10000) {
            if (resultCode == 123) {
                tv_country.setText(data.getStringExtra("name"));
                tv_countrycode.setText(data.getStringExtra("code"));
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear the static reference only if it still points here, so an older instance being
        // destroyed cannot wipe a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
