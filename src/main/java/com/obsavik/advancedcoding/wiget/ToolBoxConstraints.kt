/*
 * Constrains workspace.toolBoxContainer by handing this set builder to ToolBoxTopConstraints,
 * which reads its top margin through this object's workspace.
 */
package com.obsavik.advancedcoding.wiget

import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder

internal class ToolBoxConstraints(val workspace: Workspace): (ConstraintSetBuilder) -> Unit {
    override fun invoke(constraintSet: ConstraintSetBuilder) {
        with(constraintSet) {
            workspace.toolBoxContainer(ToolBoxTopConstraints(this@ToolBoxConstraints, constraintSet))
        }
    }
}
