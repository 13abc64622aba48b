/*
 * Runs the settings screen under Robolectric against the test server. The first test goes through
 * the version label, the two web-page links, the switch, cache clearing, a password change and
 * logout, in that order, all on one activity and one new member. The second test checks that the
 * switch state survives a fresh launch. The password steps use "pwset123" as the correct old
 * password, so the last change only passes if the member made at the start has that password.
 */
package com.selrano.vnm.my;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.EditPassWordActivity;
import com.selrano.vnm.activity.OsNewsDetailActivity;
import com.selrano.vnm.activity.SettingActivity;
import com.selrano.vnm.http.ApiService;
import com.selrano.vnm.goods.GoodsTest;
import com.selrano.vnm.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsPagesPasswordSwitchCacheVersionAndLogout() throws Exception {
        // The returned member id is used at the end to look up the server's stored record and
        // confirm the new password reached the server.
        String me = GoodsTest.newMember("set");
        SettingActivity settings = launch(SettingActivity.class, intent(SettingActivity.class));
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.ll_ys).performClick();
        // nextStarted takes the intents in the order the clicks started them, so each link is
        // checked against its own click.
        Intent page = nextStarted(settings);
        assertEquals(OsNewsDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiService.IP + ApiService.PRIVATE_HTML, page.getStringExtra("url"));
        settings.findViewById(R.id.ll_sy).performClick();
        assertEquals(ApiService.IP + ApiService.DOUCUMENT, nextStarted(settings).getStringExtra("url"));

        settings.findViewById(R.id.iv_switch).performClick();
        // The default of true means this assertion fails if the click never wrote the key, not
        // only if it wrote true.
        assertFalse(SPUtil.getBoolean("isswitch", true));

        File cached = new File(app().getCacheDir(), "old.bin");
        // Puts a 4096-byte file in the cache directory so the clean action has something to
        // delete.
        new FileOutputStream(cached).write(new byte[4096]);
        settings.findViewById(R.id.ll_clean).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.ll_editpassword).performClick();
        final EditPassWordActivity edit = launch(EditPassWordActivity.class, nextStarted(settings));
        // The mismatched confirmation is rejected with a toast.
        type(edit, "pwset123", "newset123", "other123");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(edit, "wrong123", "newset123", "newset123");
        // A wrong old password is only caught by the server, so the test polls until the server's
        // message shows as a toast instead of checking at once.
        waitUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(edit, "pwset123", "newset123", "newset123");
        // A successful change finishes the edit screen; after that, both the server record and the
        // local preference must hold the new password.
        waitUntil(edit::isFinishing);
        assertEquals("newset123", member(me).get("password").getAsString());
        assertEquals("newset123", SPUtil.getString("password"));

        settings.findViewById(R.id.tv_logout).performClick();
        assertTrue(settings.isFinishing());
        // Logout leaves an empty member_id, which is not the same as a missing one.
        assertEquals("", SPUtil.getString("member_id"));
    }

    @Test
    public void switchShowsStoredValueWhenReopened() {
        // The click on the first instance stores the switch as off; the second, fresh instance
        // must draw the off icon from that stored value.
        launch(SettingActivity.class, intent(SettingActivity.class)).findViewById(R.id.iv_switch).performClick();
        ImageView icon = launch(SettingActivity.class, intent(SettingActivity.class)).findViewById(R.id.iv_switch);
        assertEquals(R.mipmap.ic_switch_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Fills old, new and confirmation in that order, then presses confirm, so each call makes
     * exactly one attempt.
     */
    private static void type(EditPassWordActivity edit, String old, String fresh, String again) {
        ((EditText) edit.findViewById(R.id.et_oldpassword)).setText(old);
        ((EditText) edit.findViewById(R.id.et_newpassword)).setText(fresh);
        ((EditText) edit.findViewById(R.id.et_newpassword2)).setText(again);
        edit.findViewById(R.id.tv_confirm).performClick();
    }

    private static JsonObject member(String id) {
        // A linear search by member_id; it returns null when no member matches, and the caller
        // would then throw.
        for (JsonObject m : server.members) if (id.equals(m.get("member_id").getAsString())) return m;
        return null;
    }
}
