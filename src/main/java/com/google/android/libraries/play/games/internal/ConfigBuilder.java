package com.google.android.libraries.play.games.internal;

public final class ConfigBuilder extends df implements qg {
    public ConfigBuilder(byte[] options) {
        super(qe.D());
    }

    // Not meant to be used; always fails.
    public ConfigBuilder() {
        super(null);
        throw null;
    }
}
