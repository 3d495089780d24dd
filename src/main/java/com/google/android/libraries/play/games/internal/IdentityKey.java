/*
 * Map key that pairs an object, compared by reference identity and not by equals, with an int
 * index. hashCode multiplies the identity hash by 0xFFFF and adds the index, so equal keys always
 * hash alike.
 */
package com.google.android.libraries.play.games.internal;

public final class IdentityKey {
  public final Object reference;
  public final int index;

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof IdentityKey)) {
      return false;
    }

    IdentityKey other = (IdentityKey) obj;
    return (reference == other.reference) && (index == other.index);
  }

  @Override
  public final int hashCode() {
    return System.identityHashCode(reference) * 0xFFFF + index;
  }

  public IdentityKey(Object reference, int index) {
    this.reference = reference;
    this.index = index;
  }
}
