package com.zaltaza.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.runner.Host;

/** The app starts as Android starts it, and a MainActivity call reaches the game through Unity's stand-in. */
public class StartTest extends Host {
    @Test
    public void startsAndAnswersTheGame() throws Exception {
        MainActivity main = player.start();
        assertTrue(MyApplication.class.isInstance(main.getApplication()));
        assertEquals(0, player.call("GetNotchWidth"));
        player.call("exit");
        assertEquals("", player.lastMessage("ShowGameQuit"));
    }
}
