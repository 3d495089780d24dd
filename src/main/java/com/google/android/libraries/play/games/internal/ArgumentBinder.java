/*
 * Collects arguments reported through addArgument, which records each argument's index from kb.b()
 * before passing the span on to the subclass's onArgument. finish first hands the binder to
 * context.a(), the same object getRegistry returns. It then rejects any gap in the indices from 0
 * up to the highest seen, and only after that calls the subclass's build.
 */
package com.google.android.libraries.play.games.internal;

public abstract class ArgumentBinder {
    public final ia context;
    /**
     * -1 means no argument has arrived yet, so an empty binder passes finish and reports an
     * argument count of 0.
     */
    public int highestIndex = -1;
    public int bitmask = 0;

    public ArgumentBinder(ia context) {
        tb.a(context, "context");
        this.context = context;
    }

    public abstract Object build();

    public abstract void onArgument(int begin, int end, kb formattedField);

    public final void addArgument(int begin, int end, kb formatted) {
        // Only indices 0 to 31 fit in the int mask; a larger index is noted in highestIndex alone.
        if (formatted.b() < 32) {
            this.bitmask = (1 << formatted.b()) | this.bitmask;
        }
        this.highestIndex = Math.max(this.highestIndex, formatted.b());
        onArgument(begin, end, formatted);
    }

    public final Object finish() {
        this.context.a().a(this);
        // Indices 0, 1 and 3 give mask 0b1011 and next 0b1100; their AND is 0b1000, so finish
        // throws and names index 2, the trailing zeros of ~0b1011. An index above 31 passes only
        // if all 32 bits are set, which makes next wrap to 0.
        int next = this.bitmask + 1;
        // Every index up to the highest one must have been referenced.
        if ((next & this.bitmask) != 0 || (this.highestIndex > 31 && next != 0)) {
            throw zzjm.d(String.format("unreferenced arguments [first missing index=%d]", new Object[]{Integer.valueOf(Integer.numberOfTrailingZeros(~this.bitmask))}), this.context.b());
        }
        return build();
    }

    public final int getArgumentCount() {
        return this.highestIndex + 1;
    }

    public final qb getRegistry() {
        return this.context.a();
    }

    public final String getName() {
        return this.context.b();
    }
}
