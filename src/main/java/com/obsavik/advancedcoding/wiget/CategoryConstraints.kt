/*
 * Builds the constraints for one category button and its loading indicator in a row of categories.
 * The button is centered vertically in the parent. It sits to the right of the last entry in
 * workspace.category, or at the parent's left edge when that list is empty. The indicator is then
 * pinned on all four sides to the button, so it takes the button's exact bounds and covers it.
 * Each view gets its own local builder class, and the button is constrained before the indicator.
 */
package com.obsavik.advancedcoding.wiget

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.extension.dip2
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.ViewConstraintBuilder
import org.jetbrains.anko.constraint.layout._ConstraintLayout

private class CategoryConstraints(private val button: SSButton,
                                  private val indicatorView: AVLoadingIndicatorView,
                                  private val layout: _ConstraintLayout,
                                  private val workspace: Workspace,
                                  private val resourceNames: Array<String>): (ConstraintSetBuilder) -> Unit {
    override fun invoke(constraintSet: ConstraintSetBuilder): Unit = with(constraintSet) {
        // Top and bottom both go to the parent, which centers the button vertically.
        class CategoryButtonConstraints(private val constraintSet: ConstraintSetBuilder): (ViewConstraintBuilder) -> Unit {
            override fun invoke(viewConstraint: ViewConstraintBuilder): Unit = with(constraintSet) {
                connect(viewConstraint.run { TOP to TOP of PARENT_ID }, viewConstraint.run { BOTTOM to BOTTOM of PARENT_ID })

                // The position depends on what workspace.category holds at call time. If this
                // button were already in the list, lastOrNull would return the button itself, so
                // it must be added only after this runs.
                workspace.category.also {
                    if (it.size == 0) {
                        // The first category has no neighbour, so it starts at the parent's left
                        // edge with a margin of layout.dip2(8).
                        connect(viewConstraint.run { LEFT to LEFT of PARENT_ID } margin layout.dip2(8))
                    } else {
                        // With a non-empty list, lastOrNull never yields null here. Each later
                        // button follows the previous one with the smaller layout.dip2(6) gap.
                        it.lastOrNull()?.also {
                            connect(viewConstraint.run { LEFT to RIGHT of it } margin layout.dip2(6))
                        }
                    }
                }
            }
        }

        button(CategoryButtonConstraints(this))

        // Matching all four sides of the indicator to the button gives it the button's bounds, so
        // it overlays the button.
        class CategoryIndicatorConstraints(private val constraintSet: ConstraintSetBuilder): (ViewConstraintBuilder) -> Unit {
            override fun invoke(viewConstraint: ViewConstraintBuilder): Unit = with(constraintSet) {
                connect(
                        viewConstraint.run { LEFT to LEFT of button },
                        viewConstraint.run { RIGHT to RIGHT of button },
                        viewConstraint.run { TOP to TOP of button },
                        viewConstraint.run { BOTTOM to BOTTOM of button }
                )
            }
        }

        // Runs after the button's own constraints, which have already been added to the same set.
        indicatorView(CategoryIndicatorConstraints(this))
    }
}
