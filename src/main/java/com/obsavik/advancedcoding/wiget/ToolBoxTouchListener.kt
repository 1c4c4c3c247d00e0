/*
 * Touch listener that consumes each event and asks the layout's parent to stop intercepting
 * touches, so the parent cannot take over the gesture.
 */
package com.obsavik.advancedcoding.wiget

import android.view.MotionEvent
import android.view.View

import org.jetbrains.anko.constraint.layout._ConstraintLayout

class ToolBoxTouchListener(val constraintLayout: _ConstraintLayout) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            constraintLayout.parent.requestDisallowInterceptTouchEvent(true)
        return true
    }
}
