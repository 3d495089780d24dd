package com.google.android.libraries.play.games.internal;

public final class ChannelBuilder extends df implements qg {
    public ChannelBuilder(byte[] options) {
        super(u1_2.D());
    }

    // Not meant to be used; always fails.
    public ChannelBuilder() {
        super(null);
        throw null;
    }
}
