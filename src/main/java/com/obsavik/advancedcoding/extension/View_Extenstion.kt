/*
 * Extension helpers for views laid out in a ConstraintLayout, used to position and style block
 * widgets. The dip2 functions turn dip values into pixels, and the remake functions use them for
 * margins and widths. Each remake function copies the parent's current constraints into a
 * ConstraintSet, changes one view's entries, and applies the set back to the parent. The
 * View-to-View overloads choose the anchor view and then call the id-based overloads, which do the
 * constraint work.
 */
package com.obsavik.advancedcoding.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.library.Constants
import com.obsavik.advancedcoding.wiget.ActionBlock
import com.obsavik.advancedcoding.wiget.ShadowBlock
import org.jetbrains.anko.constraint.layout._ConstraintLayout

/**
 * Extra scale applied in every dip2 conversion, on top of the screen density.
 */
const val ratio = 2

/**
 * Only INVISIBLE counts as hidden, so a GONE view reads as false; assigning false always makes the
 * view VISIBLE.
 */
var View.isHidden: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        visibility = if (value) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

// Assignments are ignored; the frame always reflects the view's current bounds.
var View.frame: Rect
    get() = Rect(left, top, right, bottom)
    set(value) {

    }


// Bounds grown by the collision range on every side; assignments are ignored.
var View.extensionFrame: Rect
    get() = Rect(
        left - Constants.Collision.range,
        top - Constants.Collision.range,
        right + Constants.Collision.range,
        bottom + Constants.Collision.range
    )
    set(value) {

    }


fun View.dip2(value: Int): Int = context.dip2(value)
fun View.dip2(value: Float): Int = context.dip2(value)

fun Fragment.dip2(value: Int): Int = requireActivity().dip2(value)
fun Fragment.dip2(value: Float): Int = requireActivity().dip2(value)

/**
 * Scales by density and ratio, then truncates; for example 10 at density 3 gives 10 * 3 * 2 = 60
 * px.
 */
fun Context.dip2(value: Int): Int = (value * (resources.displayMetrics.density) * ratio).toInt()
fun Context.dip2(value: Float): Int = (value * (resources.displayMetrics.density) * ratio).toInt()


/**
 * Only an ActionBlock inside a _ConstraintLayout is resized; for any other view the cloned set is
 * applied back unchanged.
 */
fun View.remakeWidth(childCount: Int){
    (this.parent as? _ConstraintLayout)?.let {
        val set = ConstraintSet()
        set.clone(it)
        (this as? ActionBlock)?.let {
            // A childCount of 0 or 1 both give imageWidth alone; each further child adds
            // dip2(30.5f), so 3 children at density 2 add 2 * 122 = 244 px.
            if(childCount == 0){
                set.constrainWidth(it.id, it.imageWidth)
            }else{
                set.constrainWidth(it.id, it.imageWidth + dip2(30.5f) * (childCount - 1))
            }
        }
        set.applyTo(it)
    }
}

fun View.remakeLeftTop(endId: Int, left: Int = 0, top: Int = 0, hOffset: Int = 0, vOffset: Int = 0){
    (this.parent as? _ConstraintLayout)?.let {
        val set = ConstraintSet()
        set.clone(it)
        // The RIGHT constraint is cleared so the new LEFT anchor alone fixes the horizontal
        // position.
        set.clear(this.id, ConstraintSet.RIGHT)
        set.connect(this.id, ConstraintSet.LEFT, endId, ConstraintSet.LEFT, left + hOffset)
        set.connect(this.id, ConstraintSet.TOP, endId, ConstraintSet.TOP, top + vOffset)
        set.applyTo(it)
    }
}

fun View.remakeRightTop(endId: Int, right: Int = 0, top: Int = 0, hOffset: Int = 0, vOffset: Int = 0){
    (this.parent as? _ConstraintLayout)?.let {
        val set = ConstraintSet()
        set.clone(it)
        set.clear(this.id, ConstraintSet.LEFT)
        // This view's right edge is tied to the anchor's left edge, so a positive margin moves it
        // further left of the anchor.
        set.connect(this.id, ConstraintSet.RIGHT, endId, ConstraintSet.LEFT, right + hOffset)
        set.connect(this.id, ConstraintSet.TOP, endId, ConstraintSet.TOP, top + vOffset)
        set.applyTo(it)
    }
}

fun View.remakeLeftTop(view: View){
    // Every inner call returns Unit, which is non-null, so the early return happens whenever this
    // is an ActionBlock and view is an ActionBlock or a ShadowBlock.
    if((this as? ActionBlock)?.let { block ->
        (view as? ActionBlock)?.let { actionBlock ->
            if(actionBlock.isOuter && !block.isOuter) {
                this.remakeLeftTop(actionBlock.rightSpace.id, 0, dip2(6))
            }else if(!actionBlock.isOuter && block.isOuter){
                this.remakeLeftTop(actionBlock.rightSpace2.id)
            }else {
                this.remakeLeftTop(actionBlock.rightSpace.id)
            }
        } ?: (view as? ShadowBlock)?.let {
            if(block.isOuter) {
                this.remakeLeftTop(it.rightSpace2.id)
            }else{
                this.remakeLeftTop(it.rightSpace.id)
            }
        }
    } != null)return

    // Reached only when the first branch did nothing; a ShadowBlock is placed only next to an
    // ActionBlock.
    if(this is ShadowBlock)
    (view as? ActionBlock)?.let { actionBlock ->
        if(actionBlock.isOuter) {
            this.remakeLeftTop(actionBlock.rightSpace.id, 0, dip2(6))
        }else {
            this.remakeLeftTop(actionBlock.rightSpace.id)
        }
    }
}

fun View.remakeRightTop(view: View){
    // Uses the same flag rules as remakeLeftTop(view), but anchors to the left spaces so this view
    // ends up to the left of view.
    if((this as? ActionBlock)?.let { block ->
            (view as? ActionBlock)?.let { actionBlock ->
                if(actionBlock.isOuter && !block.isOuter) {
                    this.remakeRightTop(actionBlock.leftSpace.id, 0, dip2(6))
                }else if(!actionBlock.isOuter && block.isOuter){
                    this.remakeRightTop(actionBlock.leftSpace2.id)
                }else {
                    this.remakeRightTop(actionBlock.leftSpace.id)
                }
            } ?: (view as? ShadowBlock)?.let {
                if(block.isOuter) {
                    this.remakeRightTop(it.leftSpace2.id)
                }else{
                    this.remakeRightTop(it.leftSpace.id)
                }
            }
        } != null)return

    if(this is ShadowBlock)
        (view as? ActionBlock)?.let { actionBlock ->
            if(actionBlock.isOuter) {
                this.remakeRightTop(actionBlock.leftSpace.id, 0, dip2(6))
            }else {
                this.remakeRightTop(actionBlock.leftSpace.id)
            }
        }
}

fun View.setCornerRadius(backgroundColor: Int, radius: Int, strokeWidth: Int = 0, strokeColor: Int = 0) {
    // mutate and newDrawable give this view its own instance, so the color and radius set below do
    // not change other views that use the same resource.
    background = resources.getDrawable(R.drawable.rounded, null).mutate().constantState?.newDrawable()
    (background as? GradientDrawable)?.let {
        it.setColor(backgroundColor)
        it.cornerRadius = radius.toFloat()

        // A stroke is added only when strokeWidth is positive; otherwise strokeColor is ignored.
        if (strokeWidth > 0) {
            it.setStroke(strokeWidth, strokeColor)
        }
    }
}

fun View.getBitmap(): Bitmap {
    // Bitmap.createBitmap throws if the view has not been measured and its width or height is
    // zero.
    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val drawable = this.background
    if(drawable != null)
        drawable.draw(canvas)
    else
        canvas.drawColor(Color.TRANSPARENT)

    this.draw(canvas)
    return bitmap
}
