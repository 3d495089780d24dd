package com.google.android.libraries.play.games.internal;

public final class ProfileBuilder extends df implements qg {
    public ProfileBuilder(byte[] options) {
        super(qr.D());
    }

    // Not meant to be used; always fails.
    public ProfileBuilder() {
        super(null);
        throw null;
    }
}
