/*
 * Checks voice chat from the game's calls. The role report at enterGame starts the voice engine.
 * Joining a room must set the engine's room id and start AudioService in the foreground. The
 * microphone fails until the permission is granted, then turns the engine's mic on. Volumes,
 * recording and playback work, and leaving clears the room. A second test shows that recording
 * fails both without the permission and, once it is granted, before enterGame.
 */
package com.calvero.client.global.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.calvero.client.global.inner.gme.AudioService;
import com.tencent.TMG.ITMGContext;
import com.tencent.TMG.TMGContext;
import com.zaltaza.tk.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.runner.Host;

/** Voice chat through GmeChatService and the voice engine, and the microphone permission. */
public class VoiceChatTest extends Host {
    private static final String ROLE = "{\"roleId\":\"1\",\"roleName\":\"r\",\"serverId\":\"s1\",\"serverName\":\"S1\","
            + "\"roleKey\":\"k\",\"zoneId\":\"z1\",\"sumPay\":\"0\"}";

    @Test
    public void roomMicrophonePermissionVolumesAndRecording() throws Exception {
        player.start();
        player.call("enterGame", ROLE); // its role report starts the voice engine (Init with gmeAppId and the role id)

        player.call("enterVoiceRoom", "room1");
        // The answer is action code 2005, a bar, then JSON where result 0 means the room was
        // joined. Leaving answers with 2006.
        assertEquals("2005|{\"roomId\":\"room1\",\"result\":0,\"message\":\"\"}", player.lastMessage("OnChatActionCallback"));
        // The engine is taken straight from ITMGContext so its room, mic and recording state can
        // be checked directly.
        TMGContext engine = (TMGContext) ITMGContext.GetInstance(null);
        assertEquals("room1", engine.GetRoomId());
        // Joining starts AudioService. The test builds the service from that intent and runs
        // startCommand to see it post a foreground notification.
        Intent service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioService.class.getName(), service.getComponent().getClassName());
        AudioService audio = Robolectric.buildService(AudioService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(audio).getLastForegroundNotification());

        player.call("enableMicrophone", true);
        // Before the grant, enabling fails with 4010.
        assertEquals("4010", player.lastMessage("OnEnableMicrophoneFailed"));
        player.grant();
        assertEquals("true", player.lastMessage("OnPermissionCallback"));
        player.call("enableMicrophone", true);
        assertEquals("", player.lastMessage("OnEnableMicrophoneSuccess"));
        // Mic state 1 shows the engine's microphone on after the granted enable.
        assertEquals(1, engine.GetAudioCtrl().GetMicState());

        // The first argument is the speaker volume and the second the microphone volume, as the
        // getters read back.
        player.call("setChatVolume", 50, 60);
        assertEquals(50, player.call("getVoiceSpeakerVolume"));
        assertEquals(60, player.call("getVoiceMicrophoneVolume"));

        player.call("startRecordVoice", "rec1", "en");
        assertEquals("true", player.lastMessage("OnStartRecordVoiceResult"));
        assertTrue(engine.IsRecording());
        player.call("stopRecordVoice");
        player.call("playRecordFile", "rec1"); // the file recorded under that name
        // A playback failure shows only as a log line, so every captured log is scanned for it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("playRecordFile fail"));

        player.call("exitVoiceRoom", "room1");
        assertTrue(player.lastMessage("OnChatActionCallback").startsWith("2006|"));
        // Leaving clears the room id to null.
        assertEquals(null, engine.GetRoomId());
    }

    @Test
    public void recordWithoutPermissionOrBeforeInitFails() throws Exception {
        MainActivity main = player.start();
        player.call("startRecordVoice", "rec0", "en");
        assertEquals("false", player.lastMessage("OnStartRecordVoiceResult"));
        // Without the permission, the failed start also asks for RECORD_AUDIO with request code
        // 1000.
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Still false with the permission granted, because no enterGame has started the engine in
        // this test.
        player.call("startRecordVoice", "rec0", "en");
        assertEquals("false", player.lastMessage("OnStartRecordVoiceResult"));
        assertEquals(false, ((TMGContext) ITMGContext.GetInstance(null)).IsRecording());
    }
}
