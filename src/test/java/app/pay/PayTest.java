package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.calvero.client.inner.ChannelManager;
import com.calvero.client.website.pay.iap.BasePayService;
import com.calvero.client.website.pay.iap.BillingImpl;
import com.calvero.client.website.user.LoginManager;
import com.calvero.client.website.user.presenter.CommonLoginPresenter;
import com.zaltaza.tk.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubs.runner.Host;

/** Pay, product details and points pay, from MainActivity as the game calls them. */
public class PayTest extends Host {
    static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"n\",\"serverId\":\"1\",\"serverName\":\"s1\",\"roleLevel\":\"10\","
            + "\"roleVipLevel\":\"0\",\"partyName\":\"\",\"roleCreateTime\":\"1700000000\",\"balance\":\"0\",\"balanceTwo\":\"0\","
            + "\"roleKey\":\"k1\",\"zoneId\":\"1\",\"sumPay\":\"0\"}";

    /** The server's pay types are set before the class starts (the app asks for them as it is made). A fresh app process (pay types and the session live as long as the process), with the Play Store on the device. */
    static MainActivity start(stubs.runner.Player player) throws Exception {
        return start(player, true);
    }

    static MainActivity start(stubs.runner.Player player, boolean playStore) throws Exception {
        LoginManager.INSTANCE.clearLoginState();
        PayManager.INSTANCE.setPayTypes("");
        // each test's clock starts afresh while the process lives on: so do the pay throttle and the order window
        java.lang.reflect.Field lastTap = ChannelManager.class.getDeclaredField("mLastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(ChannelManager.INSTANCE, 0);
        java.lang.reflect.Field creating = Class.forName("com.calvero.client.core.service.OrderService").getDeclaredField("creating");
        creating.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) creating.get(null)).set(false);
        java.lang.reflect.Field client = BillingImpl.class.getDeclaredField("client"); // the Play Billing client of the last app start
        client.setAccessible(true);
        client.set(null, null);
        BillingImpl.INSTANCE.setReady(false);
        MainActivity main = player.start();
        if (playStore) player.install("com.android.vending");
        return main;
    }

    /** Logs in as the device's guest through the SDK's own login presenter, then enters the game. */
    static void login(stubs.runner.Player player, MainActivity main) throws Exception {
        new CommonLoginPresenter<>(true).guestLogin(main);
        player.settle();
        assertNotNull(player.lastMessage("OnLoginSuccess"));
        player.call("enterGame", ROLE);
        player.waitMs(2100);
    }

    static Map<String, String> last(String route) {
        List<Map<String, String>> calls = server.requests.get(route);
        return calls == null ? null : calls.get(calls.size() - 1);
    }

    @Test
    public void googlePlayPayCreatesTheOrderAndReportsBillingsAnswer() throws Exception {
        login(player, start(player));
        player.call("pay", ROLE, "T1", "sku_1", "n", 0.99, "", "x|1", "1");
        Map<String, String> order = last("function/trade/create");
        assertEquals("T1", order.get("cpOrderId"));
        assertEquals("8", order.get("functionId"));
        assertEquals("sku_1", order.get("goodsId"));
        // Play Billing can't reach Google here: its failure comes back to the game as the code maps it
        player.waitMs(5000);
        JSONObject failed = new JSONObject(player.lastMessage("OnPayFailed"));
        assertEquals("2000", failed.getString("code"));
        assertEquals("T1", failed.getString("gameTradeNo"));
        assertNull(player.lastMessage("OnPaySuccess"));
    }

    @Test
    public void payBeforeLoginAndWithoutRoleFail() throws Exception {
        MainActivity main = start(player);
        player.call("pay", ROLE, "T\"2\\", "sku_1", "n", 0.99, "", "x|1", "1"); // a quote and a backslash in the game's order number
        assertEquals("2110", new JSONObject(player.lastMessage("OnPayFailed")).getString("code"));
        assertEquals("T\"2\\", new JSONObject(player.lastMessage("OnPayFailed")).getString("gameTradeNo"));
        assertEquals("", player.lastMessage("OnLogoutSuccess"));

        login(player, main);
        player.call("pay", ROLE.replace("\"roleId\":\"r1\"", "\"roleId\":\"\""), "T3", "sku_1", "n", 0.99, "", "x|1", "1");
        JSONObject failed = new JSONObject(player.lastMessage("OnPayFailed"));
        assertEquals("8010", failed.getString("code"));
        assertEquals("T3", failed.getString("gameTradeNo"));
    }

    @Test
    public void querySkuDetailsAnswersWithBillingsResult() throws Exception {
        login(player, start(player, false)); // without the Play Store Billing answers at once (with it, it keeps reconnecting here)
        player.call("QuerySkuDetails", "sku_1;sku_2", "inapp", "1");
        player.waitMs(5000);
        assertNotNull(player.lastMessage("OnSkuDetailFailed"));
    }

    @Test
    public void aPendingPurchaseFoundLaterIsDelivered() throws Exception {
        login(player, start(player));
        player.call("pay", ROLE, "T7", "sku_1", "n", 0.99, "", "x|1", "1");
        String orderId = PayManager.INSTANCE.getPayInfo().getPlatTradeNo(); // the order the server made
        server.markPaid(orderId);
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.zaltaza.tk\",\"productId\":\"sku_1\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok\",\"obfuscatedProfileId\":\"" + orderId + "\",\"quantity\":1}", "sig");
        BasePayService.Companion.getInstance().checkPurchase(player.top(), purchase);
        player.settle();
        assertNotNull(last("pout/supplement/order/get/type"));
        assertEquals("delivered", server.orderState(orderId));
    }

    @Test
    public void aSecondOrderWithinTwoSecondsOfTheFirstIsRefused() throws Exception {
        MainActivity main = start(player);
        login(player, main);
        int orders = server.requests.getOrDefault("function/trade/create", List.of()).size();
        main.pay(ROLE, "T8", "sku_1", "n", 0.99, "", "x|1", "1"); // two taps before the pay screen of the first has come up
        Thread.sleep(2000); // 2 s later: the pay throttle lets the second tap through
        main.pay(ROLE, "T9", "sku_1", "n", 0.99, "", "x|1", "1");
        player.settle();
        assertEquals(orders + 1, server.requests.get("function/trade/create").size());
    }
}
