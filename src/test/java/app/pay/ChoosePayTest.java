/*
 * Checks that when switch 4 lists two pay types for every zone, a pay call from the game opens
 * ChoosePayActivity with both the points row and the Google Play row visible. Choosing Google Play
 * must then create the server order with the game's order number.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calvero.client.website.pay.view.ChoosePayActivity;
import com.calvero.client.website.user.LoginManager;
import com.zaltaza.tk.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.runner.Host;

/** Several pay types for the zone open the chooser. */
public class ChoosePayTest extends Host {
    @BeforeClass
    public static void payTypes() {
        // Two comma-separated entries lead to the chooser, where one entry goes straight to that
        // type's own screens.
        server.switches.get(4).put("ALL", "googleplay,platpoint");
    }

    @Test
    public void severalPayTypesOpenTheChooser() throws Exception {
        PayTest.login(player, PayTest.start(player));
        player.call("pay", PayTest.ROLE, "T6", "sku_1", "n", 0.99, "", "x|1", "1");
        assertTrue(player.top() instanceof ChoosePayActivity);
        assertEquals(View.VISIBLE, player.view("plat_point_ll").getVisibility());
        assertEquals(View.VISIBLE, player.view("google_ll").getVisibility());
        player.tap("choose_payment_google_pay_btn");
        assertEquals("T6", PayTest.last("function/trade/create").get("cpOrderId"));
    }
}
