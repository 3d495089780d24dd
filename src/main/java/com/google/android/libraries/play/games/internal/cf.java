/*
 * Answers whether a class is a subclass of if_ and, if so, gets its mg info by asking the instance
 * that if_.g returns for that class to run operation 3. The single shared instance is kept in
 * field a and also returned by a().
 */
package com.google.android.libraries.play.games.internal;

/**
 * Supplies message info for {@link if_} message classes.
 */
public final class cf implements ng {

  public static final cf a = new cf();

  @Override
  public final boolean zzb(Class clazz) {
    return if_.class.isAssignableFrom(clazz);
  }

  @Override
  public final mg zzc(Class clazz) {
    if (!if_.class.isAssignableFrom(clazz)) {
      throw new IllegalArgumentException("Unsupported message type: " + clazz.getName());
    }

    try {
      Class<? extends if_> asSubclass = clazz.asSubclass(if_.class);
      if_ defaultInstance = if_.g(asSubclass);

      // Operation 3 lands on case 2 in the w switches below, which return the result of if_.i.
      return (mg) defaultInstance.w(3, null, null);
    } catch (Exception e) {
      throw new RuntimeException("Unable to get message info for " + clazz.getName(), e);
    }
  }

  public static cf a() {
    return a;
  }
}
