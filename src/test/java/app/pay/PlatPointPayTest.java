/*
 * Checks that platform points pay follows the account's balance when switch 4 lists only
 * platpoint. With no points, a pay call opens RechargeActivity. After closing it and giving the
 * account 500 points, a second pay opens PlatPointPayActivity, and buying and confirming sends the
 * purchase. The game then gets OnPaySuccess, and the server marks the order delivered.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvero.client.website.pay.view.PlatPointPayActivity;
import com.calvero.client.website.pay.view.RechargeActivity;
import com.calvero.client.website.user.LoginManager;
import com.zaltaza.tk.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.runner.Host;

/** A zone whose pay type is "platpoint" pays with the platform points screens. */
public class PlatPointPayTest extends Host {
    @BeforeClass
    public static void payTypes() {
        server.switches.get(4).put("ALL", "platpoint");
    }

    @Test
    public void platformPointsPayOpensThePointScreensAndPays() throws Exception {
        MainActivity main = PayTest.start(player);
        PayTest.login(player, main);
        player.call("pay", PayTest.ROLE, "T4", "sku_1", "n", 0.99, "", "x|1", "1");
        assertTrue(player.top() instanceof RechargeActivity); // no points yet
        player.tap("header_close_rl");

        // The server keys points by the guest's login name read as a long, so that name must parse
        // as a number.
        server.setPoints(Long.parseLong(LoginManager.INSTANCE.getUserInfo().loginName), 500);
        // Waiting just over two seconds since the first pay call lets the pay throttle pass the
        // second one.
        player.waitMs(2100);
        player.call("pay", PayTest.ROLE, "T5", "sku_1", "n", 0.99, "", "x|1", "1");
        assertTrue(player.top() instanceof PlatPointPayActivity);
        player.tap("pay_plat_point_ensure_buy_btn");
        // button1 is the positive button of the confirm dialog raised by the buy tap.
        player.tap("android:id/button1");
        // A points order carries functionId 11, where a Google Play order carries 8.
        assertEquals("11", PayTest.last("function/trade/create").get("functionId"));
        assertNotNull(PayTest.last("pout/order/purchasePay"));
        JSONObject paid = new JSONObject(player.lastMessage("OnPaySuccess"));
        assertEquals("T5", paid.getString("game_order_id"));
        assertEquals("delivered", server.orderState(paid.getString("order_id")));
    }
}
