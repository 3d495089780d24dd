/*
 * An interface with no members to implement.
 */
package com.google.android.libraries.play.games.internal;

public interface l6_2 {}
