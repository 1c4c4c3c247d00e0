// Small stand-in for the Anko library (org.jetbrains.anko.constraint.layout), written for this
// project: replaces Anko's ConstraintLayout builder, _ConstraintLayout and the constraint-set DSL.
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/** ConstraintLayout whose builder block can size its children with lparams. */
open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {

    /** Gives this view fresh ConstraintLayout params of the given size. */
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent): T {
        layoutParams = ConstraintLayout.LayoutParams(width, height)
        return this
    }
}

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit): _ConstraintLayout =
    ankoView({ _ConstraintLayout(it) }, 0, init)

/**
 * Clones this layout's current constraints into a builder, runs init on it, applies the result to
 * the layout and returns it.
 */
fun ConstraintLayout.applyConstraintSet(init: ConstraintSetBuilder.() -> Unit): ConstraintSet {
    val builder = ConstraintSetBuilder()
    builder.clone(this)
    builder.init()
    builder.applyTo(this)
    return builder
}

/** A ConstraintSet with a small DSL: `view { connect(LEFT to RIGHT of other margin m) }`. */
class ConstraintSetBuilder : ConstraintSet() {

    enum class Side(val value: Int) {
        LEFT(ConstraintSet.LEFT),
        RIGHT(ConstraintSet.RIGHT),
        TOP(ConstraintSet.TOP),
        BOTTOM(ConstraintSet.BOTTOM)
    }

    /** One side of a view tied to one side of a target (0 is the parent), with an optional margin. */
    class Connection(
        val viewId: Int,
        val side: Side,
        val targetId: Int,
        val targetSide: Side,
        val marginValue: Int? = null
    ) {
        infix fun margin(value: Int): Connection = Connection(viewId, side, targetId, targetSide, value)
    }

    /** Runs init with a builder for this view's constraints. */
    operator fun View.invoke(init: ViewConstraintBuilder.() -> Unit) {
        ViewConstraintBuilder(id).init()
    }

    fun connect(vararg connections: Connection) {
        for (c in connections) {
            val margin = c.marginValue
            if (margin == null) {
                connect(c.viewId, c.side.value, c.targetId, c.targetSide.value)
            } else {
                connect(c.viewId, c.side.value, c.targetId, c.targetSide.value, margin)
            }
        }
    }
}

/** Builds connections starting from one view, e.g. `LEFT to RIGHT of other`. */
class ViewConstraintBuilder(private val viewId: Int) {

    infix fun Pair<ConstraintSetBuilder.Side, ConstraintSetBuilder.Side>.of(targetViewId: Int): ConstraintSetBuilder.Connection =
        ConstraintSetBuilder.Connection(viewId, first, targetViewId, second)

    infix fun Pair<ConstraintSetBuilder.Side, ConstraintSetBuilder.Side>.of(targetView: View): ConstraintSetBuilder.Connection =
        of(targetView.id)
}
