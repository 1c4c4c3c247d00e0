/*
 * Flips the button's selected state on every click, so taps alternate between selected and
 * unselected.
 */
package com.obsavik.advancedcoding.wiget

import android.view.View
import kotlinx.coroutines.CoroutineScope

private class ReverseButtonToggle(private val button: SSButton) {
    suspend operator fun invoke(coroutineScope: CoroutineScope, view: View?) {
        button.isSelected = !button.isSelected
    }
}
