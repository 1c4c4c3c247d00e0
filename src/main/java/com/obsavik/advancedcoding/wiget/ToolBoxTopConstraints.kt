/*
 * Anchors the tool box to the parent's top-left corner. The top offset is taken from
 * workspace.toolBoxTop, reached through the outer ToolBoxConstraints that builds this with the
 * same set builder.
 */
package com.obsavik.advancedcoding.wiget

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.ViewConstraintBuilder

internal class ToolBoxTopConstraints(private val outer: ToolBoxConstraints, private val constraintSet: ConstraintSetBuilder): (ViewConstraintBuilder) -> Unit {
    override fun invoke(viewConstraint: ViewConstraintBuilder) {
        // Only left and top are set, so the view sizes itself. The toolBoxTop margin is read each
        // time this runs.
        constraintSet.connect(viewConstraint.run { LEFT to LEFT of PARENT_ID },
                viewConstraint.run { TOP to TOP of PARENT_ID } margin outer.workspace.toolBoxTop)
    }
}
