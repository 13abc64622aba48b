/*
 * Tests the news list, the video list and the video feed under Robolectric against the local test
 * server, including recovery from calls the server is told to fail. Replies arrive on other
 * threads, so most checks poll with waitUntil instead of asserting at once. Started screens are
 * read from intents, and the tests launch the next screen from them. Playback works only for
 * addresses registered with ShadowMediaPlayer before a player asks for them. The feed test also
 * checks the server's log of shown videos and the preload cache on disk.
 */
package com.selrano.vnm.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dueeeke.videoplayer.player.VideoView;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.Bean.VideoList_Bean;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.AdActivity;
import com.selrano.vnm.activity.MainActivity;
import com.selrano.vnm.activity.OsNewsDetailActivity;
import com.selrano.vnm.activity.OsnewsListActivity;
import com.selrano.vnm.activity.VideoActivity;
import com.selrano.vnm.activity.video.VideoListActivity;
import com.selrano.vnm.activity.video.VideoPlayerActivity;
import com.selrano.vnm.util.SPUtil;
import com.selrano.vnm.util.videocache.PreloadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsVideoTest extends AppTestBase {

    @Test
    public void newsListPullsAgainAfterServerError() throws Exception {
        // The screen opens while the news list call is failing. A pull-down refresh (swipe with
        // true) must still fill the list with a full first page of 10.
        OsnewsListActivity list = openDuringError(OsnewsListActivity.class, intent(OsnewsListActivity.class), "os_index/getOsnews_list");
        final RecyclerView rv = list.findViewById(R.id.rv_list);
        swipe(list.findViewById(R.id.refreshLayout), true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
    }

    /** A video list load that fails ends and says so; a failed load-more asks for the same page again. */
    @Test
    public void videoListRecoversFromFailedLoads() throws Exception {
        VideoListActivity videos = openDuringError(VideoListActivity.class, intent(VideoListActivity.class), "video4/get_video_list");
        final RecyclerView list = videos.findViewById(R.id.rv_list);
        View refresh = videos.findViewById(R.id.refreshLayout);
        swipe(refresh, true);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Makes the list call fail again before the load-more.
        fault("video4/get_video_list", 0);
        // Clears earlier toasts so the wait below can only succeed on the message from this
        // failure.
        ShadowToast.reset();
        swipe(refresh, false);
        waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // Passing null lifts the fault so the next pull-up is answered normally.
        fault("video4/get_video_list", null);
        swipe(refresh, false);
        // Going from 10 to 12 means the 2 entries after the first page arrived once the call
        // worked again.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void newsListPagesAndOpensItsWebPage() throws Exception {
        OsnewsListActivity list = launch(OsnewsListActivity.class, intent(OsnewsListActivity.class));
        final RecyclerView rv = list.findViewById(R.id.rv_list);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        // The start loads page 1 twice (initData and autoRefresh); let both land before pulling up.
        final long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // The first page's content must appear as item text, not only as a count.
        assertTrue(shows(list, "Year-end sourcing tips"));
        // Passing false pulls up to load more (10 to 12); passing true at 167 refreshes back to
        // the first page of 10.
        swipe(list.findViewById(R.id.refreshLayout), false);
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        swipe(list.findViewById(R.id.refreshLayout), true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);

        // The second row's link must carry news_id 11 in its query.
        clickItem(rv, 1);
        Intent open = nextStarted(list);
        assertEquals(OsNewsDetailActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        assertEquals("11", Uri.parse(url).getQueryParameter("news_id"));

        // Counts the server's log entries before the detail page opens, so the wait below detects
        // the entry that page posts.
        final int logs = server.logs.size();
        OsNewsDetailActivity detail = launch(OsNewsDetailActivity.class, open);
        WebView web = detail.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        waitUntil(() -> server.logs.size() > logs);
        Map<String, String> log = server.logs.get(server.logs.size() - 1);
        // The newest entry must record a news view, optype "n".
        assertEquals("n", log.get("optype"));
    }

    @Test
    public void splashAdPageTitleBackOpensMain() throws Exception {
        // Presets the route preferences the splash ad reads, pointing it at the news page of item
        // 11.
        SPUtil.setString("route_type", "n");
        SPUtil.setString("route_id", server.baseUrl() + "news.html?news_id=11");
        AdActivity ad = launch(AdActivity.class, intent(AdActivity.class));
        ad.findViewById(R.id.bg_ad).performClick();
        OsNewsDetailActivity page = launch(OsNewsDetailActivity.class, nextStarted(ad));
        ((ViewGroup) page.findViewById(R.id.ct_titlebar)).getChildAt(1).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertEquals("", SPUtil.getString("ad_back"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void factoryVideoPlaysItsAddress() throws Exception {
        String url = server.baseUrl() + "ys_overseas/data/video/factory1.mp4";
        // MediaInfo(5000, 0) gives the address a 5000 ms duration and no preparation delay, so the
        // shadow player can prepare it; the player plays nothing for an address that has no
        // registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoActivity video = launch(VideoActivity.class, intent(VideoActivity.class).putExtra("videourl", url));
        // The player is the first child that the activity adds to the fl_video container.
        final VideoView view = (VideoView) ((ViewGroup) video.findViewById(R.id.fl_video)).getChildAt(0);
        waitUntil(view::isPlaying);
        video.findViewById(R.id.iv_back).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoListByTypePagesAndOpensPlayer() throws Exception {
        VideoListActivity videos = launch(VideoListActivity.class, intent(VideoListActivity.class));
        final RecyclerView tabs = videos.findViewById(R.id.rv_tab);
        final RecyclerView grid = videos.findViewById(R.id.rv_list);
        // Waits for both the two type tabs and the first page of 10 videos.
        waitUntil(() -> tabs.getAdapter().getItemCount() == 2 && grid.getAdapter().getItemCount() == 10);
        swipe(videos.findViewById(R.id.refreshLayout), false);
        waitUntil(() -> grid.getAdapter().getItemCount() == 12);

        // The second tab narrows the grid to the 2 videos of that type; tapping the second of them
        // must pass index 1, the type name and the whole 2-item list.
        clickItem(tabs, 1);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        clickItem(grid, 1);
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Products", play.getStringExtra("type_name"));
        assertEquals(1, play.getIntExtra("index", -1));
        assertEquals(2, ((java.util.List<?>) play.getSerializableExtra("mVideoList")).size());
    }

    /** The feed plays the tapped video, logs each video shown, pages on from the cache and loads the next page near the end. */
    @Test
    public void playerPlaysPreloadsAndLoadsNextPage() throws Exception {
        String me = com.selrano.vnm.goods.GoodsTest.newMember("feed");
        // Clears the PreloadManager singleton by reflection so this test builds a fresh one, and
        // nothing cached or queued by an earlier test in the same JVM carries over.
        java.lang.reflect.Field single = PreloadManager.class.getDeclaredField("sPreloadManager");
        single.setAccessible(true);
        single.set(null, null);
        VideoListActivity videos = launch(VideoListActivity.class, intent(VideoListActivity.class));
        final RecyclerView grid = videos.findViewById(R.id.rv_list);
        waitUntil(() -> grid.getAdapter().getItemCount() == 10);
        clickItem(grid, 0);
        Intent play = shadowOf(app()).getNextStartedActivity();
        String base = server.baseUrl() + "ys_overseas/data/video/v";
        // Only the first video's remote address gets media info; later videos must play from their
        // cached files.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "1.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));

        final VideoPlayerActivity player = launch(VideoPlayerActivity.class, play);
        // The feed must both play and post a view log (optype "m") for video 1 for this member.
        waitUntil(() -> playing(player) && hasLog(me, "1"));
        final File cache = new File(app().getCacheDir(), "video-cache");
        // Only the next two videos are preloaded, whole, under their address's digest.
        final File second = new File(cache, md5(base + "2.mp4")), third = new File(cache, md5(base + "3.mp4"));
        waitUntil(() -> second.exists() && third.exists());
        // Exactly two files in the cache means nothing beyond the next two videos was fetched.
        assertEquals(2, cache.list().length);

        // Paged on, the second video plays from the cache: the remote address has no media here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final ViewPager pager = player.findViewById(R.id.vvp);
        pager.setCurrentItem(1);
        waitUntil(() -> playing(player) && hasLog(me, "2"));

        // Jumping to position 7 plays the eighth video. The pager must then grow from 10 to 12
        // pages and log video 8.
        pager.setCurrentItem(7);
        waitUntil(() -> pager.getAdapter().getCount() == 12 && hasLog(me, "8"));
    }

    @Test
    public void feedCoverHidesOncePlaying() throws Exception {
        String url = server.baseUrl() + "ys_overseas/data/video/cover.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Builds a one-item list by hand, so the player shows only this address and its cover.
        VideoList_Bean.ResultBean.VideoListBean video = new VideoList_Bean.ResultBean.VideoListBean();
        video.setVideo_path(url);
        VideoPlayerActivity.start(app(), 0, new ArrayList<>(Collections.singletonList(video)), 1, "", "m");
        final VideoPlayerActivity player = launch(VideoPlayerActivity.class, shadowOf(app()).getNextStartedActivity());
        waitUntil(() -> playing(player));
        // The cover image must be GONE, not merely invisible, once playback starts.
        assertEquals(View.GONE, player.findViewById(R.id.iv_thumb).getVisibility());
    }

    private static boolean playing(VideoPlayerActivity player) {
        // Searches the whole window because the player's view is not reached by a fixed id; the
        // result is false until one exists.
        VideoView video = find(player.getWindow().getDecorView());
        return video != null && video.isPlaying();
    }

    /**
     * A depth-first search that returns the first VideoView in child order, or null when the tree
     * has none.
     */
    private static VideoView find(View view) {
        if (view instanceof VideoView) return (VideoView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean hasLog(String member, String video) {
        // Holds the list's monitor while scanning, because the server can keep adding entries
        // while the test polls.
        synchronized (server.logs) {
            for (Map<String, String> log : server.logs) {
                if (member.equals(log.get("member_id")) && video.equals(log.get("itemid")) && "m".equals(log.get("optype"))) return true;
            }
        }
        return false;
    }

    private static String md5(String s) throws Exception {
        // The signum of 1 keeps the digest positive, and %032x restores the leading zeros
        // BigInteger drops. For example, a digest starting 0x0a becomes "0a…", not "a…", so the
        // name matches the cache file's 32-character name.
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
