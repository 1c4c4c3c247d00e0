/*
 * Adapts an LedPad's selected array to the drag-select library. The item count and selection state
 * read that array, every index is selectable, and selection changes are passed to dragReload.
 */
package com.obsavik.advancedcoding.library

import com.afollestad.dragselectrecyclerview.DragSelectReceiver
import com.obsavik.advancedcoding.wiget.LedPad

class DragReceiver(val ledPad: LedPad) : DragSelectReceiver {
    override fun getItemCount(): Int {
        return ledPad.selected.size
    }

    override fun isSelected(index: Int): Boolean {
        return ledPad.selected[index]
    }

    override fun isIndexSelectable(index: Int): Boolean {
        return true
    }

    override fun setSelected(index: Int, selected: Boolean) {
       ledPad.dragReload(index, selected)
    }

}
