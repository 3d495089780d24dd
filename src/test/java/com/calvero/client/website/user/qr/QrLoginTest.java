package com.calvero.client.website.user.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.king.zxing.CaptureActivity;
import com.zaltaza.tk.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubs.runner.Host;

/** Scan a QR code to log in on another device. */
public class QrLoginTest extends Host {

    private static Intent scanned(String json) {
        return new Intent().putExtra("SCAN_RESULT", json);
    }

    @Test
    public void scanAsksForTheCameraThenLogsTheCodeIn() throws Exception {
        MainActivity main = player.start();
        player.call("SetLoginType", "guest");
        player.call("loginCALVERO");
        player.call("LaunchBarcodeScanner");
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // granting starts the scanner for result
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(2000, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult scan = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(2000, scan.requestCode);
        player.settle(); // the runner cannot show the scanner here (its camera library is not served) and leaves it
        player.back();
        assertNull(player.lastMessage("OnLaunchBarcodeScanner"));

        // the scanner hands back what it read, as Android delivers the result to the game's activity
        main.onActivityResult(2000, Activity.RESULT_OK, scanned("{\"uniqueCode\":\"pc-42\",\"type\":1}"));
        player.settle();
        assertEquals("200", player.lastMessage("OnLaunchBarcodeScanner"));
        assertTrue(server.requests.containsKey("uout/auth/scan/code/login"));

        main.onActivityResult(2000, Activity.RESULT_OK, scanned("{\"uniqueCode\":\"pc-42\",\"type\":1}"));
        player.settle();
        assertEquals("300", player.lastMessage("OnLaunchBarcodeScanner"));
    }
}
