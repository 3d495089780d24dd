/*
 * Checks which web activity each open call starts, the exact URL it loads and which JavaScript
 * bridge it registers, using ShadowWebView's record of the last URL, headers and interfaces.
 * Expected URLs are built from the server's base URL, so they follow whatever address the server
 * gets. Login state decides between a toast and a page, or between two FAQ pages, and the host of
 * an arbitrary URL decides whether it gets the extra headers and cookie.
 */
package com.calvero.client.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.calvero.client.api.utils.RUtil;
import com.calvero.client.website.web.HwPlatWebPlugin;
import com.calvero.client.website.web.view.BaseWebActivity;
import com.zaltaza.tk.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import plat.web.PlatWebPlugin;
import stubs.runner.Host;

/** The SDK's web pages (user center, FAQ, any URL) and the unread count of customer service. */
public class WebPagesTest extends Host {

    private String base() { return server.baseUrl().replaceAll("/$", ""); }

    /**
     * Looks the web view up again on each call rather than caching it, so after back or a new open
     * it returns the page now showing.
     */
    private ShadowWebView web() {
        WebView view = (WebView) player.view("nt_web_webview");
        return shadowOf(view);
    }

    @Test
    public void userCenterNeedsLoginThenOpensTheCenterWithItsBridge() throws Exception {
        MainActivity main = player.start();
        loggedOut();
        player.call("OpenUserCenter", "{}");
        // Logged out, no web activity is pushed; only the no-login toast appears.
        assertSame(main, player.top());
        assertEquals(RUtil.getString(main, "string_check_no_login"), ShadowToast.getTextOfLatestToast());

        login();
        player.call("OpenUserCenter", "{\"a\":\"b\"}");
        assertTrue(player.top() instanceof BaseWebActivity);
        // The JSON passed to OpenUserCenter does not appear in the URL, which is the base with
        // only isPortrait=1 added.
        assertEquals(base() + "?isPortrait=1", web().getLastLoadedUrl());
        assertTrue(web().getJavascriptInterface("ntAndroidWeb") instanceof HwPlatWebPlugin);
        player.tap("nt_web_close_img");
        assertSame(main, player.top());
    }

    @Test
    public void faqPagesFollowTheLogin() throws Exception {
        player.start();
        loggedOut();
        player.call("OpenServiceSubmit", "{}");
        assertTrue(player.top() instanceof PlatWebActivity);
        // Logged out, the service request lands on the email-submit FAQ page in PlatWebActivity.
        assertEquals(base() + "/faq/emailSubmit?isPortrait=1", web().getLastLoadedUrl());
        player.back();

        login();
        player.call("OpenService", "{}");
        assertTrue(player.top() instanceof BaseWebActivity);
        // Logged in, the same kind of request opens /faq in BaseWebActivity instead.
        assertEquals(base() + "/faq?isPortrait=1", web().getLastLoadedUrl());
    }

    @Test
    public void anyUrlGetsHeadersAndCookiesOnlyOnWhitelistedHosts() throws Exception {
        player.start();
        login();
        player.call("OpenPlatWebUrl", "https://center.studio.example/x", "{\"k\":\"v\"}");
        assertEquals("https://center.studio.example/x", web().getLastLoadedUrl());
        // On center.studio.example the JSON's pairs become request headers, the PlatWebPlugin
        // bridge is registered and an ntToken cookie is set for that URL.
        assertEquals("v", web().getLastAdditionalHttpHeaders().get("k"));
        assertTrue(web().getJavascriptInterface("ntAndroidWeb") instanceof PlatWebPlugin);
        assertTrue(CookieManager.getInstance().getCookie("https://center.studio.example/x").contains("ntToken="));
        player.back();

        player.call("OpenPlatWebUrl", "https://example.org/", "{\"k\":\"v\"}");
        assertEquals("https://example.org/", web().getLastLoadedUrl());
        // example.org still loads, but the header from the same JSON is left off.
        assertFalse(web().getLastAdditionalHttpHeaders().containsKey("k"));
    }

    @Test
    public void unreadCountComesFromTheAccount() throws Exception {
        player.start();
        loggedOut();
        player.call("GetNewMessageNum");
        // Logged out, the unread count answers -1000.
        assertEquals("-1000", player.lastMessage("GetNewMessageNumCallBack"));

        login();
        // The token is the third "|"-separated field of OnLoginSuccess, and the server maps it
        // back to a uid so the unread count is set on this account.
        String token = player.lastMessage("OnLoginSuccess").split("\\|")[2];
        server.setUnread(server.uidOfToken(token), 3);
        player.call("GetNewMessageNum");
        assertEquals("3", player.lastMessage("GetNewMessageNumCallBack"));
    }
}
