/*
 * Lays out the horizontal scroll view for the category page. It spans the parent's full width and
 * fills the height from the bottom of workspace.categoryContainer down to the parent's bottom.
 */
package com.obsavik.advancedcoding.wiget

import android.widget.HorizontalScrollView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.ViewConstraintBuilder

private class CategoryPageConstraints(private val scrollView: HorizontalScrollView, private val workspace: Workspace): (ConstraintSetBuilder) -> Unit {
    override fun invoke(constraintSet: ConstraintSetBuilder): Unit = with(constraintSet) {
        class CategoryPageScrollConstraints(private val constraintSet: ConstraintSetBuilder): (ViewConstraintBuilder) -> Unit {
            override fun invoke(viewConstraint: ViewConstraintBuilder): Unit = with(constraintSet) {
                // Pinning the left and right sides to the parent stretches the view across its
                // width. Linking its top to the bottom of the category container places the page
                // directly below that row.
                connect(
                    viewConstraint.run { LEFT to LEFT of PARENT_ID },
                    viewConstraint.run { RIGHT to RIGHT of PARENT_ID },
                    viewConstraint.run { TOP to BOTTOM of workspace.categoryContainer },
                    viewConstraint.run { BOTTOM to BOTTOM of PARENT_ID }
                )
            }
        }

        // Applies the rules above to the scroll view through the builder that is currently
        // running.
        scrollView(CategoryPageScrollConstraints(this))
    }
}
