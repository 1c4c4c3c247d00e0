/*
 * Anko builder that creates the tile from a cubroid name, adds it to the parent and then runs init
 * on it.
 */
@file:JvmName("SimpleCubroidViewKt")

package com.obsavik.advancedcoding.wiget

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.simpleCubroidView(cubroid: String, init: SimpleCubroidView.() -> Unit): SimpleCubroidView {
    return ankoView({ SimpleCubroidView(cubroid, it)},0, init)
}
