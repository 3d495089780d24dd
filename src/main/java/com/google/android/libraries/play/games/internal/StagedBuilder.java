/*
 * Abstract builder whose build() passes the subclass's createValue() result to the required Stager
 * and returns what it stages; without a stager, build throws IllegalStateException before
 * createValue runs.
 */
package com.google.android.libraries.play.games.internal;

import androidx.annotation.Nullable;

public abstract class StagedBuilder
{
  @Nullable
  public Stager stager;

  public final StagedBuilder setStager(Stager stager) {
    this.stager = stager;
    return this;
  }

  public final Object build() {
    Stager stager = this.stager;
    if (stager == null) {
      throw new IllegalStateException("Required field 'stager' was not set.");
    }
    return stager.stage(createValue());
  }

  public abstract Object createValue();
}
