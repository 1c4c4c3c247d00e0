/*
 * Builds the constraints that place an action block at the offsets held by an ActionObject, along
 * with its four space views, in a constraint layout. invoke pins the block to the parent at those
 * stored offsets, then positions the spaces against the block with the same margins the drag
 * constraints use. The plain spaces share the block's top edge just inside its left or right side,
 * and the numbered spaces sit above it.
 */
package com.obsavik.advancedcoding.wiget

import androidx.constraintlayout.widget.ConstraintLayout

import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.model.ActionObject
import com.obsavik.advancedcoding.model.StageObject

import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder

class WorkspaceLoadStageLambda(
    private val actionBlock: ActionBlock,
    private val actionObject: ActionObject,
    private val layout: ConstraintLayout,
    private val stageObject: StageObject,
    private val workspace: Workspace,
    private val project: Int
) :
    Function1<ConstraintSetBuilder, Unit> {

    override fun invoke(constraintSet: ConstraintSetBuilder) {
        with(constraintSet) {
            // Id 0 is the parent in ConstraintSet, so the stored values are absolute offsets: left
            // 300 and top 150 put the block 300 from the parent's left edge and 150 from its top,
            // with no workspace offset added.
            actionBlock.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT).of(0)
                        .margin(actionObject.left),
                    (ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP).of(0)
                        .margin(actionObject.top)
                )
            }

            actionBlock.leftSpace.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT).of(actionBlock)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP).of(actionBlock)
                )
            }
            actionBlock.leftSpace2.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT).of(actionBlock)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.TOP).of(actionBlock)
                        .margin(layout.dip2(6))
                )
            }
            actionBlock.rightSpace.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT).of(actionBlock)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP).of(actionBlock)
                )
            }
            // Keeps rightSpace's dip2(4.5f) right-edge inset but attaches this space's bottom to
            // the block's top, leaving dip2(6) between them.
            actionBlock.rightSpace2.invoke {
                constraintSet.connect(
                    (ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT).of(actionBlock)
                        .margin(layout.dip2(4.5f)),
                    (ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.TOP).of(actionBlock)
                        .margin(layout.dip2(6))
                )
            }
        }
    }
}
