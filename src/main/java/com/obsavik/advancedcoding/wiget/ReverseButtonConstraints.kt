/*
 * Places the reverse button at the right end of its parent's row. The button is vertically
 * centered and kept layout.dip2(16) from the right edge.
 */
package com.obsavik.advancedcoding.wiget

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.extension.dip2
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.ViewConstraintBuilder
import org.jetbrains.anko.constraint.layout._ConstraintLayout

private class ReverseButtonConstraints(private val layout: _ConstraintLayout, private val button: SSButton): (ConstraintSetBuilder) -> Unit {
    override fun invoke(constraintSet: ConstraintSetBuilder): Unit = with(constraintSet) {
        class ReverseButtonViewConstraints(private val constraintSet: ConstraintSetBuilder): (ViewConstraintBuilder) -> Unit {
            override fun invoke(viewConstraint: ViewConstraintBuilder): Unit = with(constraintSet) {
                // Top and bottom both go to the parent, which centers the button vertically. The
                // margin applies only to the right-edge link. With no left constraint, the
                // button's horizontal place comes only from the right edge.
                connect(
                    viewConstraint.run { TOP to TOP of PARENT_ID },
                    viewConstraint.run { BOTTOM to BOTTOM of PARENT_ID },
                    viewConstraint.run { RIGHT to RIGHT of PARENT_ID } margin layout.dip2(16)
                )
            }

        }

        // Applies these rules to the button inside the same set builder.
        button(ReverseButtonViewConstraints(this))
    }
}
