/*
 * Tests the main screen shell: switching among its three bottom tabs, rebuilding after recreation,
 * the exit on a second back press, and an update dialog that depends on the server's version code.
 * The update-dialog lookup is package-visible so other tests in this package can use it. The
 * equal-version test edits the shared seed and restores it in a finally block.
 */
package com.selrano.vnm.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.MainActivity;
import com.selrano.vnm.fragment.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Returns the one visible fragment from the app's own package and ignores library fragments.
     * It fails if two are visible at once and returns null when none is.
     */
    private static Class<?> shown(MainActivity main) {
        Class<?> visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getName().startsWith("com.selrano") && !f.isHidden()) {
                assertNull(visible);
                visible = f.getClass();
            }
        }
        return visible;
    }

    static AlertDialog updateDialog() {
        // Finds the showing AlertDialog whose title matches the update title, or returns null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && "New Version Available".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void threeTabsSwitch() throws Exception {
        final MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar_container);
        // Tab indexes 0, 1 and 2 map to the home, factory and my fragments. Each switch waits for
        // text from that tab before checking which fragment shows.
        assertEquals(MainFragment.class, shown(main));
        bar.selectTab(1);
        waitUntil(() -> shows(main, "Hanoi Stone Works"));
        assertEquals(FactoryFragment.class, shown(main));
        bar.selectTab(2);
        waitUntil(() -> shows(main, "我的收藏"));
        assertEquals(MyFragment.class, shown(main));
        bar.selectTab(0);
        waitUntil(() -> shows(main, "推荐商品"));
        assertEquals(MainFragment.class, shown(main));
    }

    @Test
    public void recreatedMainShowsOneHome() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        waitUntil(() -> shows(c.get(), "推荐商品"));
        // After the rebuild, shown() fails if more than one app fragment is visible, so a doubled
        // home would be caught.
        c.recreate();
        waitUntil(() -> shows(c.get(), "推荐商品"));
        assertEquals(MainFragment.class, shown(c.get()));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        // The first back press only shows the toast. The second, sent straight after, finishes the
        // screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDialogWhenServerVersionHigher() throws Exception {
        launch(MainActivity.class, intent(MainActivity.class));
        waitUntil(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        // Two change notes arrive as one message, split by a newline.
        assertEquals("Faster loading of goods lists\nFixes in the chat screen", shadowOf(dialog).getMessage().toString());
        assertEquals("later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /** "name:code" from the server against the app's versionCode 1: higher above, equal here. */
    @Test
    public void noUpdateDialogForEqualVersion() throws Exception {
        JsonObject app = seed().getAsJsonObject("app");
        String code = app.get("version_code").getAsString();
        try {
            // 1 matches the app's versionCode, so no dialog may appear.
            app.addProperty("version_code", "1");
            final MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
            waitUntil(() -> shows(main, "推荐商品"));
            // The 500 ms sleep gives the version check time to answer before the test asserts that
            // there is no dialog.
            Thread.sleep(500);
            waitUntil(() -> true);
            assertNull(updateDialog());
        } finally {
            app.addProperty("version_code", code);
        }
    }
}
