/*
 * Tests the home tab against the test server: the content it renders, where its banners lead, the
 * in-app ad dialog, and the splash ad saved for the next start. It also checks how often the ad
 * dialog may appear under each load type, and how home loading copes with failing calls and stored
 * credentials. Helpers open the home and find ad dialogs and banner pagers. Tests that edit the
 * shared seed data restore the old value in a finally block, so later tests see it unchanged.
 */
package com.selrano.vnm.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.*;
import com.selrano.vnm.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;

public class HomeTest extends AppTestBase {

    /**
     * Opens the main screen and waits for the home heading. It then sleeps 300 ms and runs a wait
     * whose condition is already true, so late responses such as the ad dialog are handled before
     * callers count anything.
     */
    private static MainActivity home() throws Exception {
        final MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        waitUntil(() -> shows(main, "推荐商品"));
        Thread.sleep(300);
        waitUntil(() -> true);
        return main;
    }

    private static List<Dialog> adDialogs() {
        List<Dialog> out = new ArrayList<>();
        // Ad dialogs are the ones that contain the inside-ad image. Robolectric's shown-dialog
        // list keeps every dialog shown since the test began, so counts taken from it add up over
        // a test.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.iv_inside_ad) != null) out.add(d);
        return out;
    }

    private static ViewPager pager(MainActivity main, int banner) {
        // The banner view's first child is taken as its ViewPager.
        return (ViewPager) ((ViewGroup) main.findViewById(banner)).getChildAt(0);
    }

    @Test
    public void showsServerContent() throws Exception {
        MainActivity main = home();
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(
                Arrays.asList("Natural stone", "Textiles", "New arrivals", "Hot deals", "Clearance")));
        ViewPager entrance = main.findViewById(R.id.main_home_entrance_vp);
        // The entrance pager has a single page whose grid lists all five categories checked above.
        assertEquals(1, entrance.getAdapter().getCount());
        assertEquals(5, ((RecyclerView) entrance.getChildAt(0)).getAdapter().getItemCount());
        // The goods list is read under the server's lock while the server may still be answering
        // requests.
        synchronized (server) {
            for (JsonObject g : server.goods) {
                String name = g.get("goods_name_en").getAsString();
                // A product name is on screen exactly when its recommend flag is true. The name is
                // the failure message.
                assertEquals(name, g.get("recommend").getAsBoolean(), shows(main, name));
            }
        }
        // Tour 3 appears but Tour 4 does not, so the tour list stops after the third entry.
        assertTrue(shows(main, "Tour 3") && !shows(main, "Tour 4"));
        assertEquals(3, pager(main, R.id.bn_banner).getAdapter().getCount());
        assertEquals(3, pager(main, R.id.bn_excitingBanner).getAdapter().getCount());
        pager(main, R.id.bn_banner).getChildAt(0).performClick();
        Intent goods = nextStarted(main);
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("101", goods.getStringExtra("goods_id"));
        pager(main, R.id.bn_excitingBanner).getChildAt(0).performClick();
        Intent news = nextStarted(main);
        assertEquals(OsNewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("url").startsWith(server.baseUrl() + "ys_overseas/wap/tmpl/news.html?news_id="));
    }

    @Test
    public void inAppAdAndSplashAdLoaded() throws Exception {
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        // Waits for the inside ad dialog and for the stored splash image path to both be present.
        waitUntil(() -> adDialogs().size() == 1 && !SPUtil.getString("adout_path").isEmpty());
        // After one showing, the day counter reads 1 and the ad id is stored.
        assertEquals(1, SPUtil.getInt("AD_DateNum"));
        assertEquals("1", SPUtil.getString("ad_id"));
        Dialog ad = adDialogs().get(0);
        ad.findViewById(R.id.iv_inside_ad).performClick();
        Intent zone = nextStarted(main);
        assertEquals(GoodsListActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("1", zone.getStringExtra("activity_id"));
        assertEquals("iva", zone.getStringExtra("optype"));
        assertFalse(ad.isShowing());
        // the splash ad is downloaded for the next start, with its route
        assertTrue(new File(SPUtil.getString("adout_path")).exists());
        assertEquals("g", SPUtil.getString("route_type"));
        assertEquals("101", SPUtil.getString("route_id"));
    }

    @Test
    public void loadTypeCounters() throws Exception {
        // The seed object is edited in place, so each load type set below applies from the next
        // home load.
        JsonObject inad = seed().getAsJsonObject("ads").getAsJsonObject("inad");
        String type = inad.get("ad_loadtype").getAsString();
        try {
            home();
            home();
            // The counts add up over the test. Type d gives 1 after two opens, and an old stored
            // Date allows a second (2). Type t adds one per open (4). Type o, with its counter
            // removed, adds only one over three opens (5).
            assertEquals("d: once a day", 1, adDialogs().size());
            SPUtil.setString("Date", "2000-01-01");
            home();
            assertEquals("d: again on a new day", 2, adDialogs().size());
            inad.addProperty("ad_loadtype", "t");
            home();
            home();
            assertEquals("t: every time", 4, adDialogs().size());
            inad.addProperty("ad_loadtype", "o");
            // Without this removal, an earlier o showing counted in AD_showNum could keep the
            // dialog from appearing at all.
            SPUtil.remove("AD_showNum");
            home();
            home();
            home();
            assertEquals("o: only once", 5, adDialogs().size());
        } finally {
            inad.addProperty("ad_loadtype", type);
        }
    }

    /** A home refresh whose calls meet HTTP errors ends and keeps the member signed in; a pull loads it again. */
    @Test
    public void homeRefreshSurvivesServerErrors() throws Exception {
        signIn("lan@example.com", "lan12345");
        String id = SPUtil.getString("member_id");
        fault("login/index", 500);
        // The home opens while the login call fails with HTTP 500, and the stored member id must
        // survive.
        MainActivity main = openDuringError(MainActivity.class, intent(MainActivity.class), "os_index/index");
        assertEquals(id, SPUtil.getString("member_id"));
        // Null clears the fault, so the pull to refresh can load the home again.
        fault("login/index", null);
        swipe(main.findViewById(R.id.refreshLayout), true);
        waitUntil(() -> shows(main, "推荐商品"));
    }

    @Test
    public void silentReLoginOfRememberedMember() throws Exception {
        signIn("lan@example.com", "lan12345");
        String id = SPUtil.getString("member_id");
        // A stale username lets the test see the silent re-login replace it with the server's
        // value.
        SPUtil.setString("username", "stale");
        home();
        waitUntil(() -> !"stale".equals(SPUtil.getString("username")));
        synchronized (server) {
            assertEquals(server.member("lan@example.com").get("username").getAsString(), SPUtil.getString("username"));
        }
        assertEquals(id, SPUtil.getString("member_id"));
        // a stored password the server refuses signs the member out
        SPUtil.setString("password", "changed-elsewhere");
        home();
        waitUntil(() -> "".equals(SPUtil.getString("member_id")));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtil.getString("key"));
    }
}
