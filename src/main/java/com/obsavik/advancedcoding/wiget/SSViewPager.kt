/*
 * Extends ViewPager so that touch input can be switched off. swipeEnabled is never set to true, so
 * both touch hooks return false and pages change only through code.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SSViewPager(context: Context, attr: AttributeSet) : ViewPager(context, attr) {

    // Touch paging stays off; the pager only ignores swipe gestures
    private var swipeEnabled = false

    /**
     * Returning false means gestures are never taken from child pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return when (swipeEnabled) {
            true -> {
                super.onInterceptTouchEvent(ev)
            }
            false -> {
                false
            }
        }
    }

    /**
     * Returning false marks the event as unconsumed, so it passes back up to the parent.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return when (swipeEnabled) {
            true -> {
                super.onTouchEvent(ev)
            }
            false -> {
                false
            }
        }
    }
}
