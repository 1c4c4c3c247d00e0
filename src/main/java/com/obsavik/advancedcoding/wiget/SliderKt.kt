/*
 * Lets Anko layouts add a Slider inline, built from the given data and color, then runs init on
 * it.
 */
@file:JvmName("SliderKt")

package com.obsavik.advancedcoding.wiget

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.slider(data: SliderData, basicColor: Int, init: Slider.() -> Unit): Slider {
    return ankoView({ Slider(data, basicColor, it) }, theme = 0, init = init)
}
