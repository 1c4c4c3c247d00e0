/*
 * Builds a number-pad overlay: a fixed-size inner container, anchored to the bottom-right of this
 * full view, holding ten digit keys, an erase key and a blank key. Digit and erase taps play a
 * sound and report to listener through inputedNumber. A tap on the surrounding area hides the pad,
 * calls didFinished(0) and drops the listener. The pad starts hidden, so callers must show it and
 * assign listener before input reaches anyone.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.listener.PadListener
import com.obsavik.advancedcoding.library.SoundPlayer
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.sdk27.coroutines.onClick

class NumPad(context: Context) : _ConstraintLayout(context) {

    /**
     * Digit keys in creation order, so buttons[i] is the key for digit i; the layout code reads it
     * while it is still being filled.
     */
    var buttons: ArrayList<SSButton> = arrayListOf()
    var listener: PadListener? = null
    /**
     * True until the first digit tap, which passes true to inputedNumber; every later digit tap
     * passes false.
     */
    var first = true

    init {
        // Taps on the outer area, outside the inner container, dismiss the pad.
        onClick {
            this@NumPad.isHidden = true
            listener?.didFinished(0)
            // After dismissal, key taps report to nobody until a new listener is set.
            listener = null
        }
        val container = constraintLayout {
            id = View.generateViewId()
            // swallows taps inside the pad so they don't reach the hiding handler above
            onClick {
            }
            imageView {
                id = View.generateViewId()
                backgroundResource = R.drawable.img_numberpad_back2
            }
            for (i in 0..9) {
                val btnname = "img_numberpad_btn_" + i
                val button = ssButton(btnname) {
                    id = View.generateViewId()
                    onClick {
                        SoundPlayer.getInstance().toggle()
                        // The digit sent is the loop index captured for this key, not read from
                        // the view.
                        listener?.inputedNumber(i, first)
                        if (first)
                            first = false
                    }
                    prepare(btnname)
                }
                applyConstraintSet {
                    if (i == 0) {
                        // Digit 0 sits alone on the bottom row at 34dp from the left and 86.5dp
                        // from the top.
                        button {
                            connect(
                                LEFT to LEFT of PARENT_ID margin this@constraintLayout.dip2(34),
                                TOP to TOP of PARENT_ID margin this@constraintLayout.dip2(86.5f)
                            )
                        }
                    } else {
                        // Because the key is added to buttons only after this block, lastOrNull is
                        // key i-1, not the current key.
                        buttons.lastOrNull()?.let { predecessor ->
                            button {
                                // Row starts fall on 1, 4 and 7, giving rows 1-2-3, 4-5-6 and
                                // 7-8-9; other keys sit 5dp right of their predecessor.
                                if (i % 3 == 1) { // start of a new row
                                    connect(LEFT to LEFT of PARENT_ID margin this@constraintLayout.dip2(7.5f))
                                    if (i == 1) {
                                        connect(TOP to TOP of PARENT_ID margin this@constraintLayout.dip2(5.5f))
                                    } else {
                                        // For 4 and 7 the predecessor is the last key of the row
                                        // above (3 or 6), so the new row starts 5dp below it.
                                        connect(TOP to BOTTOM of predecessor margin this@constraintLayout.dip2(5))
                                    }
                                } else {
                                    connect(
                                        LEFT to RIGHT of predecessor margin this@constraintLayout.dip2(5),
                                        TOP to TOP of predecessor
                                    )
                                }
                            }
                        }
                    }
                }
                buttons.add(button)
            }
            val btnErase = ssButton("img_numberpad_btn_del") {
                id = View.generateViewId()
                onClick {
                    SoundPlayer.getInstance().toggle()
                    // -1 signals erase, always sent with false as the first-tap flag.
                    listener?.inputedNumber(-1, false)
                }
                prepare("img_numberpad_btn_del")
            }
            val btnDummy = ssButton("img_numberpad_btn_blank") {
                id = View.generateViewId()
                // The blank key fills the slot left of 0 and only plays the sound.
                onClick { SoundPlayer.getInstance().toggle() }
                prepare("img_numberpad_btn_blank")
            }
            applyConstraintSet {
                btnErase {
                    // Erase sits 5dp right of digit 0 on the bottom row.
                    connect(
                        LEFT to RIGHT of buttons[0] margin this@constraintLayout.dip2(5),
                        TOP to TOP of buttons[0]
                    )
                }
                btnDummy {
                    connect(
                        LEFT to LEFT of PARENT_ID margin this@constraintLayout.dip2(7.5f),
                        TOP to TOP of btnErase
                    )
                }
            }

        }.lparams(this@NumPad.dip2(91), this@NumPad.dip2(116.5f))
        // Pins the 91x116.5dp container 8.5dp from the right and 114dp from the bottom of this
        // view.
        applyConstraintSet {
            container {
                connect(
                    RIGHT to RIGHT of PARENT_ID margin this@NumPad.dip2(8.5f),
                    BOTTOM to BOTTOM of PARENT_ID margin this@NumPad.dip2(114)
                )
            }
        }
        this.isHidden = true
    }
}
