package app.pay;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.runner.Host;

/** Issue 6: a zone whose pay type is "taptap" hands the pay to TapPayMgr, which orders with function id 21 for the taptap channel. */
public class TapTapPayTest extends Host {
    @BeforeClass
    public static void payTypes() {
        server.switches.get(4).put("ALL", "taptap");
    }

    @Test
    public void taptapPayTypeOrdersForTheTapTapChannel() throws Exception {
        PayTest.login(player, PayTest.start(player));
        player.call("pay", PayTest.ROLE, "T9", "sku_1", "n", 0.99, "", "x|1", "1");
        player.waitMs(3000);
        assertEquals("21", PayTest.last("function/trade/create").get("functionId"));
        assertEquals("T9", PayTest.last("function/trade/create").get("cpOrderId"));
    }
}
