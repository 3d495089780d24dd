/*
 * Stateless check, shared through INSTANCE, that accepts only the integers 0, 1, 2 and 3.
 */
package com.google.android.libraries.play.games.internal;

public final class ModeFilterFour implements ValueChecker
{
  public static final ValueChecker INSTANCE = new ModeFilterFour();

  @Override
  public final boolean isValid(int index) {
    return index == 0 || index == 1 || index == 2 || index == 3;
  }
}
