/*
 * Orders Files by last-modified time, oldest first; a is a shared instance.
 */
package com.google.android.libraries.play.games.internal;

import java.io.File;
import java.util.Comparator;

public final class n6_2 implements Comparator {
   public static final n6_2 a = new n6_2();

   @Override
   public final int compare(Object first, Object second) {
      File fileA = (File)first;
      File fileB = (File)second;
      if (fileA.lastModified() == fileB.lastModified()) {
         return 0;
      } else {
         // Equal times already returned 0 above, so a later fileA gives 1 here, e.g. 200 against
         // 100.
         return fileA.lastModified() >= fileB.lastModified() ? 1 : -1;
      }
   }
}
