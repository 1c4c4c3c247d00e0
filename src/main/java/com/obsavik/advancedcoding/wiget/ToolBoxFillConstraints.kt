package com.obsavik.advancedcoding.wiget

import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.ViewConstraintBuilder

/**
 * Pins the view to the parent's left, right and top with no margins, so it spans the full width at
 * the top. No bottom constraint is set, so the view keeps its own height.
 */
private class ToolBoxFillConstraints(private val constraintSet: ConstraintSetBuilder): (ViewConstraintBuilder) -> Unit {
    // A target id of 0 is the parent layout
    override fun invoke(viewConstraint: ViewConstraintBuilder) = constraintSet.connect(
        viewConstraint.run { LEFT to LEFT of 0 },
        viewConstraint.run { RIGHT to RIGHT of 0 },
        viewConstraint.run { TOP to TOP of 0 }
    )
}
