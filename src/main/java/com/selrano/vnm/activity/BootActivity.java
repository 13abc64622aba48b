/*
 * Launch screen that runs three steps in order: storage and camera permissions, a one-time privacy
 * consent dialog, then AdActivity after half a second. The permission callback continues whatever
 * the user answered, so both branches meet in the same consent-or-go check. Accepting is
 * remembered under the "privateshow" preference, so later launches skip the dialog; declining just
 * closes the activity. Two clickable span types in the dialog text open the document page and the
 * privacy page in OsNewsDetailActivity.
 */
package com.selrano.vnm.activity;

import com.selrano.vnm.http.ApiService;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrano.vnm.R;
import com.selrano.vnm.util.SPUtil;

public class BootActivity extends AppCompatActivity {
    public static BootActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);
        // Static reference lets other screens reach this activity until it is destroyed.
        instance = this;
        //设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasCameraPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
        // All three must already be granted to skip the request; if any one is missing, all three
        // are asked for under request code 100.
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED && hasCameraPermission == PackageManager.PERMISSION_GRANTED) {

            if (!SPUtil.getBoolean("privateshow")) {
                show_private(this);
            } else {
                go();
            }


        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }


    }

    /**
     * Builds a non-cancellable dialog, so back or an outside tap cannot close it and only the two
     * buttons do. The layout is set after show() because AlertDialog installs its own content when
     * first shown, which would replace a view set earlier.
     */
    public void show_private(Context context) {

        final AlertDialog dialog = new AlertDialog.Builder(BootActivity.this, R.style.privateDialog).setCancelable(false).create();
        View rootView = View.inflate(context, R.layout.pop_privacy_dialog, null);
        dialog.show();
        dialog.setContentView(rootView);
        TextView tv_no = rootView.findViewById(R.id.tv_no);
        TextView tv_ok = rootView.findViewById(R.id.tv_ok);
        TextView tv_body = rootView.findViewById(R.id.tv_body);


        // Offsets 79-87, 88-96, 159-167 and 168-176 are character positions in the layout's body
        // text, forming two document/protocol pairs. They must stay inside the text and move with
        // any edit to that string, or setSpan throws or links the wrong words.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(tv_body.getText().toString());//创建一个用于设置span的字符串

        //设置clickableSpan属性
        spannableString.setSpan(new DocumentSpan(), 79, 87, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);//第一个参数为设置span的类，第二个参数为span开始的起点，第三个参数为span结束的起点，第四个参数为相关属性
        spannableString.setSpan(new ProtocolSpan(), 88, 96, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new DocumentSpan(), 159, 167, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ProtocolSpan(), 168, 176, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_body.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the clickable spans.
        tv_body.setMovementMethod(LinkMovementMethod.getInstance());
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saved before go() so the dialog is skipped on every later launch.
                SPUtil.setBoolean("privateshow", true);
                go();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining ends this activity without opening another screen.
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read: any answer to request 100 moves on to the consent check.
        if (requestCode == 100) {
            if (!SPUtil.getBoolean("privateshow")) {
                show_private(this);
            } else {
                go();
            }
        }

    }

    /**
     * Link style shared with ProtocolSpan: blue text with no underline. A tap opens ApiService.IP
     * + DOUCUMENT in OsNewsDetailActivity.
     */
    private class DocumentSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {//绘制属性
            ds.setColor(getResources().getColor(R.color.blue));//该span的颜色
            ds.setUnderlineText(false);//取消下划线
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getBaseContext(), OsNewsDetailActivity.class);
            intent.putExtra("url", ApiService.IP + ApiService.DOUCUMENT);
            startActivity(intent);
        }
    }

    /**
     * Same look as DocumentSpan; a tap opens the page built from ApiService.IP + PRIVATE_HTML.
     */
    private class ProtocolSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {//绘制属性
            ds.setColor(getResources().getColor(R.color.blue));//该span的颜色
            ds.setUnderlineText(false);//取消下划线
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getBaseContext(), OsNewsDetailActivity.class);
            intent.putExtra("url", ApiService.IP + ApiService.PRIVATE_HTML);
            startActivity(intent);
        }
    }

    /**
     * Waits 500 ms through a Handler on the calling (UI) thread, then opens AdActivity and
     * finishes so back from the advert does not return here.
     */
    private void go() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), AdActivity.class);
                startActivity(intent);
                finish();
            }
        }, 500);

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
