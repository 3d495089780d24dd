/*
 * Calls the share entry points with no real apps installed and reads each result from the last
 * Unity message of its callback, or from the latest dialog or toast. A helper writes a small real
 * video, so a path that exists can be told apart from one that does not.
 */
package com.calvero.client.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.calvero.client.api.utils.RUtil;
import com.zaltaza.tk.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.runner.Host;

/** Link and image share through the Facebook channel, video share to apps, save to gallery. */
public class ShareTest extends Host {

    /**
     * Writes 2048 zero bytes to clip.mp4 in the app's files directory and returns the file. Only
     * the file's existence and size matter, and each call overwrites the same file.
     */
    private File video(MainActivity main) throws Exception {
        File f = new File(main.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    @Test
    public void linkAndImageShareReachTheFacebookShareAndAnswerTheGame() throws Exception {
        player.start();
        // no Facebook app: the image share stops at once
        player.call("Share", "{\"shareType\":\"facebook\",\"shareContent\":\"hi\",\"sharePictureUrl\":\"https://x/a.png\"}");
        assertEquals("1602", player.lastMessage("OnShareCallBack"));
        // a link share asks for a Facebook login first; the player leaves it, so the share fails
        player.call("Share", "{\"shareType\":\"facebook\",\"shareLinkUrl\":\"https://example.org\"}");
        // Leaving the login ends the share with 1600, not with the 1602 of the missing app.
        assertEquals("1600", player.lastMessage("OnShareCallBack"));
    }

    @Test
    public void videoShareOffersTheChannelsAndSendsToTheChosenApp() throws Exception {
        MainActivity main = player.start();
        player.call("ShareVideoToApps", "t", "c", "", "/sdcard/a.mp4");
        // An empty channel list is refused before anything is shown. The answer is 1600 and the
        // reason, joined by "|".
        assertEquals("1600|share channel is empty!", player.lastMessage("OnShareVideoToApps"));

        player.call("ShareVideoToApps", "t", "c", "Facebook,YouTube", "/sdcard/a.mp4");
        // Two channels bring up a chooser dialog, and back dismisses it without sharing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.back();

        // Registers the YouTube package so the chosen channel has an app to receive the clip, and
        // the path now points at a file that exists.
        player.install("com.google.android.youtube");
        player.call("ShareVideoToApps", "t", "c", "YouTube", video(main).getPath());
        player.tap("nt_share_channel_ll");
        // The tap first reports the chosen channel by name, then OnShareVideoToApps reports 200.
        assertEquals("YouTube", player.lastMessage("OnClickShareVideoApp"));
        assertEquals("200", player.lastMessage("OnShareVideoToApps"));
    }

    @Test
    public void savesTheVideoToTheGallery() throws Exception {
        MainActivity main = player.start();
        player.call("SaveVideoToGallery", video(main).getPath());
        assertEquals(RUtil.getString(main, "string_save_video_success"), ShadowToast.getTextOfLatestToast());
        // none.mp4 is never written, so saving it shows the failure toast.
        player.call("SaveVideoToGallery", new File(main.getFilesDir(), "none.mp4").getPath());
        assertEquals(RUtil.getString(main, "string_save_video_failed"), ShadowToast.getTextOfLatestToast());
    }
}
