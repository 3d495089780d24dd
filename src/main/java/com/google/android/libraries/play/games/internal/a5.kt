/*
 * Holds a network info provider and b; signalStrengthProvider is not kept.
 */
package com.google.android.libraries.play.games.internal

class a5(
    val networkInfoProvider: g4_2,
    signalStrengthProvider: k4_2,
    val b: Any?)
