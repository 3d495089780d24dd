/*
 * HolderBase subclass that carries one public, mutable SettingsMessage field.
 */
package com.google.android.libraries.play.games.internal;

public final class SettingsHolder extends HolderBase {
    public SettingsMessage settings;
}
