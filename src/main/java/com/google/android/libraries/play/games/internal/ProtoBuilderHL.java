/*
 * Builder for ProtoMessageHL. Its array constructor seeds MessageBuilder with ProtoMessageHL's
 * shared default instance, and the class adds no setters.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderHL extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderHL(final byte[] array) {
        super(ProtoMessageHL.getDefaultInstance());
    }

    // Always throws.
    public ProtoBuilderHL() {
        super(null);
        throw null;
    }
}
