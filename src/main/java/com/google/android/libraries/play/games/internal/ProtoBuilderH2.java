/*
 * Builder for ProtoMessageH2. Its array constructor seeds MessageBuilder with ProtoMessageH2's
 * shared default instance, and the class adds no setters.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderH2 extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderH2(final byte[] array) {
        super(ProtoMessageH2.getDefaultInstance());
    }

    // Always throws.
    public ProtoBuilderH2() {
        super(null);
        throw null;
    }
}
