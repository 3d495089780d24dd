/*
 * Builder for ProtoMessageH1. Its array constructor seeds MessageBuilder with ProtoMessageH1's
 * shared default instance, and the class adds no setters.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderH1 extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderH1(final byte[] array) {
        super(ProtoMessageH1.getDefaultInstance());
    }

    // Always throws.
    public ProtoBuilderH1() {
        super(null);
        throw null;
    }
}
