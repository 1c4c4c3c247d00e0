package com.obsavik.advancedcoding.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.extension.dip2

/**
 * Connect list spacing: the three slots of the first row sit apart from the four below them.
 * Columns need none, each slot is centred in its spans.
 */
class ConnectItemDecoration : RecyclerView.ItemDecoration()
{
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        // Positions 0 to 2 are the first row (4 spans each of 12).
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, if (position >= 3) parent.dip2(15) else 0, 0, 0)
    }
}
