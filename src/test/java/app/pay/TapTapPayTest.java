/*
 * Checks the taptap pay type end to end when it is the only type listed for every zone. The shared
 * helper logs in, pays, and checks that the server order uses functionId 21 and that the checkout
 * screen shows the product and its price. It then taps pay, comes back, and either marks the
 * queried order paid or leaves it unpaid. It keeps confirming the completion dialog until the game
 * gets the expected answer. A third test reads product details through the same channel.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taptap.payment.sdk.activity.PaymentActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.runner.Host;

/** A zone whose pay type is "taptap" pays through the taptap fun channel and the TapTap payment screens. */
public class TapTapPayTest extends Host {
    @BeforeClass
    public static void payTypes() {
        server.switches.get(4).put("ALL", "taptap");
    }

    /**
     * Walks the view tree depth first and joins each TextView's text followed by a bar, so one
     * contains check covers the whole screen. Views that are neither text nor group add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Pays on the checkout screen, comes back from the provider's page; the order is paid or not when the client checks. */
    private void payOnCheckout(String cpOrderId, boolean paid) throws Exception {
        PayTest.login(player, PayTest.start(player));
        player.call("pay", PayTest.ROLE, cpOrderId, "sku_1", "n", 0.99, "", "x|1", "1");
        player.waitMs(3000);
        // Read right after the wait, so the order must already exist by then.
        assertEquals("21", PayTest.last("function/trade/create").get("functionId"));
        assertTrue(player.top() instanceof PaymentActivity);
        String checkout = texts(player.view("payment_details"));
        // The joined text is passed as the failure message, so a miss shows what the screen held.
        assertTrue(checkout, checkout.contains("sku_1") && checkout.contains("USD 0.99"));
        player.tap("pay");
        player.back(); // back from the provider's page
        // The id comes from the last get-order request the client made, so the server state set
        // next applies to the very order it checks.
        String orderId = PayTest.last("api/pay/order/v2/get-order").get("order_id");
        if (paid) server.markPaid(orderId);
        // Polls at most eight times, a second apart, and stops as soon as the expected message
        // exists. Each round confirms the completion dialog if it is showing, so the client checks
        // the order again.
        for (int i = 0; i < 8 && player.lastMessage(paid ? "OnPaySuccess" : "OnPayFailed") == null; i++) {
            player.waitMs(1000);
            Dialog asked = ShadowDialog.getLatestDialog(); // "Have you completed the payment?"
            if (asked != null && asked.isShowing()) player.tap("confirm");
        }
    }

    @Test
    public void paidCheckoutReachesTheGameAsPaySuccess() throws Exception {
        payOnCheckout("T9", true);
        assertNotNull(player.lastMessage("OnPaySuccess"));
    }

    @Test
    public void unpaidCheckoutReachesTheGameAsPayFailed() throws Exception {
        payOnCheckout("T10", false);
        JSONObject failed = new JSONObject(player.lastMessage("OnPayFailed"));
        assertEquals("2000", failed.getString("code"));
        assertEquals("T10", failed.getString("gameTradeNo"));
    }

    @Test
    public void skuDetailsComeFromTheTapTapChannel() throws Exception {
        PayTest.login(player, PayTest.start(player));
        player.call("QuerySkuDetails", "sku_1", "inapp", "1");
        player.waitMs(2000);
        JSONObject sku = new JSONObject(new JSONObject(player.lastMessage("OnSkuDetailCallback")).getString("sku_1"));
        assertEquals("USD 0.99", sku.getString("price"));
        // Micros are the price times a million: 0.99 gives 990000.
        assertEquals("990000", sku.getString("priceAmountMicros"));
        assertNotNull(PayTest.last("api/pay/order/v2/get-products"));
    }
}
