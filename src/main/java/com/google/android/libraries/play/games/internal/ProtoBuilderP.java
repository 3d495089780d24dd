/*
 * Builder for ProtoMessageP. Its array constructor seeds MessageBuilder with ProtoMessageP's
 * shared default instance, and the class adds no setters.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderP extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderP(final byte[] array) {
        super(ProtoMessageP.getDefaultInstance());
    }

    // Always throws.
    public ProtoBuilderP() {
        super(null);
        throw null;
    }
}
