// Stand-in for Unity's UnityPlayer (the Unity engine is not served): it holds the current
// activity and prints each message sent to the game, one line a message, and keeps them for tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String value) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, value});
        }
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + value);
    }
}
