// Stand-in for the host's part: the base of the start runner and the tests. Before the app starts it brings up the
// server stand-in on loopback and points the SDK at it with the `calvero.server` setting; the device's sign-in service
// is CredentialServiceStandIn.
package stubs.runner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CredentialServiceStandIn.class)
public abstract class Host {
    protected static ServerStandIn server;
    protected final Player player = new Player();

    @BeforeClass
    public static void startServer() {
        server = ServerStandIn.start();
        System.setProperty("calvero.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("calvero.server");
    }

    /** Logs in as the device's guest, as the game does. */
    protected void login() throws Exception {
        player.call("SetLoginType", "guest");
        player.call("loginCALVERO");
    }

    /** No user, whatever an earlier test of the class left in the SDK's process-wide state. */
    protected void loggedOut() throws Exception {
        player.call("logoutAnyway");
        server.expireTokens();
    }
}
