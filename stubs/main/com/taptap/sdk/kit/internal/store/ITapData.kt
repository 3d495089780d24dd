// Stand-in for the TapTap kit's ITapData (tap-kit, not served): an item a TapDataStore keeps, ordered by
// its time.
package com.taptap.sdk.kit.internal.store

interface ITapData<T> : Comparable<T>, java.io.Serializable
