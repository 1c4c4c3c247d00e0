/*
 * Moves the left edge of a ConstraintLayout by editing the constraint set of the ConstraintLayout
 * that holds it and applying that set back.
 */
package com.obsavik.advancedcoding.extension

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

//===============================================================================================================================

/**
 * @desctiption Расширение ConstraintLayout-провайдера
 */

//===============================================================================================================================
//  РАСШИРЕНИЕ МЕТОДОВ ДОЧЕРНЕГО КЛАССА ConstraintLayout
//===============================================================================================================================
/**
 * @description Перепривязка левого края на лейауте
 */
fun ConstraintLayout.remakeLeft(view: View, left: Int, offset: Int = 0) {
    // If the parent is any other kind of view, nothing changes.
    if (parent is ConstraintLayout) {
        val constraints: ConstraintSet = ConstraintSet()
        // Cloning copies every current constraint of the parent, so applying the set afterwards
        // alters only the left connection.
        constraints.clone(parent as ConstraintLayout)

        // The margin is left plus offset: left 16 with offset 8 gives 24.
        constraints.connect(id, ConstraintSet.LEFT, view.id, ConstraintSet.LEFT, left + offset)

        constraints.applyTo(parent as ConstraintLayout)
    }
}
