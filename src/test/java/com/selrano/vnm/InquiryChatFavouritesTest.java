/*
 * Robolectric tests of the inquiry form, the goods chat, the my-inquiries list and the favourites
 * screen, run against the shared MarketServer from AppTestBase. Each test seeds the server's
 * message or favourite stores while holding the server's lock, usually signs in through the login
 * screen, launches an activity, and then polls with waitUntil, since HTTP replies arrive on other
 * threads. Assertions cover both what the screen shows and what the server stored, found through
 * the stored and item helpers.
 */
package com.selrano.vnm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.selrano.vnm.activity.CollecttionActivity;
import com.selrano.vnm.activity.GoodsDetailActivity;
import com.selrano.vnm.activity.IMActivity;
import com.selrano.vnm.activity.InquiryActivity;
import com.selrano.vnm.activity.InquryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** As anna (member 3): inquiry form, chat on a goods item, my inquiries, favourites. */
public class InquiryChatFavouritesTest extends AppTestBase {

    @Test
    public void inquiryFormUploadsPhotoAndSubmits() throws Exception {
        signIn("anna@example.com", "anna12345");
        // The extras carry the goods id, name, price range and minimum order; the form must show
        // the minimum order after its label prefix.
        final InquryActivity form = launch(InquryActivity.class, form("102", "White marble tile", "$17-32", "100 pcs"));
        assertTrue(shows(form, "White marble tile") && shows(form, "$17-32") && shows(form, "(最小订购量)100 pcs"));
        final RecyclerView photos = form.findViewById(R.id.tv_addimg);
        // The photo list holds one entry before any photo is chosen; tapping it opens the popup
        // whose album button starts an ACTION_PICK.
        waitUntil(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_openalbum).performClick();
        Intent pick = nextStarted(form);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(app().getCacheDir(), "slab.png");
        // Writes a real PNG so that decoding succeeds, unlike the text file that pickNonImage
        // offers.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Two entries now: the picked photo plus the first entry.
        waitUntil(() -> photos.getAdapter().getItemCount() == 2);

        type(form, R.id.et_length, "60");
        type(form, R.id.et_width, "30");
        type(form, R.id.et_thickness, "2");
        type(form, R.id.et_quantity, "200");
        type(form, R.id.et_remark, "FOB Hai Phong");
        form.findViewById(R.id.tv_submit).performClick();
        // Submission goes over HTTP, so the test waits until the server holds an "enq" message for
        // goods 102.
        waitUntil(() -> stored("102", "enq") != null);
        JsonObject enq = stored("102", "enq");
        // The message joins the goods name, length x width x thickness, the quantity and the
        // remark, in that order.
        assertEquals("Inquiry about White marble tile: 60 x 30 x 2, quantity 200. FOB Hai Phong", enq.get("msg_content").getAsString());
        // Drops everything before the first "data/upload/", such as the scheme and host, leaving
        // the key under which the server keeps the uploaded bytes.
        String uploaded = enq.get("image").getAsString().replaceFirst("^.*?(data/upload/)", "$1");
        synchronized (server) {
            byte[] jpeg = server.uploads.get(uploaded);
            // The bytes 0xFF 0xD8 start a JPEG, so the PNG picked above must have been re-encoded
            // before upload.
            assertTrue(uploaded, jpeg != null && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains("询盘提交成功"));
        done.findViewById(R.id.iv_cancel).performClick();
        assertTrue(form.isFinishing() && !done.isShowing());
    }

    @Test
    public void inquiryFormRefusesEmptyFieldsAndSkipsToChat() throws Exception {
        signIn("anna@example.com", "anna12345");
        final InquryActivity form = launch(InquryActivity.class, form("104", "Blue limestone block", "$31-46", "200 pcs"));
        form.findViewById(R.id.tv_submit).performClick();
        // A condition that is already true just runs the main looper once for 20 ms, which lets
        // the validation toast post.
        waitUntil(() -> true);
        assertEquals("请至少填写长度、宽度、厚度和数量", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server, so the incomplete form was not submitted.
        assertNull(stored("104", "enq"));

        // Skipping still records a bare inquiry (checked below) and opens the chat for the same
        // goods.
        form.findViewById(R.id.tv_skip).performClick();
        waitUntil(form::isFinishing);
        Intent chat = nextStarted(form);
        assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("104", chat.getStringExtra("goodsid"));
        assertEquals("Blue limestone block", chat.getStringExtra("goodsname"));
        assertEquals("Inquiry about Blue limestone block", stored("104", "enq").get("msg_content").getAsString());

        // Opened from the chat (flag), the form has no skip.
        InquryActivity fromChat = launch(InquryActivity.class, form("104", "Blue limestone block", "$31-46", "200 pcs").putExtra("flag", true));
        assertEquals(View.GONE, fromChat.findViewById(R.id.tv_skip).getVisibility());
    }

    @Test
    public void chatPagesHistoryAndSendsMessage() throws Exception {
        // All twelve replies are stored with from "0"; the member's own sent message is stored
        // with from "1", as the check at the end shows.
        for (int i = 1; i <= 12; i++) say("105", "0", "text", "Reply " + i, false);
        signIn("anna@example.com", "anna12345");
        final IMActivity im = launch(IMActivity.class, intent(IMActivity.class).putExtra("goodsid", "105"));
        final RecyclerView list = im.findViewById(R.id.msg_recycler_view);
        // The first page holds the newest ten, Reply 3 to Reply 12, so Reply 2 must be absent.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && seen(im, "Reply 12"));
        assertFalse(seen(im, "Reply 2"));
        // Only laid-out rows are searched, so the list is scrolled to its top before looking for
        // the oldest loaded reply.
        list.scrollToPosition(0);
        waitUntil(() -> seen(im, "Reply 3"));
        // Pulling down loads the two older replies, taking the count from 10 to 12.
        pullDown(im.findViewById(R.id.refreshLayout));
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        waitUntil(() -> seen(im, "Reply 1"));

        EditText input = im.findViewById(R.id.input_text);
        // Sending with an empty input must add nothing: the count below is 13, the twelve replies
        // plus one sent message.
        im.findViewById(R.id.send).performClick();
        input.setText("Can you ship 300 pcs in May?");
        im.findViewById(R.id.send).performClick();
        waitUntil(() -> input.getText().length() == 0 && list.getAdapter().getItemCount() == 13);
        waitUntil(() -> shows(im, "Can you ship 300 pcs in May?"));
        JsonObject sent = stored("105", "text");
        assertEquals("Can you ship 300 pcs in May?", sent.get("msg_content").getAsString());
        assertEquals("1", sent.get("from").getAsString());
    }

    @Test
    public void myInquiriesListOpensChat() throws Exception {
        // One already-read inquiry from the member and one unread reply from the other side, both
        // on goods 109.
        say("109", "1", "enq", "Inquiry about Slate roof tile", true);
        say("109", "0", "text", "We can do 40 days.", false);
        signIn("anna@example.com", "anna12345");
        final InquiryActivity inquiries = launch(InquiryActivity.class, intent(InquiryActivity.class));
        final RecyclerView list = inquiries.findViewById(R.id.rv_list);
        waitUntil(() -> item(list, "Slate roof tile") != null);
        View item = item(list, "Slate roof tile");
        // The price and minimum order are not seeded here; they come from the server's goods data
        // for 109, while the time is the seeded add_time.
        assertTrue(texts(item).containsAll(Arrays.asList("$26-41", "50 pcs", "2025-01-01 10:00:00")));
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_red).getVisibility());
        item.performClick();
        // Checked right after the click with no wait, so the marker must hide without waiting for
        // any reply.
        assertEquals(View.GONE, item.findViewById(R.id.tv_red).getVisibility());
        Intent chat = nextStarted(inquiries);
        assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("109", chat.getStringExtra("goodsid"));
        assertEquals("$26-41", chat.getStringExtra("goodsprice"));
        assertEquals("Slate roof tile", chat.getStringExtra("goodsname"));
    }

    @Test
    public void myInquiriesWithoutLoginShowRequestFailed() throws Exception {
        // Nobody signs in within this test; the list request must fail and show the request-failed
        // toast.
        launch(InquiryActivity.class, intent(InquiryActivity.class));
        waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void favouritesOpenAndRemove() throws Exception {
        synchronized (server) {
            // Favourites are keyed by member id; below, goods 111 shows as Bluestone kerb and 110
            // as Quartzite countertop.
            server.favourites.put("3", new ArrayList<>(Arrays.asList("110", "111")));
        }
        signIn("anna@example.com", "anna12345");
        final CollecttionActivity favs = launch(CollecttionActivity.class, intent(CollecttionActivity.class));
        final RecyclerView list = favs.findViewById(R.id.rv_list);
        waitUntil(() -> item(list, "Bluestone kerb") != null && item(list, "Quartzite countertop") != null);
        assertTrue(texts(item(list, "Bluestone kerb")).contains("$40-55"));
        // The row's goods area opens the detail screen, passing goods id 111.
        item(list, "Bluestone kerb").findViewById(R.id.ll_goods).performClick();
        Intent detail = nextStarted(favs);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", detail.getStringExtra("goods_id"));

        item(list, "Bluestone kerb").findViewById(R.id.iv_delete).performClick();
        waitUntil(() -> item(list, "Bluestone kerb") == null);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(item(list, "Quartzite countertop") != null);
        synchronized (server) {
            // After the delete, the server's list keeps only goods 110.
            assertEquals(Arrays.asList("110"), server.favourites.get("3"));
        }
    }

    /** A picked file that is no image is refused. */
    @Test
    public void inquiryFormRefusesNonImage() throws Exception {
        signIn("anna@example.com", "anna12345");
        final InquryActivity form = launch(InquryActivity.class, form("103", "Grey basalt paver", "$12-27", "80 pcs"));
        final RecyclerView photos = form.findViewById(R.id.tv_addimg);
        // Taps the first photo entry, which opens the popup that pickNonImage then uses.
        clickItem(photos, 0);
        pickNonImage(form);
        // Still a single entry, so the refused file added nothing.
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    /** A load-more that fails asks for the same page the next time. */
    @Test
    public void myInquiriesLoadFailedPageAgain() throws Exception {
        String me = com.selrano.vnm.goods.GoodsTest.newMember("inqpages");
        synchronized (server) {
            // Twelve inquiries, so a first page of ten leaves two for load-more.
            for (int i = 101; i <= 112; i++) {
                JsonObject enq = new JsonObject();
                String[][] fields = {{"member_id", me}, {"goods_id", "" + i}, {"from", "1"}, {"type", "enq"},
                        {"msg_content", "Inquiry " + i}, {"image", ""}, {"add_time", "2025-02-01 10:00:00"}};
                for (String[] f : fields) enq.addProperty(f[0], f[1]);
                enq.addProperty("read", true);
                server.messages.add(enq);
            }
        }
        InquiryActivity inquiries = launch(InquiryActivity.class, intent(InquiryActivity.class));
        final RecyclerView list = inquiries.findViewById(R.id.rv_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Status 0 makes the server send no answer at all to the list call, so the load-more
        // fails.
        fault("os_my/my_enqlist_get", 0);
        ShadowToast.reset();
        swipe(inquiries.findViewById(R.id.refreshLayout), false);
        waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        fault("os_my/my_enqlist_get", null);
        swipe(inquiries.findViewById(R.id.refreshLayout), false);
        // Reaching 12 shows the retry fetched the two remaining rows. If the failed attempt had
        // advanced the page, those rows would be skipped and the count would stay at 10.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void favouritesPullAgainAfterServerError() throws Exception {
        synchronized (server) {
            server.favourites.put("3", new ArrayList<>(Arrays.asList("110")));
        }
        signIn("anna@example.com", "anna12345");
        // Opens the screen while the list call answers 500, waits for the failure toast and clears
        // the fault; the pull-down refresh after it must then load the single favourite.
        CollecttionActivity favs = openDuringError(CollecttionActivity.class, intent(CollecttionActivity.class), "os_my/get_collenction_list");
        final RecyclerView list = favs.findViewById(R.id.rv_list);
        swipe(favs.findViewById(R.id.refreshLayout), true);
        waitUntil(() -> item(list, "Quartzite countertop") != null);
    }

    /**
     * Exact match against one text view, unlike shows, which searches the joined text; seen("Reply
     * 1") does not match "Reply 12".
     */
    private static boolean seen(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static Intent form(String id, String name, String price, String moq) {
        return intent(InquryActivity.class).putExtra("goodsid", id).putExtra("goodsname", name)
                .putExtra("goodsprice", price).putExtra("goodsmoq", moq);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Adds a message of anna's thread on the goods to the server's store. */
    private static void say(String goodsId, String from, String type, String text, boolean read) {
        JsonObject x = new JsonObject();
        String[][] fields = {{"member_id", "3"}, {"goods_id", goodsId}, {"from", from}, {"type", type},
                {"msg_content", text}, {"image", ""}, {"add_time", "2025-01-01 10:00:00"}};
        for (String[] f : fields) x.addProperty(f[0], f[1]);
        x.addProperty("read", read);
        synchronized (server) {
            // Held like every other access to the server's stores here, since the server reads
            // them on its own threads.
            server.messages.add(x);
        }
    }

    /** anna's latest stored message of the type on the goods, or null. */
    private static JsonObject stored(String goodsId, String type) {
        synchronized (server) {
            // Scans from the end, so the newest matching message wins, such as the bare inquiry
            // stored on skip.
            for (int i = server.messages.size() - 1; i >= 0; i--) {
                JsonObject x = server.messages.get(i);
                if (x.get("member_id").getAsString().equals("3") && x.get("goods_id").getAsString().equals(goodsId)
                        && x.get("type").getAsString().equals(type)) return x;
            }
        }
        return null;
    }

    /** The list row showing the text, or null. */
    private static View item(RecyclerView list, String text) {
        // Only attached child rows are checked, so rows scrolled off screen are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** A finger pulling the layout down by 300 px. */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        // dispatchTouchEvent sends the gesture through the layout's intercept logic first, unlike
        // swipe, which calls onTouchEvent directly.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
