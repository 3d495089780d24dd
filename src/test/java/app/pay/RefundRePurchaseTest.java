package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvero.client.website.supplement.view.SupplementActivity;
import com.calvero.client.website.user.LoginManager;
import com.calvero.client.website.user.presenter.CommonLoginPresenter;
import com.zaltaza.tk.MainActivity;

import org.junit.Test;

import stubs.runner.Host;

/** A refunded purchase stops the next login (server code 1005) at the re-purchase screen; its own class, as the refund stays on the account. */
public class RefundRePurchaseTest extends Host {
    @Test
    public void aRefundedBuyerIsSentToBuyAgainAtLogin() throws Exception {
        MainActivity main = PayTest.start(player);
        PayTest.login(player, main);
        player.call("pay", PayTest.ROLE, "T9", "sku_1", "n", 0.99, "", "x|1", "1");
        server.markRefunded(PayManager.INSTANCE.getPayInfo().getPlatTradeNo());
        player.waitMs(5000);
        LoginManager.INSTANCE.clearLoginState();
        int before = player.messageCount();
        new CommonLoginPresenter<>(true).guestLogin(main);
        player.settle();
        assertNotNull(PayTest.last("pout/supplement/order/get/info"));
        player.tap("android:id/button1"); // the re-purchase prompt
        assertTrue(player.top() instanceof SupplementActivity);
        assertEquals(before, player.messageCount()); // no OnLoginSuccess until the refund is bought back
    }
}
