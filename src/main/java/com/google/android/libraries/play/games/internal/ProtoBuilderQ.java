/*
 * Extendable builder for ProtoMessageQ. Its array constructor seeds the base with ProtoMessageQ's
 * shared default instance, and the class adds no setters.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderQ extends ExtendableMessageBuilder implements ProtoMessageType {
    public ProtoBuilderQ(final byte[] array) {
        super(ProtoMessageQ.getDefaultInstance());
    }

    // Always throws.
    public ProtoBuilderQ() {
        super(null);
        throw null;
    }
}
