/*
 * Declares an empty final class with no members and no behavior.
 */
package com.google.android.libraries.play.games.internal;

public final class cg {}
