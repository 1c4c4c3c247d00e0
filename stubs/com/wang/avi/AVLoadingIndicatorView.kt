// Small stand-in written for this project; replaces AVLoadingIndicatorView (an animated loading
// indicator) with a plain view whose show and hide calls only change its visibility.
package com.wang.avi

import android.content.Context
import android.view.View

class AVLoadingIndicatorView(context: Context) : View(context) {

    /**
     * Nothing is drawn, so the indicator style is ignored.
     */
    fun setIndicator(indicatorName: String) {
    }

    /**
     * Nothing is drawn, so the colour is ignored.
     */
    fun setIndicatorColor(color: Int) {
    }

    fun show() {
        visibility = VISIBLE
    }

    /**
     * Shows the view at once, where the library fades it in.
     */
    fun smoothToShow() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
