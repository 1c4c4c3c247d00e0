/*
 * On every touch of the horizontal scroll view, asks its parent not to intercept touch events, so
 * the parent does not take over the drag.
 */
package com.obsavik.advancedcoding.wiget

import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko._HorizontalScrollView

private class CategoryPageTouchHandler(private val scrollView: _HorizontalScrollView) {
    suspend operator fun invoke(coroutineScope: CoroutineScope, view: View, motionEvent: MotionEvent) {
        scrollView.parent.requestDisallowInterceptTouchEvent(true)
    }
}
