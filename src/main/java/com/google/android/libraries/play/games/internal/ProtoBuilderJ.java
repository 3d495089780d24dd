/*
 * Builder over CountMessage that starts from its default instance. withCount is its only setter.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBuilderJ extends MessageBuilder implements ProtoMessageType {
    public ProtoBuilderJ(final byte[] array) {
        super(CountMessage.getDefaultInstance());
    }

    /**
     * copyOnWrite runs before setCount touches instance; the builder then returns itself for
     * chaining.
     */
    public final ProtoBuilderJ withCount(final int n) {
        this.copyOnWrite();
        ((CountMessage) this.instance).setCount(n);
        return this;
    }

    // Always throws.
    public ProtoBuilderJ() {
        super(null);
        throw null;
    }
}
