/*
 * Tests a zone's goods list, the goods detail page, the photo viewer, and the paging, price and
 * favourite rules against the test server. Each test opens screens with intents made by zone() or
 * detail(), then waits on list counts, texts or view states. Several tests change the server's
 * members, messages, favourites or goods under its lock. A test that adds goods removes them again
 * in a finally block, so the seeded set the other tests count on is back afterwards. newMember is
 * public and also used by FactoryTest to get a signed-in member whose server logs can be told
 * apart.
 */
package com.selrano.vnm.goods;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.BigPhotoActivity;
import com.selrano.vnm.activity.GoodsDetailActivity;
import com.selrano.vnm.activity.GoodsListActivity;
import com.selrano.vnm.activity.IMActivity;
import com.selrano.vnm.activity.InquryActivity;
import com.selrano.vnm.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A zone's goods, goods detail, photo viewer; then paging, price and favourite rules. */
public class GoodsTest extends AppTestBase {
    /**
     * Image path under the server base; photo URLs are built from it and a file name such as
     * g102_1.png.
     */
    private static final String IMG = "ys_overseas/data/img/";

    @Test
    public void zoneListLoadsMoreRefreshesAndOpensGoods() throws Exception {
        final GoodsListActivity zone = launch(GoodsListActivity.class, zone("1", "Natural stone"));
        assertTrue(shows(zone, "Natural stone"));
        final RecyclerView list = zone.findViewById(R.id.rv_goodslist);
        View refresh = zone.findViewById(R.id.refreshLayout);
        // The first page holds 10 goods.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && texts(list).contains("Black granite slab"));
        swipe(refresh, false);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Row 11 is the last of 12 after one load-more; its goods id is 112.
        clickItem(list, 11);
        assertTrue(texts(list).contains("Marble vanity top"));
        Intent open = nextStarted(zone);
        assertEquals(GoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        // Goods opened from a zone list carry the zone id as itemid and optype "ag"; from a
        // factory page it is "fg".
        assertEquals(Arrays.asList("112", "1", "ag"), Arrays.asList(open.getStringExtra("goods_id"),
                open.getStringExtra("itemid"), open.getStringExtra("optype")));
        // Pulling down reloads from the first page, so 12 rows drop back to 10.
        swipe(refresh, true);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void zoneListPullsAgainAfterServerError() throws Exception {
        // The zone opens while its list endpoint fails; a pull-down refresh afterwards must still
        // fill the first page.
        GoodsListActivity zone = openDuringError(GoodsListActivity.class, zone("1", "Natural stone"), "os_index/getOsActivity_list");
        final RecyclerView list = zone.findViewById(R.id.rv_goodslist);
        swipe(zone.findViewById(R.id.refreshLayout), true);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    /** The contact sheet of a goods page and of a factory page comes back whole when the page is recreated. */
    @Test
    public void contactSheetsSurviveRecreation() throws Exception {
        ActivityController<?>[] pages = {Robolectric.buildActivity(GoodsDetailActivity.class, detail("101")),
                Robolectric.buildActivity(com.selrano.vnm.activity.FactoryDetailActivity.class,
                        intent(com.selrano.vnm.activity.FactoryDetailActivity.class).putExtra("factory_id", "1"))};
        for (ActivityController<?> c : pages) {
            c.setup();
            // Lets the page's loads finish so the dialog holds the loaded contact data before it
            // is captured.
            settle();
            ((android.app.Activity) c.get()).findViewById(R.id.ll_Customerservice).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            c.recreate();
            waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                    && shown.equals(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
        }
    }

    @Test
    public void goodsDetailShowsInfoParamsContactAndInquiryEntries() throws Exception {
        String me = newMember("detail");
        ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class, detail("101"));
        final GoodsDetailActivity page = c.setup().get();
        waitUntil(() -> shows(page, "Black granite slab"));
        // Goods 101 has two banner photos.
        assertEquals(2, banner(page).getAdapter().getCount());
        RecyclerView body = page.findViewById(R.id.rv_imglist), para = page.findViewById(R.id.rv_para);
        // One body image and five parameter rows, the folded view.
        waitUntil(() -> body.getChildCount() == 1 && para.getChildCount() == 5);
        settle(); // the load from onResume arrives too
        assertEquals("$10-25", text(page, R.id.tv_goodsprice));
        assertEquals("(最小订购量)50 pcs", text(page, R.id.tv_dg));
        page.findViewById(R.id.ll_more).performClick();
        // The more link shows all 7 rows and hides itself; the pack link folds back to 5 and shows
        // it again.
        waitUntil(() -> para.getChildCount() == 7);
        assertEquals(View.GONE, page.findViewById(R.id.ll_more).getVisibility());
        page.findViewById(R.id.ll_pack).performClick();
        waitUntil(() -> para.getChildCount() == 5);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_more).getVisibility());

        page.findViewById(R.id.ll_Customerservice).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(texts(contact.getWindow().getDecorView()).containsAll(Arrays.asList("Black granite slab", "+84 24 3900 0111")));
        contact.findViewById(R.id.ll_background).performClick();
        waitUntil(() -> !contact.isShowing());

        page.findViewById(R.id.tv_xp).performClick();
        Intent inquiry = nextStarted(page);
        assertEquals(InquryActivity.class.getName(), inquiry.getComponent().getClassName());
        // The inquiry form gets the goods id, the shown price and the minimum order without its
        // label.
        assertEquals(Arrays.asList("101", "$10-25", "50 pcs"), Arrays.asList(inquiry.getStringExtra("goodsid"),
                inquiry.getStringExtra("goodsprice"), inquiry.getStringExtra("goodsmoq")));
        // Once the server holds an inquiry of the member on the goods, the same entry opens the chat.
        synchronized (server) {
            JsonObject enq = obj("member_id", me, "goods_id", "101", "from", "1", "type", "enq", "msg_content", "Inquiry");
            // The message is stored already read.
            enq.addProperty("read", true);
            server.messages.add(enq);
        }
        // Pausing and resuming reloads the page; with the stored inquiry, the same button now
        // opens the chat for goods 101.
        c.pause().resume();
        settle();
        page.findViewById(R.id.tv_xp).performClick();
        Intent chat = nextStarted(page);
        assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("goodsid"));
    }

    /** A reload after 查看更多 shows 5 rows again, with 查看更多 shown and 收起 hidden. */
    @Test
    public void paramsFoldAgainWhenDetailReloads() throws Exception {
        ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class, detail("101"));
        final GoodsDetailActivity page = c.setup().get();
        final RecyclerView para = page.findViewById(R.id.rv_para);
        // Two loads start, one at creation and one on resume; settle lets both arrive before
        // unfolding.
        waitUntil(() -> para.getChildCount() == 5);
        settle();
        page.findViewById(R.id.ll_more).performClick();
        waitUntil(() -> para.getChildCount() == 7);
        c.pause().resume();
        // The reload on resume folds back to 5 rows, shows the more link and hides the pack link.
        waitUntil(() -> para.getChildCount() == 5 && page.findViewById(R.id.ll_more).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.ll_pack).getVisibility());
    }

    @Test
    public void photoViewerOpensOnTappedPhotoAndPages() throws Exception {
        final GoodsDetailActivity page = launch(GoodsDetailActivity.class, detail("102"));
        final ViewPager pager = banner(page);
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        settle(); // the load from onResume arrives too
        // Switching without animation lets the second photo land at the pager's scroll position,
        // which visiblePage needs.
        pager.setCurrentItem(1, false);
        waitUntil(() -> visiblePage(pager) != null);
        visiblePage(pager).performClick();
        Intent open = nextStarted(page);
        assertEquals(BigPhotoActivity.class.getName(), open.getComponent().getClassName());
        String first = server.baseUrl() + IMG + "g102_1.png", second = server.baseUrl() + IMG + "g102_2.png";
        // The viewer gets every photo URL comma-joined, plus the tapped one as the start.
        assertEquals(first + "," + second, open.getStringExtra("url"));
        assertEquals(second, open.getStringExtra("posurl"));

        final BigPhotoActivity photos = launch(BigPhotoActivity.class, open);
        final ViewPager big = photos.findViewById(R.id.vp_big);
        assertEquals(1, big.getCurrentItem());
        // The position and total counters read together as 2/2 on the second of two photos.
        assertEquals("2/2", text(photos, R.id.tv_pos) + text(photos, R.id.tv_num));
        big.setCurrentItem(0);
        waitUntil(() -> "1".equals(text(photos, R.id.tv_pos)));
        waitUntil(() -> visiblePage(big) != null);
        visiblePage(big).performClick();
        // Tapping a photo in the viewer closes it.
        assertTrue(photos.isFinishing());
    }

    /** After a page the server marks hasmore=false, pulling up asks for nothing until a refresh. */
    @Test
    public void lastPageStopsLoadMoreUntilRefresh() throws Exception {
        final GoodsListActivity zone = launch(GoodsListActivity.class, zone("1", "Natural stone"));
        final RecyclerView list = zone.findViewById(R.id.rv_goodslist);
        View refresh = zone.findViewById(R.id.refreshLayout);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        swipe(refresh, false);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Zone 2 holds only two goods, one short page.
        final GoodsListActivity small = launch(GoodsListActivity.class, zone("2", "Wood & timber"));
        final RecyclerView smallList = small.findViewById(R.id.rv_goodslist);
        waitUntil(() -> smallList.getAdapter().getItemCount() == 2);
        // New goods would fill a next page now; neither list may ask for it.
        List<JsonObject> extra = new ArrayList<>();
        synchronized (server) {
            // Adds 18 copies: 9 to zone 1, which would then hold 21, and 9 to zone 2, which would
            // hold 11.
            for (int i = 0; i < 18; i++) {
                JsonObject g = server.goods.get(0).deepCopy();
                g.addProperty("goods_id", "90" + i);
                g.addProperty("activity_id", i < 9 ? "1" : "2");
                extra.add(g);
            }
            server.goods.addAll(extra);
        }
        try {
            // Both lists have been told there is no more, so pulling up now asks for nothing and
            // the counts stay at 12 and 2.
            swipe(refresh, false);
            swipe(small.findViewById(R.id.refreshLayout), false);
            settle();
            assertEquals(12, list.getAdapter().getItemCount());
            assertEquals(2, smallList.getAdapter().getItemCount());
            swipe(refresh, true);
            waitUntil(() -> list.getAdapter().getItemCount() == 10);
            swipe(refresh, false);
            // After a refresh the flag resets: 10 rows, then load-more brings a full second page
            // of 10.
            waitUntil(() -> list.getAdapter().getItemCount() == 20);
        } finally {
            synchronized (server) {
                // Removing the copies keeps the seeded goods as the other tests expect.
                server.goods.removeAll(extra);
            }
        }
    }

    /** Prices show only to a logged-in member; others see "***" or the server's sentence. */
    @Test
    public void pricesShowOnlyWhenLoggedIn() throws Exception {
        final GoodsListActivity zone = launch(GoodsListActivity.class, zone("2", "Wood & timber"));
        final RecyclerView list = zone.findViewById(R.id.rv_goodslist);
        waitUntil(() -> list.getChildCount() == 2);
        // Logged out, each price shows as "***".
        assertEquals(Arrays.asList("Teak decking board", "***", "Acacia flooring", "***"), texts(list));
        ActivityController<GoodsDetailActivity> c = Robolectric.buildActivity(GoodsDetailActivity.class, detail("114"));
        final GoodsDetailActivity page = c.setup().get();
        // The detail page shows the server's sentence instead of a price.
        waitUntil(() -> shows(page, "Log in to see the price"));
        page.findViewById(R.id.tv_xp).performClick();
        // Logged out, the inquiry entry leads to login.
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        // Back from logging in, the same screen shows the price.
        newMember("price");
        // The resume after signing in reloads with the session, and the price appears on the same
        // screen.
        c.pause().resume();
        waitUntil(() -> "$21-36".equals(text(page, R.id.tv_goodsprice)));
    }

    /** The heart follows the server's favourite list; logged out it asks for login instead. */
    @Test
    public void favouriteTogglesOnServer() throws Exception {
        GoodsDetailActivity guest = launch(GoodsDetailActivity.class, detail("106"));
        waitUntil(() -> shows(guest, "Red granite step"));
        guest.findViewById(R.id.iv_heart).performClick();
        // A guest tap on the heart opens login and changes nothing.
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        String me = newMember("fav");
        synchronized (server) {
            // Seeds goods 106 as a favourite, so the heart must load red.
            server.favourites.put(me, new ArrayList<>(Arrays.asList("106")));
        }
        final GoodsDetailActivity page = launch(GoodsDetailActivity.class, detail("106"));
        waitUntil(() -> heart(page) == R.mipmap.ic_heart_r);
        settle(); // the load from onResume arrives too
        page.findViewById(R.id.iv_heart).performClick();
        // Each tap toggles the server list and the icon: off removes 106, on adds it back as the
        // only entry.
        waitUntil(() -> heart(page) == R.mipmap.ic_heart);
        synchronized (server) {
            assertFalse(server.favourites.get(me).contains("106"));
        }
        page.findViewById(R.id.iv_heart).performClick();
        waitUntil(() -> heart(page) == R.mipmap.ic_heart_r);
        synchronized (server) {
            assertEquals(Arrays.asList("106"), server.favourites.get(me));
        }
    }

    /** Adds a member with a unique email to the server and logs in as it; returns its id. */
    public static String newMember(String tag) throws Exception {
        // nanoTime keeps emails unique across tests; the id is the next list position, so with 40
        // members it is "41".
        String email = tag + System.nanoTime() + "@goods.example.com", id;
        synchronized (server) {
            id = String.valueOf(server.members.size() + 1);
            server.members.add(obj("member_id", id, "username", tag, "member_email", email, "password", "pw" + tag + "123"));
        }
        // The password follows the pattern "pw" + tag + "123", so tag "fav" gives pwfav123.
        signIn(email, "pw" + tag + "123");
        return id;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value; an odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static Intent zone(String id, String title) {
        return intent(GoodsListActivity.class).putExtra("activity_id", id).putExtra("activity_title", title);
    }

    private static Intent detail(String goodsId) {
        return intent(GoodsDetailActivity.class).putExtra("goods_id", goodsId);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ViewPager banner(GoodsDetailActivity page) {
        // The pager is the banner view's first child.
        return (ViewPager) ((ViewGroup) page.findViewById(R.id.bn_banner)).getChildAt(0);
    }

    /** The page the pager shows on screen. */
    private static View visiblePage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is visible when its left edge equals the pager's scroll offset; a pager with
            // zero width is not laid out yet, so nothing counts.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getWidth() > 0) return pager.getChildAt(i);
        }
        return null;
    }

    private static int heart(GoodsDetailActivity page) {
        // Reads which resource the heart's drawable was made from, to tell ic_heart_r from
        // ic_heart.
        return shadowOf(((ImageView) page.findViewById(R.id.iv_heart)).getDrawable()).getCreatedFromResId();
    }

    /** Lets any request the app sent come back. */
    private static void settle() throws Exception {
        // Ten rounds of a 50 ms sleep, each followed by a wait on an already-true condition, about
        // half a second for replies to land.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            waitUntil(() -> true);
        }
    }
}
