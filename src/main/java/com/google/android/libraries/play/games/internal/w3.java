/*
 * Abstract class that declares it implements a4_2, c4_2 and t4_2, with no members.
 */
package com.google.android.libraries.play.games.internal;

public abstract class w3 implements a4_2, c4_2, t4_2 {
}
