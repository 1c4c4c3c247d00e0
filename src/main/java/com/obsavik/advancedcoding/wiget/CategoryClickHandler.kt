/*
 * Ignores taps on a category button that is already selected; otherwise it calls
 * workspace.sound.toggle() and passes the button's index to the workspace to handle.
 */
package com.obsavik.advancedcoding.wiget

import android.view.View
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.constraint.layout._ConstraintLayout

class CategoryClickHandler(private val button: SSButton, private val index: Int, private val layout: _ConstraintLayout, private val workspace: Workspace, private val resourceNames: Array<String>) {
    suspend operator fun invoke(coroutineScope: CoroutineScope, view: View?) {
        // Tapping the current category returns early, so neither the sound nor the category
        // handling runs.
        if (button.isSelected) return

        workspace.sound.toggle()
        workspace.handleSelectedCategory(index)
    }
}
