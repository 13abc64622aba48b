/*
 * Changes the member's password. The confirm button runs check on the three fields and, only if it
 * passes, sends the old and new passwords with the stored member id. On status 200 the server's
 * message is shown, the new password is saved to local preferences and the screen closes. A
 * non-200 body shows the server's status message and leaves the screen open.
 */
package com.selrano.vnm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.Bean.EditpasswordBean;
import com.selrano.vnm.R;
import com.selrano.vnm.http.Api;
import com.selrano.vnm.util.SPUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPassWordActivity extends AppCompatActivity {
    private EditText et_oldpassword, et_newpassword, et_newpassword2;
    private TextView tv_confirm;
    private CommonTitleBar ct_titlebar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpassword);
        et_oldpassword = findViewById(R.id.et_oldpassword);
        et_newpassword = findViewById(R.id.et_newpassword);
        tv_confirm = findViewById(R.id.tv_confirm);
        et_newpassword2 = findViewById(R.id.et_newpassword2);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        initView();
    }

    private void initView() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check()==true){
                    change_pwd();
                }
            }
        });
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
    }
    /**
     * Checks in order and stops at the first problem, with one toast per case: old password empty,
     * new password empty, confirmation empty, then mismatch. It returns true only when all three
     * are non-empty and the two new entries are equal. A field holding only spaces counts as
     * filled.
     */
    private boolean check() {
        if ("".equals(et_oldpassword.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("".equals(et_newpassword.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if ("".equals(et_newpassword2.getText().toString())) {
            Toast.makeText(getBaseContext(), "请确认新棉", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!et_newpassword2.getText().toString().equals(et_newpassword.getText().toString())) {
            Toast.makeText(getBaseContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 修改密码
     */
    private void change_pwd()
    {
        Map<String,String> params =new HashMap<>();
        params.put("client","android");
        // Empty string when no member id is stored.
        params.put("member_id", SPUtil.getString("member_id") ==null ? "":SPUtil.getString("member_id"));
        params.put("old_pwd",et_oldpassword.getText().toString());
        // Sends the confirmation field; check has already made it equal to the new-password field.
        params.put("new_pwd",et_newpassword2.getText().toString());
        Api.getInstance().getApiService().change_pwd(params).enqueue(new Callback<EditpasswordBean>() {
            @Override
            public void onResponse(Call<EditpasswordBean> call, Response<EditpasswordBean> response) {
                if (response.body() != null && response.body().getStatusCode() == 200) {
                    Toast.makeText(getApplicationContext(), response.body().getResult().getMsg(), Toast.LENGTH_SHORT).show();
                    // Saves the new password locally so the stored value matches what was just
                    // accepted.
                    SPUtil.setString("password", et_newpassword.getText().toString());
                    finish();
                }else if (response.body() != null){
                    Toast.makeText(getApplicationContext(), response.body().getStatusMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EditpasswordBean> call, Throwable t) {
                // On network failure only a toast is shown; the fields keep their text, so the
                // user can press confirm again.
                Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
