// Stand-in for the TapTap kit's TapSdkKeep (tap-kit, not served): marks API that shrinking must keep.
package com.taptap.sdk.kit.internal.annotation

@Retention(AnnotationRetention.BINARY)
annotation class TapSdkKeep
