/*
 * Builder for ProtoMessageH0. Its array constructor seeds MessageBuilder with ProtoMessageH0's
 * shared default instance, and the class adds no setters.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderH0 extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderH0(final byte[] array) {
        super(ProtoMessageH0.getDefaultInstance());
    }

    // Always throws.
    public ProtoBuilderH0() {
        super(null);
        throw null;
    }
}
