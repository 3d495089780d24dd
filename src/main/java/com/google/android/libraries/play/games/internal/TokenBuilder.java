package com.google.android.libraries.play.games.internal;

public final class TokenBuilder extends df implements qg {
    public TokenBuilder(byte[] options) {
        super(qj.D());
    }

    // Not meant to be used; always fails.
    public TokenBuilder() {
        super(null);
        throw null;
    }
}
