/*
 * Grid layout manager whose canScrollVertically always returns false, so the list never scrolls
 * vertically, whatever its content size.
 */
package com.obsavik.advancedcoding.library

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class FixedGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
