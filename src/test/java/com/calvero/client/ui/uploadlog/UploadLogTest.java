package com.calvero.client.ui.uploadlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;

import plat.web.PlatWebPlugin;
import stubs.runner.Host;

/** The game asks for the logs to be uploaded; a second ask within 5 minutes is refused. */
public class UploadLogTest extends Host {
    /** The server asks this device for its latest SDK log, once for each app start of the class (the app asks as it is made). */
    @BeforeClass
    public static void logRequests() {
        String device = "00000000-0600-bad7-ffff-ffffef05ac4a"; // the id the app makes from this device's build (it has no Android id or MAC)
        server.addLogEvent(device, 2, 1);
        server.addLogEvent(device, 2, 1);
    }

    @Test
    public void uploadsTheLogsOnceInFiveMinutes() throws Exception {
        player.start();
        player.call("SetUploadParam", "game", 5, 2);
        player.call("UploadLog", "{\"note\":\"x\"}");
        assertEquals("200", player.lastMessage("OnUploadLogCallBack"));
        assertTrue(server.uploads.stream().anyMatch(f -> f.get("path").equals("uout/other/upload/log")));

        player.call("UploadLog", "{\"note\":\"x\"}");
        assertEquals("3005", player.lastMessage("OnUploadLogCallBack"));
    }

    @Test
    public void theFaqPageCanUploadLogsAfterTheLogsTheServerAskedFor() throws Exception {
        player.start(); // the app uploads the log the server asked for
        assertTrue(server.requests.get("uout/other/upload/log").stream().anyMatch(r -> r.containsKey("eventId")));

        login();
        player.call("OpenService", "{}");
        PlatWebPlugin page = (PlatWebPlugin) shadowOf((WebView) player.view("nt_web_webview")).getJavascriptInterface("ntAndroidWeb");
        page.uploadLog("q1", "m1", null);
        player.settle();
        assertTrue(server.requests.containsKey("uout/other/upload/faq/messagesLogger"));
    }
}
