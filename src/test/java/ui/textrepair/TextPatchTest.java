package ui.textrepair;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import stubs.runner.Host;

/** At start the text patch is fetched from the static host and replaces the shown strings. */
public class TextPatchTest extends Host {
    @Test
    public void patchedStringShowsOnTheGiftScreen() throws Exception {
        player.start();
        assertEquals("Gift Code (patched)", TextRepairManager.INSTANCE.getRepairMap().get("ui_gift_exchange_title"));
        player.call("OpenGiftChange", "{\"roleId\":\"1\"}");
        assertEquals("Gift Code (patched)", ((TextView) player.view("gift_change_title")).getText().toString());
    }
}
