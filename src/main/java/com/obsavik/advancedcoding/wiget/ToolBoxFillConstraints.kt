/*
 * Pins a view to the parent's left, right and top edges with no margins, so it spans the full
 * width from the parent's top. Its bottom is left unconstrained. The invoke returns whatever
 * connect returns.
 */
package com.obsavik.advancedcoding.wiget

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.ViewConstraintBuilder

private class ToolBoxFillConstraints(private val constraintSet: ConstraintSetBuilder): (ViewConstraintBuilder) -> Unit {
    override fun invoke(viewConstraint: ViewConstraintBuilder) = constraintSet.connect(
        viewConstraint.run { LEFT to LEFT of PARENT_ID },
        viewConstraint.run { RIGHT to RIGHT of PARENT_ID },
        viewConstraint.run { TOP to TOP of PARENT_ID }
    )
}
