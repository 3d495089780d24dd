/*
 * A q9 implementation whose a method does nothing with its arguments.
 */
package com.google.android.libraries.play.games.internal;

import java.util.Iterator;

public final class n9 implements q9 {
   @Override
   public final void a(q8 context, Iterator iterator, Object value) {
   }
}
