/*
 * Builder for NestedMessage. Its array constructor seeds MessageBuilder with NestedMessage's
 * shared default instance, and the class adds no setters.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderHU extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderHU(final byte[] array) {
        super(NestedMessage.getDefaultInstance());
    }

    // Always throws.
    public ProtoBuilderHU() {
        super(null);
        throw null;
    }
}
