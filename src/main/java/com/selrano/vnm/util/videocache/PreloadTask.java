/*
 * Downloads at most about 512 KB of one video into a ".download" file on an executor thread. The
 * file is renamed to the finished name only when the whole body fitted within that limit.
 * PreloadManager drives each task through executeOn and cancel, which share a volatile flag with
 * the worker thread.
 */
package com.selrano.vnm.util.videocache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 下载一个视频的开头部分（最多 PRELOAD_LENGTH 字节）；整个文件都下完时改名为完成的缓存文件
 */
class PreloadTask implements Runnable {

    private static final int PRELOAD_LENGTH = 512 * 1024;

    final String mUrl;
    final int mPosition;
    private final File mDir;
    private final String mName;
    /**
     * Written by cancel on the caller's thread and read on each pass of the download loop, hence
     * volatile.
     */
    private volatile boolean mIsCanceled;
    private Future<?> mFuture;

    PreloadTask(String url, int position, File dir, String name) {
        mUrl = url;
        mPosition = position;
        mDir = dir;
        mName = name;
    }

    void executeOn(ExecutorService executorService) {
        // A pending or running submission is left alone. A finished or cancelled one may be
        // submitted again, with the flag reset first.
        if (mFuture != null && !mFuture.isDone()) return;
        mIsCanceled = false;
        mFuture = executorService.submit(this);
    }

    void cancel() {
        mIsCanceled = true;
        // cancel(true) also interrupts a running worker, and a task still waiting in the queue
        // never starts.
        if (mFuture != null) mFuture.cancel(true);
    }

    @Override
    public void run() {
        File done = new File(mDir, mName);
        if (done.exists()) return;
        mDir.mkdirs();
        File part = new File(mDir, mName + ".download");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            int contentLength = connection.getContentLength();
            InputStream in = connection.getInputStream();
            // The stream truncates the file, so each run restarts the partial file from byte zero.
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int total = 0;
            int read;
            // Stops at end of stream, on cancel, or once total reaches the limit; the last read
            // can carry total past 524288 by up to one buffer.
            while (!mIsCanceled && total < PRELOAD_LENGTH && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
            out.close();
            in.close();
            // A 300 KB video with Content-Length 307200 reaches end of stream with total 307200
            // and is renamed. A 2 MB video stops near 512 KB and stays partial, and an unknown
            // length of -1 never matches.
            if (!mIsCanceled && total == contentLength) {
                part.renameTo(done);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
