/*
 * Builds a one-view item: a bare ImageView with id R.id.imageView is itself the root, with no
 * wrapping layout around it.
 */
package com.obsavik.advancedcoding.wiget.ui

import android.view.ViewGroup
import android.widget.ImageView
import com.obsavik.advancedcoding.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView

class LedRecyclerViewAdapterUI : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): ImageView = ui.run {
        imageView {
            id = R.id.imageView
        }
    }
}
