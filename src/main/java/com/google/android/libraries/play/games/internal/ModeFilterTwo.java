/*
 * Stateless check, shared through INSTANCE, that accepts only the integers 0 and 1.
 */
package com.google.android.libraries.play.games.internal;

public final class ModeFilterTwo implements ValueChecker
{
  public static final ValueChecker INSTANCE = new ModeFilterTwo();

  @Override
  public final boolean isValid(int code) {
    return code == 0 || code == 1;
  }
}
