package com.google.android.libraries.play.games.internal;

public final class SessionBuilder extends df implements qg {
    public SessionBuilder(byte[] options) {
        super(qn.D());
    }

    // Not meant to be used; always fails.
    public SessionBuilder() {
        super(null);
        throw null;
    }
}
