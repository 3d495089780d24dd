package com.google.android.libraries.play.games.internal;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A {@code kb} for a format specifier in a log message, such as {@code %s} or {@code %x}.
 */
public final class mb extends kb {
  public final zzgx c;

  // A cache of handlers for the first 10 argument indices and every {@code zzgx} value, all built
  // with {@code d9.a()}.
  public static final Map d;

  public mb(int index, zzgx formatChar, d9 options) {
    super(options, index);
    tb.a(formatChar, "format char");
    this.c = formatChar;
    if (!options.e()) {
      int conversion = formatChar.b();
      if (options.k()) {
        // Clears bit 0x20, which turns a lower-case conversion char into its upper-case form.
        conversion &= 0xFFDF;
      }
      StringBuilder f = new StringBuilder().append("%");
      options.l(f);
      f.append((char) conversion);
    } else {
      formatChar.e();
    }
  }

  /** Returns a cached instance when one exists for these arguments, else a new one. */
  public static mb e(int index, zzgx formatChar, d9 options) {
    if (index < 10 && options.e()) {
      Map formats = d;
      mb[] formatsForChar = (mb[]) formats.get(formatChar);
      return formatsForChar[index];
    }
    return new mb(index, formatChar, options);
  }

  @Override
  public final void a(lb out, Object arg) {
    out.b(arg, c, c());
  }

  static {
    Map formatsCopy = new EnumMap<>(zzgx.class);
    for (zzgx conversion : zzgx.values()) {
      mb[] formatsForChar = new mb[10];

      for (int argIndex = 0; argIndex < formatsForChar.length; argIndex++) {
        formatsForChar[argIndex] = new mb(argIndex, conversion, d9.a());
      }

      formatsCopy.put(conversion, formatsForChar);
    }

    d = Collections.unmodifiableMap(formatsCopy);
  }
}
