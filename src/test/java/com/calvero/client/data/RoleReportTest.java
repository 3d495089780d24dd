/*
 * Checks what the game's reporting calls reach. Entering the game sends the role and push reports
 * and logs GameStart to Facebook and AppsFlyer. Events go to the monitors that the chosen list
 * allows. The ThinkingAnalytics ids and device id are answered, notification permission is
 * reported, and Bugly settings are applied. Facebook and AppsFlyer are seen only through their
 * captured log lines. The Facebook check reads once, while the AppsFlyer check polls because that
 * SDK logs from its own thread. The @After hook clears the process-wide login type after each
 * test.
 */
package com.calvero.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.zaltaza.tk.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import stubs.runner.Host;

/** Role reporting, events, analytics ids, push and crash reports, as the game calls them. */
public class RoleReportTest extends Host {
    /**
     * roleKey k must come back as the push report's uniqueId, and zoneId z1 as the role report's
     * areaId.
     */
    private static final String ROLE = "{\"roleId\":\"1\",\"roleName\":\"r\",\"serverId\":\"s1\",\"serverName\":\"S1\","
            + "\"roleLevel\":\"2\",\"roleKey\":\"k\",\"zoneId\":\"z1\",\"sumPay\":\"0\",\"gameRolePower\":\"1\"}";

    /** Facebook's AppEvents logs each event it creates (debug build). */
    private static boolean facebookLogged(String event) {
        // Scans only the logs already captured under this tag, with no waiting, so the event must
        // be logged before the call returns.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.contains("\"_eventName\":\"" + event + "\"")) return true;
        }
        return false;
    }

    /** AppsFlyer logs each event it sends, from its own thread. */
    private static boolean appsFlyerLogged(String event) throws InterruptedException {
        // Rescans all captured logs up to 50 times, 20 ms apart, for about one second in all. A
        // false answer therefore always costs that full second.
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.startsWith("AppsFlyer") && item.msg.endsWith("sendTrackingWithEvent: " + event)) return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The login-type override (SetLoginType) lives as long as the process: give the next test the configured channels. */
    @After
    public void clearLoginType() throws Exception {
        player.call("SetLoginType", "");
    }

    @Test
    public void enterGameReportsTheRoleToServerMonitorsAndPush() throws Exception {
        player.start();
        // Forcing the guest type lets loginCALVERO succeed with no taps, so the success message
        // can be read on the next line.
        player.call("SetLoginType", "guest");
        player.call("loginCALVERO");
        assertNotNull(player.lastMessage("OnLoginSuccess"));

        player.call("enterGame", ROLE);

        // Only the newest role report is checked, since the list keeps every report the server has
        // received.
        List<Map<String, String>> roles = server.requests.get("uout/info/report/role");
        assertEquals("1", roles.get(roles.size() - 1).get("roleId"));
        assertEquals("z1", roles.get(roles.size() - 1).get("areaId"));
        // Index 0 is the first push report, which must carry the token the push SDK holds for this
        // app.
        Map<String, String> push = server.requests.get("client/user/report").get(0);
        assertEquals(XGPushConfig.getToken(RuntimeEnvironment.getApplication()), push.get("xgDeviceToken"));
        assertEquals("k", push.get("uniqueId"));
        assertTrue(facebookLogged("GameStart"));
        assertTrue(appsFlyerLogged("GameStart"));
    }

    @Test
    public void eventsReachTheMonitorsTheListAllows() throws Exception {
        player.start();
        player.call("OnEvent", "{\"event_name\":\"all_evt\"}");
        assertTrue(facebookLogged("all_evt"));
        assertTrue(appsFlyerLogged("all_evt"));

        // 1: the list without AppsFlyer; otherwise the game's list, ["talkingdata"] until ResetEventList
        player.call("OnEventByNeedChannel", "{\"event_name\":\"no_af_evt\"}", 1);
        assertTrue(facebookLogged("no_af_evt"));
        // With 0 the game's list is used, and at this point it excludes Facebook.
        player.call("OnEventByNeedChannel", "{\"event_name\":\"td_evt\"}", 0);
        assertFalse(facebookLogged("td_evt"));
        // The BDC route also leaves Facebook out.
        player.call("OnEventByBDC", "{\"event_name\":\"bdc_evt\"}");
        assertFalse(facebookLogged("bdc_evt"));
        // After this reset, a 0-list event reaches AppsFlyer but not Facebook, as the next two
        // checks show.
        player.call("ResetEventList", 2, -1, -1);
        player.call("OnEventByNeedChannel", "{\"event_name\":\"af_evt\"}", 0);
        assertTrue(appsFlyerLogged("af_evt"));
        assertFalse(facebookLogged("af_evt"));
        // Checked this late so that no_af_evt has had the earlier polling time to show up. Finding
        // nothing shows that list 1 left AppsFlyer out.
        assertFalse(appsFlyerLogged("no_af_evt"));
        // Passing 0 ends the test without keeping the list that let af_evt reach AppsFlyer.
        player.call("ResetEventList", 0, -1, -1);
    }

    @Test
    public void analyticsIdsAnswerFromTheFirstMonitor() throws Exception {
        player.start();
        Context app = RuntimeEnvironment.getApplication();
        // Takes the ThinkingAnalytics instance for this app id, so its distinct and login ids can
        // be compared with the SDK's answers.
        ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(app, "standin0000000000000000000000000", "http://127.0.0.1");
        assertEquals(ta.getDistinctId(), player.call("GetTEDistinctId"));
        assertFalse(((String) player.call("GetDeviceId")).isEmpty());
        player.call("TEEnableThirdPartySharing", "acc1");
        // The account passed to TEEnableThirdPartySharing becomes the instance's login id.
        assertEquals("acc1", ta.getLoginId());
        // no bdc data monitor in this build: the BDC callback never fires
        assertEquals("", player.call("GetBdcServerBean"));
        assertNull(player.lastMessage("OnBDCInitCompleteCallBack"));
    }

    @Test
    public void pushRegistersAtStartAndAnswersWhetherNotificationsAreAllowed() throws Exception {
        player.start();
        assertNotNull(XGPushConfig.getToken(RuntimeEnvironment.getApplication()));
        // Notifications start enabled, so the first answer is true. Turning them off on the shadow
        // NotificationManager must flip the answer.
        assertEquals(true, player.call("UserIsAllowPush"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(false, player.call("UserIsAllowPush"));
    }

    @Test
    public void crashReportsGoToBugly() throws Exception {
        MainActivity main = player.start();
        // Bugly takes over uncaught exceptions for the JVM (and ends the process on one); the tests after this need it back
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            player.call("com.zaltaza.tk.BuglyCrashReportUtil.InitCrashReport", "900000001", "website", "1.0.0", false);
            player.call("com.zaltaza.tk.BuglyCrashReportUtil.SetUserId", "u1");
            player.call("com.zaltaza.tk.BuglyCrashReportUtil.PutUserData", "k1", "v1");
            player.call("com.zaltaza.tk.BuglyCrashReportUtil.SetUserSceneTag", 7);
        } finally {
            // Restored in finally, so a throwing call still leaves the JVM's handler in place.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Each setting is read back through CrashReport's own getters. User data and the scene tag
        // are looked up with the activity as the context.
        assertEquals("900000001", CrashReport.getAppID());
        assertEquals("website", CrashReport.getAppChannel());
        assertEquals("u1", CrashReport.getUserId());
        assertEquals("v1", CrashReport.getUserData(main, "k1"));
        assertEquals(7, CrashReport.getUserSceneTagId(main));
    }
}
