/*
 * Adds an SSButton to an Anko layout from a base resource name.
 */
@file:JvmName("SSButtonKt")

package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

fun ViewManager.ssButton(resourceName: String, init: SSButton.() -> Unit): SSButton {
    return ankoView(SSBUTTON, 0) {
        init()
        // Runs after init, so states set there get matching images.
        prepare(resourceName)
    }
}
val SSBUTTON = { ctx: Context -> SSButton(ctx) }
