/*
 * Tests the splash ad screen's four ways out: the countdown and the skip label both open the main
 * screen, back closes it without opening anything, and a tap on the ad image follows the route
 * stored in preferences. Each test launches a fresh screen. The route test writes the route keys
 * before each launch.
 */
package com.selrano.vnm.launch;

import android.app.Activity;
import android.content.Intent;

import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.*;
import com.selrano.vnm.util.SPUtil;

import org.junit.Test;

import static org.junit.Assert.*;

public class AdActivityTest extends AppTestBase {

    /**
     * Polls until the screen starts another one and returns that intent. The one-slot array lets
     * the lambda store the result, because a lambda can only capture effectively final locals.
     */
    private static Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    @Test
    public void countdownReachesMain() throws Exception {
        AdActivity ad = launch(AdActivity.class, intent(AdActivity.class));
        ad.findViewById(R.id.bg_ad).performClick(); // no route stored: the tap does nothing
        assertNull(nextStarted(ad));
        assertFalse(ad.isFinishing());
        long start = System.currentTimeMillis();
        assertEquals(MainActivity.class.getName(), started(ad).getComponent().getClassName());
        // The main screen must not open until more than three seconds after the measurement began.
        assertTrue(System.currentTimeMillis() - start > 3000);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skipReachesMain() {
        AdActivity ad = launch(AdActivity.class, intent(AdActivity.class));
        ad.findViewById(R.id.tv).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(ad).getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void backStopsCountdown() throws Exception {
        AdActivity ad = launch(AdActivity.class, intent(AdActivity.class));
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        // 4500 ms is well past the 3000 ms countdown, so a main-screen start still pending after
        // back would show up here.
        final long end = System.currentTimeMillis() + 4500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(nextStarted(ad));
    }

    @Test
    public void backgroundTapRoutesByType() {
        // Each row holds the route type, the route id, the screen it must open, the extra that
        // must carry the id, and the expected optype.
        Object[][] routes = {{"a", "7", GoodsListActivity.class, "activity_id", "ova"},
                {"n", "http://example.com/n.html", OsNewsDetailActivity.class, "url", "ovn"},
                {"g", "101", GoodsDetailActivity.class, "goods_id", "ovg"}};
        for (Object[] r : routes) {
            SPUtil.setString("route_type", (String) r[0]);
            SPUtil.setString("route_id", (String) r[1]);
            // Cleared first, so the check below shows that this tap itself wrote main.
            SPUtil.setString("ad_back", "");
            AdActivity ad = launch(AdActivity.class, intent(AdActivity.class));
            ad.findViewById(R.id.bg_ad).performClick();
            Intent next = nextStarted(ad);
            assertEquals(((Class<?>) r[2]).getName(), next.getComponent().getClassName());
            assertEquals(r[1], next.getStringExtra((String) r[3]));
            assertEquals(r[4], next.getStringExtra("optype"));
            assertEquals("main", SPUtil.getString("ad_back"));
            assertTrue(ad.isFinishing());
        }
    }
}
