/*
 * Downloads videos near the one being watched in the background, and at play time chooses between
 * a local file and the network address. Callers register each video URL with its list position.
 * Tasks run on a two-thread pool, but only for positions within two ahead of the current position,
 * or two behind when scrolling back. pausePreload and resumePreload toggle a shared started flag
 * and recentre that window, cancelling tasks outside it. getPlayUrl returns the cached file only
 * once a download has finished whole.
 */
package com.selrano.vnm.util.videocache;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频预加载：后台下载当前视频之后（按滑动方向）几个视频的开头部分到缓存目录，
 * 整个文件都下载完的视频播放时直接用本地文件
 */
public class PreloadManager {

    /**
     * Created once by getInstance from the application context, so no activity is held here.
     */
    private static PreloadManager sPreloadManager;
    // 滑动方向上预加载的视频个数
    private static final int PRELOAD_COUNT = 2;

    /**
     * Two worker threads, so at most two downloads run at once; further submissions wait in the
     * pool's queue.
     */
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(2);
    /**
     * Keyed by URL, so adding the same URL again replaces its entry; iteration follows insertion
     * order.
     */
    private final Map<String, PreloadTask> mPreloadTasks = new LinkedHashMap<>();
    private final File mCacheDir;
    /**
     * False between pausePreload and the next resumePreload; while false, newly added tasks are
     * stored but not started.
     */
    private boolean mIsStartPreload = true;
    /**
     * Centre of the window used for newly added tasks; only resumePreload sets it, and it is 0
     * until then.
     */
    private int mCurPos;

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public static PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            sPreloadManager = new PreloadManager(context.getApplicationContext());
        }
        return sPreloadManager;
    }

    public void addPreloadTask(String url, int position) {
        if (url == null || getCacheFile(url).exists()) return;
        PreloadTask task = new PreloadTask(url, position, mCacheDir, md5(url));
        mPreloadTasks.put(url, task);
        // Additions always use the forward window. With mCurPos 5, only positions 6 and 7 start at
        // once; the others wait for a later resumePreload.
        if (mIsStartPreload && isInWindow(position, mCurPos, false)) {
            task.executeOn(mExecutorService);
        }
    }

    public void removePreloadTask(String url) {
        PreloadTask task = mPreloadTasks.remove(url);
        if (task != null) task.cancel();
    }

    // 滑动停止：开始预加载当前位置之后（反向滑动时为之前）的视频
    public void resumePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = true;
        mCurPos = position;
        for (PreloadTask task : mPreloadTasks.values()) {
            // Tasks already queued or running are not submitted twice, because executeOn returns
            // early while the previous Future is unfinished.
            if (isInWindow(task.mPosition, position, isReverseScroll) && !getCacheFile(task.mUrl).exists()) {
                task.executeOn(mExecutorService);
            }
        }
    }

    // 滑动中：停止不在预加载范围内的任务
    public void pausePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = false;
        for (PreloadTask task : mPreloadTasks.values()) {
            // Tasks inside the new window keep downloading during the scroll.
            if (!isInWindow(task.mPosition, position, isReverseScroll)) {
                task.cancel();
            }
        }
    }

    // 已完整缓存的视频返回本地文件路径，否则返回原地址；并从该视频开始预加载后面的视频
    public String getPlayUrl(String url) {
        PreloadTask current = mPreloadTasks.get(url);
        // A URL that was never registered starts no preloading, but it is still looked up in the
        // cache.
        if (current != null) resumePreload(current.mPosition, false);
        File file = getCacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private boolean isInWindow(int taskPos, int curPos, boolean isReverseScroll) {
        // The current position itself is excluded: curPos 5 covers 6 and 7 going forward, and 3
        // and 4 in reverse.
        return isReverseScroll ? taskPos < curPos && taskPos >= curPos - PRELOAD_COUNT
                : taskPos > curPos && taskPos <= curPos + PRELOAD_COUNT;
    }

    private File getCacheFile(String url) {
        // Uses the same name PreloadTask gives its finished file, so a partial ".download" file
        // does not count as cached.
        return new File(mCacheDir, md5(url));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // The %032x pattern zero-pads, so every name is 32 hex digits even when the digest
            // starts with zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
