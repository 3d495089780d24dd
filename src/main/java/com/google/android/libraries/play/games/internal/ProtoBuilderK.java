/*
 * Builder over ProtoMessageK with chainable setters for its timestamp and event fields.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderK extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderK(final byte[] array) {
        super(ProtoMessageK.getDefaultInstance());
    }

    public final ProtoBuilderK withTimestamp(final long n) {
        this.copyOnWrite();
        ((ProtoMessageK) this.instance).setTimestamp(n);
        return this;
    }

    /**
     * A null event throws NullPointerException from ProtoMessageK.setEvent, after copyOnWrite has
     * already run.
     */
    public final ProtoBuilderK withEvent(final EventPayload event) {
        this.copyOnWrite();
        ((ProtoMessageK) this.instance).setEvent(event);
        return this;
    }

    // Always throws.
    public ProtoBuilderK() {
        super(null);
        throw null;
    }
}
