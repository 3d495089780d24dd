/*
 * Interface whose default withCallback stores the callback as the stager and returns this.
 */
package com.google.android.libraries.play.games.internal;

public interface StagerBuilder
{
  @Deprecated
  StagerRef getStagerRef();

  default StagerBuilder withCallback(ProtoCallback callback) {
    getStagerRef().setStager(callback);
    return this;
  }
}
