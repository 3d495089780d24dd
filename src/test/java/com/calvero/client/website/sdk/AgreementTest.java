/*
 * Checks how agreement texts are fetched and how the double-service consent is given and kept.
 * Online, each agreement call answers with a URL under the server's base. With no cached agreement
 * and no network, the failure callback fires. The consent screen refuses to close until its box is
 * ticked, then stores the consent per area.
 */
package com.calvero.client.website.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calvero.client.website.sdk.activity.JPDoubleServiceActivity;
import com.calvero.client.website.utils.PreferenceCache;
import com.calvero.client.website.utils.SdkConstants;
import com.zaltaza.tk.MainActivity;

import org.junit.Test;
import com.calvero.common.utils.ObjectStore;
import org.robolectric.shadows.ShadowDialog;

import stubs.runner.Host;

/** Agreements from the server and the double-service consent screen. */
public class AgreementTest extends Host {

    @Test
    public void agreementTextsComeFromTheServer() throws Exception {
        player.start();
        player.call("GetPrivacyInfo");
        // The base URL and the path are joined with no separator, so these expectations hold only
        // when baseUrl ends in a slash.
        assertEquals(server.baseUrl() + "agreement/private", player.lastMessage("OnLoadPrivateRegulationSucc"));
        player.call("GetCommodityTradingInfo");
        assertEquals(server.baseUrl() + "agreement/trading", player.lastMessage("OnLoadCommodityTradingSucc"));
    }

    @Test
    public void offlineWithNothingStoredTheAgreementFails() throws Exception {
        MainActivity main = player.start();
        // Stores null under ntAgreementInfo in sdkConfigParams, and the next lines remove the
        // active network, so there is neither a cached agreement nor a way to fetch one. The
        // failure message is then an empty string.
        ObjectStore.INSTANCE.saveObject(main, null, "ntAgreementInfo", "sdkConfigParams");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        player.call("GetUseRegulationsInfo");
        assertEquals("", player.lastMessage("OnLoadUseRegulationsFailed"));
    }

    @Test
    public void consentNeedsTheTickThenIsKept() throws Exception {
        MainActivity main = player.start();
        player.call("ShowDoubleService", "1");
        assertTrue(player.top() instanceof JPDoubleServiceActivity);
        player.tap("jp_double_service_confirm_button");
        // Confirming without the tick shows a dialog and keeps the consent screen open. Back
        // closes only that dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.back();
        player.tap("nt_jp_service_checkbox");
        player.tap("jp_double_service_confirm_button");
        assertSame(main, player.top());
        // Consent is kept under doubleServiceCheckedKey plus the area passed to ShowDoubleService,
        // here "1".
        assertTrue(PreferenceCache.INSTANCE.getBoolean(SdkConstants.doubleServiceCheckedKey + "1", false));
    }
}
