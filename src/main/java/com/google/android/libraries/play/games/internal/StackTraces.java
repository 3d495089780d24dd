/*
 * Chooses one stack getter at class load and uses it for every caller lookup. Each listed class is
 * loaded by reflection and built through its no-argument constructor; the first that succeeds
 * wins, and FallbackStackGetter is used when none do.
 */
package com.google.android.libraries.play.games.internal;

public final class StackTraces
{
  public static final String[] STACK_GETTER_CLASS_NAMES = {
      "com.google.common.flogger.util.StackWalkerStackGetter",
      "com.google.common.flogger.util.JavaLangAccessStackGetter",
  };
  public static final StackGetter GETTER;

  static {
    StackGetter getter = null;

    // Classes are tried in array order; any Throwable, such as a missing class or a failed cast,
    // moves on to the next name.
    for (String stackGetterClassName : STACK_GETTER_CLASS_NAMES) {
      try {
        getter =
            Class.forName(stackGetterClassName)
                .asSubclass(StackGetter.class)
                .getDeclaredConstructor()
                .newInstance();
      } catch (Throwable ignore) {
        // Ignored
      }
      if (getter != null) {
        break;
      }
    }
    GETTER = getter != null ? getter : new FallbackStackGetter();
  }

  public static StackTraceElement getCaller(Class targetClass, int limit)
  {
    Preconditions.checkNotNull(targetClass, "target");
    // Passes a fixed 2 as the last argument to the chosen getter.
    return GETTER.getCallerElement(targetClass, 2);
  }

  public static StackTraceElement[] getCallers(Class targetClass, int limit, int depth)
  {
    // Only positive limits or exactly -1 pass; 0 and any other negative value throw.
    if (limit <= 0 && limit != -1) {
      throw new IllegalArgumentException("invalid maximum depth: " + 0);
    }
    return GETTER.getCallerElements(targetClass, limit, 2);
  }
}
