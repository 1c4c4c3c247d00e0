/*
 * Lays out the workspace's shadow block and its four space views in one constraint set. The block
 * is placed at a fixed offset from the parent's top-left corner. Each space view is then tied to
 * an edge of the block. The class is itself a function over ConstraintSetBuilder, so it can be
 * passed wherever a constraint-set block is expected. It reads the block and its spaces from
 * workspace on each call.
 */
package com.obsavik.advancedcoding.wiget

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.extension.dip2

import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout

/**
 * Places the shadow block in the workspace and pins its four space views to it.
 */
class ShadowBlockConstraints (val constraintLayout: _ConstraintLayout, val workspace: Workspace) : (ConstraintSetBuilder) -> Unit {
    override fun invoke(constraints: ConstraintSetBuilder): Unit = with(constraints) {

        // 0 is the parent id
        workspace.shadowBlock {
            connect(
                    LEFT to LEFT of PARENT_ID margin constraintLayout.dip2(150),
                    TOP to TOP of PARENT_ID margin constraintLayout.dip2(150)
            )
        }
        // leftSpace and rightSpace share the block's top edge, so they sit inside the block at its
        // upper corners, each inset sideways by dip2(4.5f).
        workspace.shadowBlock.leftSpace {
            connect(
                    LEFT to LEFT of workspace.shadowBlock margin constraintLayout.dip2(4.5f),
                    TOP to TOP of workspace.shadowBlock
            )

        }

        // BOTTOM to TOP puts leftSpace2 above the block, with its bottom dip2(6) over the block's
        // top edge, while keeping leftSpace's left inset.
        workspace.shadowBlock.leftSpace2 {
            connect(
                    LEFT to LEFT of workspace.shadowBlock margin constraintLayout.dip2(4.5f),
                    BOTTOM to TOP of workspace.shadowBlock margin constraintLayout.dip2(6)
            )

        }

        workspace.shadowBlock.rightSpace {
            connect(
                    RIGHT to RIGHT of workspace.shadowBlock margin constraintLayout.dip2(4.5f),
                    TOP to TOP of workspace.shadowBlock
            )

        }

        // Mirrors leftSpace2 on the right: it sits above the block, with its right edge matching
        // rightSpace's inset.
        workspace.shadowBlock.rightSpace2 {
            connect(
                    RIGHT to RIGHT of workspace.shadowBlock margin constraintLayout.dip2(4.5f),
                    BOTTOM to TOP of workspace.shadowBlock margin constraintLayout.dip2(6)
            )

        }

    }
}
