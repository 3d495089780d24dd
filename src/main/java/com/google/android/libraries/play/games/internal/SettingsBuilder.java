package com.google.android.libraries.play.games.internal;

public final class SettingsBuilder extends df implements qg {
    public SettingsBuilder(byte[] options) {
        super(r0_2.D());
    }

    // Not meant to be used; always fails.
    public SettingsBuilder() {
        super(null);
        throw null;
    }
}
