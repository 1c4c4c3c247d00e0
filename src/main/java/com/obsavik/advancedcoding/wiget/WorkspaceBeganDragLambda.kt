/*
 * Builds the constraints that place a dragged action block and its four space views in a
 * constraint layout, as a Function1 that can be passed wherever a ConstraintSetBuilder lambda is
 * taken. invoke first pins the block to the parent from the drag point plus the workspace's
 * horizontalX and scrollY, then anchors each space view to the block's edges. The spaces are
 * constrained to the block's id, so they move with the block.
 */
package com.obsavik.advancedcoding.wiget

import androidx.constraintlayout.widget.ConstraintLayout

import com.obsavik.advancedcoding.extension.dip2

import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder

class WorkspaceBeganDragLambda(
    private val block: ActionBlock,
    private val point: IntArray,
    private val layout: ConstraintLayout,
    private val workspace: Workspace,
    private val actionBlock: ActionBlock
) : Function1<ConstraintSetBuilder, Unit> {
    override fun invoke(constraintSet: ConstraintSetBuilder) {
        with(constraintSet) {
            // Id 0 is ConstraintSet.PARENT_ID, so both margins are absolute offsets from the
            // parent: a point of 120,80 with horizontalX 40 and scrollY 200 gives a left margin of
            // 160 and a top margin of 280.
            block.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT).of(0)
                        .margin(point[0] + workspace.horizontalX),
                    (ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP).of(0)
                        .margin(point[1] + workspace.scrollY)
                )
            }

            block.leftSpace.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT).of(block)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP).of(block)
                )
            }
            // BOTTOM to TOP puts this space above the block, with its bottom dip2(6) over the
            // block's top, while leftSpace sits level with the block's top.
            block.leftSpace2.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT).of(block)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.TOP).of(block)
                        .margin(layout.dip2(6))
                )
            }
            block.rightSpace.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT).of(block)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP).of(block)
                )
            }
            block.rightSpace2.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT).of(block)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.TOP).of(block)
                        .margin(layout.dip2(6))
                )
            }
        }
    }
}
