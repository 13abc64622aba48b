/*
 * Tests the first-start flow: a permission request, then a privacy dialog. Accepting stores
 * consent and opens the splash ad screen after a delay. Declining closes the screen without a
 * start. The dialog text links twice to each of two policy pages. The tests advance the main
 * looper by hand, so each delay is checked to within tens of milliseconds.
 */
package com.selrano.vnm.launch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.selrano.vnm.AppTestBase;
import com.selrano.vnm.R;
import com.selrano.vnm.activity.*;
import com.selrano.vnm.util.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BootActivityTest extends AppTestBase {
    /**
     * Order matters, because the request is compared with this array element by element.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void asksMissingPermissionsThenShowsPrivacy() {
        // Only camera is denied, yet the request must still name all three permissions in this
        // order.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        BootActivity boot = launch(BootActivity.class, intent(BootActivity.class));
        assertArrayEquals(PERMS, shadowOf(boot).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A reply with one denial still brings up the privacy dialog. Before the reply, no dialog
        // may be showing.
        boot.onRequestPermissionsResult(100, PERMS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void acceptOpensSplashAfterHalfASecond() {
        BootActivity boot = launch(BootActivity.class, intent(BootActivity.class));
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        privacy.findViewById(R.id.tv_ok).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(SPUtil.getBoolean("privateshow"));
        // 490 ms and then 20 ms more brackets the delay: no start at 490 ms, and the ad screen by
        // 510 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(490));
        assertNull(nextStarted(boot));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(AdActivity.class.getName(), nextStarted(boot).getComponent().getClassName());
        assertTrue(boot.isFinishing());
    }

    @Test
    public void declineCloses() {
        BootActivity boot = launch(BootActivity.class, intent(BootActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_no).performClick();
        // One second is past the accept delay, so any start after decline would be caught here.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(boot.isFinishing());
        assertNull(nextStarted(boot));
        assertFalse(SPUtil.getBoolean("privateshow"));
    }

    @Test
    public void policyLinksOpenTheirPages() {
        BootActivity boot = launch(BootActivity.class, intent(BootActivity.class));
        TextView body = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_body);
        Spanned text = (Spanned) body.getText();
        // Each range spans eight characters, the length of both link words (87 - 79 = 8). The pair
        // appears twice, at 79 and at 159, and each Protocol range begins one character after the
        // Document range before it ends.
        int[][] links = {{79, 87}, {88, 96}, {159, 167}, {168, 176}};
        String[] pages = {"document.html", "doc_protocol.html", "document.html", "doc_protocol.html"};
        for (int i = 0; i < links.length; i++) {
            assertEquals(i % 2 == 0 ? "Document" : "Protocol", text.subSequence(links[i][0], links[i][1]).toString());
            ClickableSpan[] spans = text.getSpans(links[i][0], links[i][1], ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(body);
            Intent page = nextStarted(boot);
            assertEquals(OsNewsDetailActivity.class.getName(), page.getComponent().getClassName());
            // Page URLs are the test server's base URL plus the member template path and the page
            // name.
            assertEquals(server.baseUrl() + "ys_overseas/wap/tmpl/member/" + pages[i], page.getStringExtra("url"));
        }
        // Following the links opens pages but leaves the boot screen running.
        assertFalse(boot.isFinishing());
    }
}
