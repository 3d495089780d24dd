/*
 * Message wrapper whose starting instance is DefaultBytesP's default, passed up to ProtoBytesBase.
 */
package com.google.android.libraries.play.games.internal;

public final class ProtoBytesP extends ProtoBytesBase implements ProtoMessageType
{
  public ProtoBytesP(byte[] message)
  {
    super(
        DefaultBytesP.getDefaultInstance());
  }

  public ProtoBytesP() {
    super(null);
    throw null;
  }
}
