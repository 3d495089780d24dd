/*
 * Callback receiving a tid string and an Object named last.
 */
package com.google.android.libraries.play.games.internal;

public interface ValueListener {
    void onValue(String tid, Object last);
}
