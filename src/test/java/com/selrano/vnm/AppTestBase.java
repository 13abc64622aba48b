package com.selrano.vnm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrano.vnm.activity.LoginActivity;

import com.selrano.vnm.util.SPUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.MarketServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup: one server stand-in per JVM, the app's server setting pointed at it, fresh stored values per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MarketServer server;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = MarketServer.start(0);
            System.setProperty("vnm.server", server.baseUrl());
        }
        synchronized (server) {
            server.faults.clear();
        }
        Field prefs = SPUtil.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Makes the server answer the call ("act/op") with this HTTP status and no JSON (0: no answer at all); null ends it. */
    protected static void fault(String call, Integer status) {
        synchronized (server) {
            if (status == null) server.faults.remove(call);
            else server.faults.put(call, status);
        }
    }

    /**
     * Opens the screen while the call answers an HTTP error, waits for the failure toast and lets
     * the server answer again; the screen's refresh has to have ended for a pull to load it.
     */
    protected static <T extends Activity> T openDuringError(Class<T> type, Intent intent, String call) throws Exception {
        fault(call, 500);
        ShadowToast.reset();
        T activity = launch(type, intent);
        waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        final long answered = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > answered);
        fault(call, null);
        return activity;
    }

    /** Picks, from the open-album button of the photo sheet, a file that is no image; the screen refuses it. */
    protected static void pickNonImage(Activity activity) throws Exception {
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_openalbum).performClick();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does
        File file = new File(app().getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "not a picture".getBytes("UTF-8"));
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        assertEquals("无法读取该图片", ShadowToast.getTextOfLatestToast());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds (real HTTP
     * replies and timers arrive on other threads).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(app(), type);
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All visible texts under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Logs in by email through LoginActivity, which stores the member as the app keeps it. */
    protected static void signIn(String email, String password) throws Exception {
        final LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_username)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(login::isFinishing);
    }

    /** The server stand-in's seed (app version, ads, ...), for tests that change what it serves; restore after. */
    protected static com.google.gson.JsonObject seed() throws Exception {
        Field f = MarketServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        return (com.google.gson.JsonObject) f.get(server);
    }

    protected static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).toString().contains(text);
    }

    /** Taps the item at the position, as a user would after scrolling to it. */
    protected static void clickItem(final android.support.v7.widget.RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Pulls the refresh layout down (refresh) or up (load more), its list scrolled to that end first. */
    protected static void swipe(View refresh, boolean down) {
        View list = ((ViewGroup) refresh).getChildAt(0);
        if (list instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
            recycler.scrollToPosition(down ? 0 : Math.max(0, recycler.getAdapter().getItemCount() - 1));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = android.os.SystemClock.uptimeMillis();
        refresh.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 400, 0));
        refresh.onTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, down ? 800 : 0, 0));
    }
}
