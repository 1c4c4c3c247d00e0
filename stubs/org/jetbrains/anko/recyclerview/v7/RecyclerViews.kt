// Small stand-in for the Anko library (org.jetbrains.anko.recyclerview.v7), written for this project:
// replaces Anko's recyclerView builder, here for the androidx RecyclerView.
package org.jetbrains.anko.recyclerview.v7

import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.custom.ankoView

/**
 * Unlike Anko's, this takes no theme argument; theme is always 0.
 */
inline fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView =
    ankoView({ RecyclerView(it) }, 0, init)
