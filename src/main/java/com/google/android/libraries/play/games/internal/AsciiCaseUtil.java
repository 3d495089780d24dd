/*
 * Lowercases only ASCII letters A to Z, returning the same String object when none occur and
 * copying into a char array from the first uppercase letter onward.
 */
package com.google.android.libraries.play.games.internal;

public final class AsciiCaseUtil {
  public static String toLowerAscii(String string) {
    int length = string.length();
    for (int i = 0; i < length; i++) {
      if (isAsciiUpper(string.charAt(i))) {
        char[] value = string.toCharArray();
        while (i < length) {
          char c = value[i];
          if (isAsciiUpper(c)) {
            // XOR with 0x20 flips the case bit, so 'A' (0x41) becomes 'a' (0x61); this only works
            // because c is already known to be in A to Z.
            value[i] = (char) (c ^ 0x20);
          }
          i++;
        }
        return String.valueOf(value);
      }
    }
    return string;
  }

  public static boolean isAsciiUpper(char c) {
    return (c >= 'A') && (c <= 'Z');
  }
}
