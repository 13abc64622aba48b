/*
 * Tests the factory tab inside MainActivity and FactoryDetailActivity against the test server. The
 * first test finds the FactoryFragment's view after switching tabs, pages its list and checks the
 * intent for the last factory. The second checks the media and goods rows, the contact dialog, the
 * goods-detail intent and the factory visit logs the server keeps for a signed-in member.
 */
package com.selrano.vnm.goods;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.FactoryDetailActivity;
import com.selrano.vnm.activity.GoodsDetailActivity;
import com.selrano.vnm.activity.MainActivity;
import com.selrano.vnm.activity.VideoActivity;
import com.selrano.vnm.fragment.FactoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The factory tab and a factory's page. */
public class FactoryTest extends AppTestBase {

    @Test
    public void factoryTabPagesAndOpensFactory() throws Exception {
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar_container)).selectTab(1);
        // The fragment appears only after the tab switch is processed, so its view is polled for
        // rather than read at once.
        waitUntil(() -> factoryTab(main) != null);
        View tab = factoryTab(main);
        final RecyclerView list = tab.findViewById(R.id.rv_factory);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Pulling up loads the next page; going from 10 to 12 rows means a second page of two.
        swipe(tab.findViewById(R.id.refreshLayout), false);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Row 11 is the last of the 12; its intent carries factory id 12.
        clickItem(list, 11);
        assertTrue(texts(list).contains("Ha Long Quartz"));
        Intent open = nextStarted(main);
        assertEquals(FactoryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("factory_id"));
        assertEquals("Ha Long Quartz", open.getStringExtra("factory_name"));
    }

    @Test
    public void factoryPageShowsVideosGoodsContactAndLogsVisit() throws Exception {
        String me = GoodsTest.newMember("fac");
        ActivityController<FactoryDetailActivity> c = Robolectric.buildActivity(FactoryDetailActivity.class,
                intent(FactoryDetailActivity.class).putExtra("factory_id", "1").putExtra("factory_name", "Hanoi Stone Works"));
        final FactoryDetailActivity page = c.setup().get();
        final RecyclerView media = page.findViewById(R.id.rv_imglist), goods = page.findViewById(R.id.rv_factorylist);
        waitUntil(() -> media.getChildCount() == 2 && goods.getChildCount() == 2);
        // Photo rows hide the play icon and open nothing; the video row shows it and opens
        // VideoActivity with the video URL resolved against the server's base.
        assertEquals(View.GONE, media.getChildAt(0).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.VISIBLE, media.getChildAt(1).findViewById(R.id.iv_play).getVisibility());
        media.getChildAt(0).performClick();
        assertNull(nextStarted(page));
        media.getChildAt(1).performClick();
        Intent video = nextStarted(page);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "ys_overseas/data/video/factory1.mp4", video.getStringExtra("videourl"));
        // Goods rows read as name and price pairs, in server order.
        assertEquals(Arrays.asList("Black granite slab", "$10-25", "Teak decking board", "$14-29"), texts(goods));

        page.findViewById(R.id.ll_Customerservice).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(texts(contact.getWindow().getDecorView()).containsAll(Arrays.asList("Hanoi Stone Works",
                "sales@hanoi.example.com", "fb.com/hanoi", "@hanoi", "hanoi.sales")));
        contact.findViewById(R.id.ll_background).performClick();
        waitUntil(() -> !contact.isShowing());

        goods.getChildAt(1).performClick();
        Intent detail = nextStarted(page);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The goods intent carries the factory as itemid with optype "fg", which marks the factory
        // page as where the goods was opened.
        assertEquals("113", detail.getStringExtra("goods_id"));
        assertEquals("1", detail.getStringExtra("itemid"));
        assertEquals("fg", detail.getStringExtra("optype"));
        // Opening the page logs one visit; destroying it logs a second, both on factory 1.
        waitUntil(() -> visits(me).size() == 1);
        c.pause().stop().destroy();
        waitUntil(() -> visits(me).size() == 2);
        for (Map<String, String> log : visits(me)) assertEquals("1", log.get("itemid"));
    }

    private static View factoryTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the fragment's view, or null while the factory fragment is not yet added.
            if (f instanceof FactoryFragment) return f.getView();
        }
        return null;
    }

    /** The server's view logs of the member on factories. */
    private static List<Map<String, String>> visits(String memberId) {
        List<Map<String, String>> out = new java.util.ArrayList<>();
        synchronized (server) {
            // Keeps only logs of this member with optype "f", so goods views logged by other tests
            // are skipped.
            for (Map<String, String> log : server.logs) if (memberId.equals(log.get("member_id")) && "f".equals(log.get("optype"))) out.add(log);
        }
        return out;
    }
}
