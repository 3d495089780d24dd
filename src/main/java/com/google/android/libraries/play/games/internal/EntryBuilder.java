/*
 * Builder over a ql message that starts from ql.H(); addEntry and clearEntries each call h()
 * before changing the held message, and both return this so calls can chain.
 */
package com.google.android.libraries.play.games.internal;

public final class EntryBuilder extends df implements qg {
    public EntryBuilder(byte[] options) {
        super(ql.H());
    }

    public final EntryBuilder addEntry(ql entry) {
        h();
        ((ql) this.b).F(entry);
        return this;
    }

    public final EntryBuilder clearEntries() {
        h();
        ((ql) this.b).G();
        return this;
    }

    // Not meant to be used; always fails.
    public EntryBuilder() {
        super(null);
        throw null;
    }
}
