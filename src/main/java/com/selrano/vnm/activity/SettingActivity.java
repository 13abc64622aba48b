/*
 * Settings screen with links to two server documents, password change, a persisted on/off switch,
 * cache clearing, the app version and logout. The switch value and the logged-in user's fields are
 * kept in SPUtil storage, and the cache is handled by CleanMessageUtil, so this screen only reads
 * and writes them. Logout overwrites the stored profile values and then closes the screen.
 */
package com.selrano.vnm.activity;

import com.selrano.vnm.http.ApiService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.selrano.vnm.R;
import com.selrano.vnm.util.CleanMessageUtil;
import com.selrano.vnm.util.SPUtil;

public class SettingActivity extends AppCompatActivity {

    private CommonTitleBar ct_titlebar;
    private TextView tv_logout, tv_version;
    private LinearLayout ll_clean, ll_editpassword, ll_sy, ll_ys;
    private ImageView iv_switch;
    /**
     * Mirrors the stored "isswitch" value. Each tap flips this field, the icon and the stored
     * value together, so they stay equal.
     */
    private boolean isswitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ct_titlebar = findViewById(R.id.ct_titlebar);
        tv_logout = findViewById(R.id.tv_logout);
        tv_version = findViewById(R.id.tv_version);
        ll_clean = findViewById(R.id.ll_clean);
        ll_editpassword = findViewById(R.id.ll_editpassword);
        iv_switch = findViewById(R.id.iv_switch);
        ll_ys = findViewById(R.id.ll_ys);
        ll_sy = findViewById(R.id.ll_sy);
        // The switch defaults to on when the value has never been saved; the icon shows the stored value.
        isswitch = SPUtil.getBoolean("isswitch",true);
        iv_switch.setImageResource(isswitch ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        initView();
    }

    private void initView() {

        ll_ys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(),OsNewsDetailActivity.class);
                // ll_ys and ll_sy open the same viewer on different server paths.
                intent.putExtra("url",ApiService.IP + ApiService.PRIVATE_HTML);
                startActivity(intent);
            }
        });

        ll_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(),OsNewsDetailActivity.class);
                intent.putExtra("url",ApiService.IP + ApiService.DOUCUMENT);
                startActivity(intent);
            }
        });
        ll_editpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EditPassWordActivity.class);
                startActivity(intent);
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

        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logout();
            }
        });

        ll_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });

        // The version text is read once, when the listeners are set up.
        tv_version.setText(getVersion());

        iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isswitch){
                    iv_switch.setImageResource(R.mipmap.ic_switch_off);
                    isswitch=false;
                    SPUtil.setBoolean("isswitch",false);
                }else{
                    isswitch=true;
                    iv_switch.setImageResource(R.mipmap.ic_switch_on);
                    SPUtil.setBoolean("isswitch",true);
                }
            }
        });

    }

    /**
     * Ends the session by overwriting each stored profile and login key with an empty string
     * rather than removing it. The screen closes only after every value has been written.
     */
    private void Logout() {
        SPUtil.setString("member_id", "");
        SPUtil.setString("username", "");
        SPUtil.setString("member_mobile", "");
        SPUtil.setString("member_email", "");
        SPUtil.setString("avator", "");
        SPUtil.setString("company_name", "");
        SPUtil.setString("company_address", "");
        SPUtil.setString("buyer_role", "");
        SPUtil.setString("isapproval", "");
        SPUtil.setString("sex", "");
        SPUtil.setString("member_goodsclass", "");
        // member_state is the one key set to "0" rather than to empty.
        SPUtil.setString("member_state", "0");
        SPUtil.setString("key", "");
        SPUtil.setString("password","");
        SPUtil.setString("member_firstname","");
        SPUtil.setString("member_lastname","");
        SPUtil.setString("member_nickname","");
        SPUtil.setString("member_headimage","");
        finish();
    }

    /**
     * Reads versionName from the package manager. If the lookup throws, the literal text "null" is
     * returned and shown in the version field.
     */
    private String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        }
    }

    /**
     * Clears the cache, then reads the total size back. The success toast appears only when that
     * size text equals "0K", so nothing is shown if some cache remains or the size is formatted
     * differently. Any exception is only printed.
     */
    private void clean() {
        CleanMessageUtil.clearAllCache(getApplicationContext());
        try {
            if ("0K".equals(CleanMessageUtil.getTotalCacheSize(getApplicationContext()))) {
                Toast.makeText(getApplicationContext(), "缓存清除成功", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
