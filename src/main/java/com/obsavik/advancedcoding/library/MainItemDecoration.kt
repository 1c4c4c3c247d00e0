package com.obsavik.advancedcoding.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Project grid spacing: horizontal on each side of a cell, vertical above and below it. With
 * 14dp and 9dp a 87.5dp cell takes the 115.5dp column that MainActivity counts with.
 */
class MainItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration()
{
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        outRect.set(horizontal, vertical, horizontal, vertical)
    }
}
