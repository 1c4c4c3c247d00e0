/*
 * Lays out one action block in a horizontal row of an Anko constraint layout, chaining it after
 * the child before it.
 */
package com.obsavik.advancedcoding.wiget

import com.obsavik.advancedcoding.extension.dip2

import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout._ConstraintLayout

class WorkspacePrepareActionLambda(
    private val layout: _ConstraintLayout,
    private val actionBlock: ActionBlock,
    private val i: Int
) : Function1<ConstraintSetBuilder, Unit> {
    override fun invoke(constraintSet: ConstraintSetBuilder) {
        with(constraintSet) {
            // Constraining both top and bottom to the parent (id 0) holds the block between the
            // parent's vertical edges.
            actionBlock.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP).of(0),
                    (ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM).of(0)
                )

                // i is the block's place in the row: i 0 starts at the parent's left edge, while i
                // 2 attaches to the right of child 1 with a dip2(5.5f) gap, so child i - 1 must
                // already exist.
                if (i == 0)
                    constraintSet.connect(
                        (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT).of(0)
                    )
                else
                    constraintSet.connect(
                        (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.RIGHT).of(
                            layout.getChildAt(i - 1)
                        ).margin(layout.dip2(5.5f))
                    )
            }
        }
    }
}
