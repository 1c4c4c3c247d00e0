/*
 * Tints a drawable with a solid colour in SRC_ATOP mode, so visible pixels take the colour and
 * transparent areas stay clear.
 */
package com.obsavik.advancedcoding.extension

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build

/**
 * @description Расширение Drawable-класса
 */

/* Изменение цвета векторной иконки */
fun Drawable.setTintColor(color: Int) {
    // BlendModeColorFilter exists only from Android Q, so older versions use the PorterDuff
    // overload with the same mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        colorFilter =
            BlendModeColorFilter(color, BlendMode.SRC_ATOP)
    } else {
        @Suppress("DEPRECATION") setColorFilter(
            color,
            PorterDuff.Mode.SRC_ATOP
        )
    }
}
