package com.calvero.client.website.user;

import static org.junit.Assert.assertNotNull;

import com.calvero.client.inner.ChannelManager;
import com.calvero.client.website.user.db.DBHelper;
import com.zaltaza.tk.MainActivity;

import org.junit.Before;

import stubs.runner.Host;

/** Starts a fresh app for the account tests: the SDK's process-wide objects outlive one test, Android's state does not. */
public abstract class AccountHost extends Host {
    protected MainActivity main;

    @Before
    public void freshProcess() throws Exception {
        java.lang.reflect.Field clicked = ChannelManager.class.getDeclaredField("mLastClickTime");
        clicked.setAccessible(true);
        clicked.setLong(null, Long.MIN_VALUE / 2); // the throttle's clock restarts with each test
        java.lang.reflect.Field db = DBHelper.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null); // the account DB of the previous test's files
        main = player.start();
        player.call("SetLoginType", "null");
    }

    /** Registers an email account on RegisterActivity from the first login screen; returns Unity's OnLoginSuccess. */
    protected String register(String email, String password) throws Exception {
        player.call("loginCALVERO");
        player.tap("nt_login_main_login_now_btn");
        player.tap("nt_account_register");
        player.type("nt_register_username_edit", email);
        player.type("nt_account_password_edit", password);
        player.tap("nt_register_service_checkbox");
        player.tap("nt_reg_btn_register");
        assertNotNull(player.lastMessage("OnLoginSuccess"));
        player.waitMs(2100);
        return player.lastMessage("OnLoginSuccess");
    }

    protected String guestLogin() throws Exception {
        login();
        player.waitMs(2100);
        return player.lastMessage("OnLoginSuccess");
    }

    protected int count(String route) {
        java.util.List<?> calls = server.requests.get(route);
        return calls == null ? 0 : calls.size();
    }

    protected int messages(String method) {
        int n = 0;
        synchronized (com.unity3d.player.UnityPlayer.messages) {
            for (String[] m : com.unity3d.player.UnityPlayer.messages) if (m[1].equals(method)) n++;
        }
        return n;
    }
}
