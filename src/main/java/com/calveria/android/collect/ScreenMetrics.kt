package com.calveria.android.collect

/** The display's size in pixels and its density. */
data class ScreenMetrics(
    val widthPixels: Int,
    val heightPixels: Int,
    val densityDpi: Int,
    val xdpi: Float,
    val ydpi: Float
)
