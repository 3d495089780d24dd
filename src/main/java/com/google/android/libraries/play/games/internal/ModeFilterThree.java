/*
 * Stateless check, shared through INSTANCE, that accepts only the integers 0, 1 and 2.
 */
package com.google.android.libraries.play.games.internal;

public final class ModeFilterThree implements ValueChecker
{
  public static final ValueChecker INSTANCE = new ModeFilterThree();

  @Override
  public final boolean isValid(int type) {
    return type == 0 || type == 1 || type == 2;
  }
}
