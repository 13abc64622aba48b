/*
 * Tests the my tab for a signed-in member: the profile text, the entry rows and the screens they
 * open, the avatar upload, binding a phone number with a code, and the certification form with its
 * fields, interests and images. Each test creates a fresh member through GoodsTest.newMember and
 * reads the email it leaves in preferences. After each action, it checks both the server's member
 * record and the app's preferences. Album picks are answered with a generated PNG.
 */
package com.selrano.vnm.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.BoundEmailActivity;
import com.selrano.vnm.activity.CertificationActivity;
import com.selrano.vnm.activity.CollecttionActivity;
import com.selrano.vnm.activity.InquiryActivity;
import com.selrano.vnm.activity.MainActivity;
import com.selrano.vnm.activity.RegBoundActivity;
import com.selrano.vnm.activity.SettingActivity;
import com.selrano.vnm.goods.GoodsTest;
import com.selrano.vnm.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTest extends AppTestBase {

    @Test
    public void myPageShowsProfileOpensEntriesAndUploadsAvatar() throws Exception {
        // newMember leaves the member's email in preferences, and the tests use it to look up the
        // member on the server.
        GoodsTest.newMember("mypage");
        final String email = SPUtil.getString("member_email");
        final MainActivity main = openMyPage(email);
        // A new member has no phone yet, so the phone row shows the unbound label.
        assertEquals("未绑定", ((TextView) main.findViewById(R.id.tv_phone)).getText().toString());

        // The two arrays are parallel: the row at each index must open the screen at the same
        // index.
        int[] entries = {R.id.ll_setting, R.id.ll_collection, R.id.ll_inquiry, R.id.tv_btrz};
        Class<?>[] opens = {SettingActivity.class, CollecttionActivity.class, InquiryActivity.class, CertificationActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(opens[i].getName(), nextStarted(main).getComponent().getClassName());
        }

        main.findViewById(R.id.iv_portrait).performClick();
        // The portrait tap opens a popup, and its album button starts the picker.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_openalbum).performClick();
        Intent pick = nextStarted(main);
        // Answers the picker with a small PNG, as an album would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("face.png"))));
        waitUntil(() -> server.member(email).has("member_headimage"));
        String head = server.member(email).get("member_headimage").getAsString();
        // The stored avatar name ends in .jpg even though a PNG was picked.
        assertTrue(head.endsWith(".jpg"));
        // Preferences update after the server record does, so they get their own wait.
        waitUntil(() -> head.equals(SPUtil.getString("member_headimage")));
    }

    @Test
    public void bindsPhoneWithCode() throws Exception {
        GoodsTest.newMember("bindme");
        final String email = SPUtil.getString("member_email");
        final MainActivity main = openMyPage(email);
        main.findViewById(R.id.ll_phone).performClick();
        final BoundEmailActivity bind = launch(BoundEmailActivity.class, nextStarted(main));
        ((EditText) bind.findViewById(R.id.et_phone)).setText("901001881");
        bind.findViewById(R.id.tv_change).performClick();
        // The full number is the shown country code followed by the typed digits, and both records
        // must store it in this form.
        final String phone = ((TextView) bind.findViewById(R.id.tv_countrycode)).getText() + "901001881";
        waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent next = nextStarted(bind);
        assertEquals(RegBoundActivity.class.getName(), next.getComponent().getClassName());
        RegBoundActivity code = launch(RegBoundActivity.class, next);
        ((EditText) code.findViewById(R.id.et_code)).setText(server.lastCode(phone, "4"));
        code.findViewById(R.id.tv_next).performClick();
        // The code screen finishes once binding succeeds, and only then are both records checked.
        waitUntil(code::isFinishing);
        assertEquals(phone, server.member(email).get("member_mobile").getAsString());
        assertEquals(phone, SPUtil.getString("member_mobile"));
    }

    @Test
    public void certificationEditShowsSavedFieldsAndSubmits() throws Exception {
        GoodsTest.newMember("certedit");
        final String email = SPUtil.getString("member_email");
        JsonObject saved = server.member(email);
        // These fields are set on the server record before the page opens, so the form must load
        // them.
        saved.addProperty("member_firstname", "Lan");
        saved.addProperty("member_lastname", "Pham");
        saved.addProperty("company_name", "Lan Stone");
        saved.addProperty("m_class", "Furniture");
        final MainActivity main = openMyPage(email);
        main.findViewById(R.id.tv_btrz).performClick();
        final CertificationActivity cert = launch(CertificationActivity.class, nextStarted(main));
        final EditText company = cert.findViewById(R.id.et_companyname);
        // The company field filling in signals that the saved fields have loaded.
        waitUntil(() -> "Lan Stone".equals(company.getText().toString()));
        assertEquals("Lan", ((EditText) cert.findViewById(R.id.et_firstname)).getText().toString());

        RecyclerView interests = cert.findViewById(R.id.rv_getinterestlist);
        // Selecting the first interest adds Natural stone to the saved Furniture class.
        clickItem(interests, 0);
        final RecyclerView images = cert.findViewById(R.id.tv_addimg);
        clickItem(images, 0);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_openalbum).performClick();
        Intent pick = nextStarted(cert);
        shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("card.png"))));
        // The image list starts at one item and grows to two once the picked image is added.
        waitUntil(() -> images.getAdapter().getItemCount() == 2);

        // An empty company name stops the submit with a toast and keeps the screen open.
        company.setText("");
        cert.findViewById(R.id.tv_ac).performClick();
        waitUntil(() -> "请填写公司名称".equals(ShadowToast.getTextOfLatestToast()));
        company.setText("Lan Stone Co");
        cert.findViewById(R.id.tv_ac).performClick();
        waitUntil(cert::isFinishing);
        assertEquals("Lan Stone Co", saved.get("company_name").getAsString());
        assertEquals("1", saved.get("member_state").getAsString());
        // The new interest is appended after the existing one, separated by a comma.
        assertEquals("Furniture,Natural stone", saved.get("m_class").getAsString());
        assertTrue(saved.get("member_image").getAsString().endsWith(".jpg"));
    }

    @Test
    public void certificationRefusesNonImage() throws Exception {
        final CertificationActivity cert = launch(CertificationActivity.class, intent(CertificationActivity.class));
        final RecyclerView images = cert.findViewById(R.id.tv_addimg);
        clickItem(images, 0);
        pickNonImage(cert);
        // A non-image pick leaves the list at its single starting item.
        assertEquals(1, images.getAdapter().getItemCount());
    }

    /** Opens the main screen on its my tab and waits for the signed-in member's profile. */
    private static MainActivity openMyPage(final String email) throws Exception {
        final MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar_container)).selectTab(2);
        waitUntil(() -> shows(main, email));
        return main;
    }

    /**
     * Writes a 32 by 32 ARGB bitmap as a PNG into the cache directory. PNG is lossless, so the
     * quality value of 100 has no effect.
     */
    private static File png(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
