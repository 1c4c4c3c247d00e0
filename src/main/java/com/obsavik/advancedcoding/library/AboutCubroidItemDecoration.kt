package com.obsavik.advancedcoding.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.extension.dip2

/**
 * Spacing of the two-column block list: a gap between the 180dp columns and, above every row but
 * the first, room for the bubbles that rise over the icons.
 */
class AboutCubroidItemDecoration : RecyclerView.ItemDecoration()
{
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        val position = parent.getChildAdapterPosition(view)
        val half = parent.dip2(12)
        // Left column pads its right side, right column its left: 24dp between them.
        val left = if (position % 2 == 0) 0 else half
        val right = if (position % 2 == 0) half else 0
        val top = if (position >= 2) parent.dip2(12) else 0
        outRect.set(left, top, right, 0)
    }
}
