package com.selrano.vnm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.selrano.vnm.activity.BootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under its host here (Robolectric), not a test: mvn -q test -Dtest=StartApp.
 * Starts the server stand-in, launches BootActivity as the launcher would, accepts the privacy
 * dialog, lets the splash run out, then shows the home, factory and my tabs. Each screen's texts
 * are printed and a PNG of it is written under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + server.baseUrl());
        Activity boot = Robolectric.buildActivity(BootActivity.class, intent(BootActivity.class)).setup().get();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        show("privacy", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.tv_ok).performClick();
        Activity ad = follow(boot, 10000);
        show("splash", ad.getWindow().getDecorView());
        final Activity main = follow(ad, 10000);
        waitUntil(() -> texts(main.getWindow().getDecorView()).size() > 10);
        show("home", main.getWindow().getDecorView());
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar_container);
        bar.selectTab(1);
        waitUntil(() -> shows(main, "Stone Works"));
        show("factory", main.getWindow().getDecorView());
        bar.selectTab(2);
        Thread.sleep(1500);
        waitUntil(() -> true);
        show("my", main.getWindow().getDecorView());
    }

    /** Waits for the activity to start the next screen and starts it as the system would. */
    private Activity follow(final Activity from, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = nextStarted(from)) == null && System.currentTimeMillis() < end) {
            waitUntil(() -> true);
            Thread.sleep(100);
        }
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name + ": " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
