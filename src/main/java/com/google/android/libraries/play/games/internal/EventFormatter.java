/*
 * Appends a call site as class.method:line to a builder, but only when n is 1 and the site is not
 * SourceSite.INVALID. The boolean reports whether anything was appended; for n = 2 it returns
 * false and leaves the builder untouched.
 */
package com.google.android.libraries.play.games.internal;

public final class EventFormatter {
    public static boolean appendEventDetails(final int n, final SourceSite site, final StringBuilder sb) {
        if (n - 1 != 0) {
            return false;
        }
        if (site == SourceSite.INVALID) {
            return false;
        }
        sb.append(site.getClassName());
        sb.append('.');
        sb.append(site.getMethodName());
        sb.append(':');
        sb.append(site.getLineNumber());
        return true;
    }
}
