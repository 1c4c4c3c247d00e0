/*
 * Makes an ImageView act as a button whose image follows its state. prepare builds six drawable
 * ids from one base name and suffixes, then installs a touch listener. setDefaultImage chooses
 * among those ids by the enabled and selected state, and the setSelected and setEnabled overrides
 * call it on each change. An id that is not above zero is never applied, so the current image
 * stays.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.MotionEvent
import android.widget.ImageView

import com.obsavik.advancedcoding.library.Utility

import org.jetbrains.anko.sdk27.coroutines.onTouch

class SSButton(context: Context) : ImageView(context) {
    /**
     * These stay 0 until prepare runs, so state changes before that leave the image alone.
     */
    var normalId: Int = 0
    var disableId: Int = 0
    var pressedId: Int = 0
    var selectedId: Int = 0
    var selectedDisableId: Int = 0
    var selectedPressedId: Int = 0

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setDefaultImage()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setDefaultImage()
    }

    fun prepare(resourceName: String) {
        normalId = Utility.imageId(resourceName)
        selectedId = Utility.imageId(resourceName + "_selected")
        pressedId = Utility.imageId(resourceName + "_highlighted")
        disableId = Utility.imageId(resourceName + "_disabled")
        selectedDisableId = Utility.imageId(resourceName + "_selected_disabled")
        selectedPressedId = Utility.imageId(resourceName + "_selected_highlighted")

        setImageResource(normalId)
        // A selected or disabled state set before prepare shows its image at once.
        setDefaultImage()

        onTouch { _, event ->
            parent.requestDisallowInterceptTouchEvent(true)

            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // For example, a selected button shows selectedPressedId while pressed and
                    // goes back to selectedId on release.
                    val pressedImageId = if(isSelected) selectedPressedId else pressedId
                    if(pressedImageId > 0) setImageResource(pressedImageId)
                }

                MotionEvent.ACTION_UP -> setDefaultImage()
            }
        }
    }

    /**
     * Enabled and selected gives selectedId, enabled alone gives normalId, disabled and selected
     * gives selectedDisableId, and disabled alone gives disableId.
     */
    private fun setDefaultImage() {
        val id = if(isEnabled) {
            if(isSelected) selectedId
            else normalId
        } else {
            if(isSelected) selectedDisableId
            else disableId
        }

        if(id > 0) setImageResource(id)
    }
}
