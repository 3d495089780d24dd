package com.google.android.libraries.play.games.internal;

public final class RequestBuilder extends df implements qg {
    public RequestBuilder(byte[] options) {
        super(q2_2.D());
    }

    // Not meant to be used; always fails.
    public RequestBuilder() {
        super(null);
        throw null;
    }
}
