/*
 * A ConstraintLayout wrapping one ImageView, added in init, which setShadow fills with an
 * ActionBlock's shadowImageId drawable.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.widget.ImageView
import android.widget.Space

import androidx.constraintlayout.widget.ConstraintLayout

import org.jetbrains.anko.imageView

class ShadowBlock(context: Context) : ConstraintLayout(context) {

    var imageView: ImageView
    /**
     * The Space fields are never assigned here; reading one before a caller sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rightSpace2: Space
    lateinit var rightSpace: Space
    lateinit var leftSpace2: Space
    lateinit var leftSpace: Space
    var previousBlock: Int = 0
    var nextBlock: Int = 0
    var innerBlock: Int = 0

    init {
        imageView = imageView {
            id = generateViewId()
        }
    }


    fun setShadow(actionBlock: ActionBlock) {
        imageView.setImageResource(actionBlock.shadowImageId)
    }
}
