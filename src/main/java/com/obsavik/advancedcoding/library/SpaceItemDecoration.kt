package com.obsavik.advancedcoding.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same space on every side of each cell, so neighbouring LED cells are two spaces apart.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration()
{
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        outRect.set(space, space, space, space)
    }
}
