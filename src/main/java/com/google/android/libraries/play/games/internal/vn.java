/*
 * Chainable setters over the wn held in field b. Each method calls h() first, forwards its
 * argument to the matching wn method, and returns this. The byte[] constructor ignores its
 * argument and starts from wn.L().
 */
package com.google.android.libraries.play.games.internal;

public final class vn extends df implements qg {

    public vn(byte[] parcelable) {
        super(wn.L());
    }

    public final vn s(om compositeRequestMessage) {
        h();
        ((wn) this.b).F(compositeRequestMessage);
        return this;
    }

    public final vn t(int count) {
        h();
        ((wn) this.b).G(count);
        return this;
    }

    public final vn u(long timeMicros) {
        h();
        ((wn) this.b).H(timeMicros);
        return this;
    }

    public final vn v(Iterable values) {
        h();
        ((wn) this.b).I(values);
        return this;
    }

    public final vn w(zl clientEventReport) {
        h();
        ((wn) this.b).J(clientEventReport);
        return this;
    }

    public final vn x(long durationMicros) {
        h();
        ((wn) this.b).K(durationMicros);
        return this;
    }

    // Not usable; always throws.
    public vn() {
        super(null);
        throw null;
    }
}
