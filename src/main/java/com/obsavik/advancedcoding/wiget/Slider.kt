/*
 * Builds a rounded panel that holds a seek bar and, to its right, a fixed-width value box, both
 * placed with constraint sets. The bar's range comes from a SliderData entry scaled by 100. Each
 * progress change goes to the listener field, and on older platforms it is first raised to the
 * entry's minimum. setEnabled later finds the bar by one of the shared companion ids to swap its
 * thumb and tint.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.setCornerRadius
import com.obsavik.advancedcoding.extension.setTintColor
import com.obsavik.advancedcoding.listener.SliderListener
import com.obsavik.advancedcoding.library.Ui
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.seekBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class Slider(val data: SliderData, context: Context) : _ConstraintLayout(context) {

    /**
     * Only this constructor creates child views, because the primary one just stores data, so a
     * Slider built with the primary constructor alone stays empty.
     */
    constructor(data: SliderData, basicColor: Int, context: Context) : this(data, context) {
        id = View.generateViewId()
        setCornerRadius(Color.parseColor("#DEE7EA"), dip2(5))

        // Lets children, such as the seek bar's thumb, draw beyond their own bounds instead of
        // being cut off.
        clipChildren = false

        val seekBar = seekBar {
            // SECOND_MOTOR gets its own id so that two sliders in one hierarchy can be told apart,
            // while every other entry shares kSeekBar.
            id = when (data) {
                SliderData.SECOND_MOTOR -> kSecondSeekBar
                else -> kSeekBar
            }

            setPadding(dip2(12), 0, dip2(12), 0)
            splitTrack = false
            // Progress counts hundredths of a unit, so MOTOR's max of 3.0 gives 300 and LIGHT's
            // 1300.0 gives 130000.
            max = (100 * data.max).toInt()
            thumb = ResourcesCompat.getDrawable(resources, R.drawable.img_setting_signal_controller, null)
            progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.img_seekbar2, null)

            // SeekBar.min exists only from API 28, where MOTOR's 0.5 gives a min of 50; older
            // devices keep a min of 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                min = (100 * data.min).toInt()
            }

            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    seekBar?.let {
                        var value = progress

                        // Below API 28 the bar has no minimum set, so the reported value is clamped here
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                            val minValue = (100f * data.min).toInt()

                            // For example, MOTOR with the thumb at 20 reports 50, even though the
                            // thumb itself still sits below the minimum.
                            if (value < minValue) {
                                value = minValue
                            }
                        }

                        // The listener is read when the callback fires, so one set after
                        // construction still gets changes, and with no listener set the changes
                        // are dropped.
                        listener?.valueChanged(seekBar, value)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }.lparams(width = 0, height = wrapContent)

        // The panel's width is fixed at 37.5dp, and a height of 0 lets its top and bottom
        // constraints stretch it to the parent's height minus the margins.
        val panel = constraintLayout {
            id = View.generateViewId()
            setCornerRadius(Color.WHITE, dip2(2.5f), dip2(0.75f), Ui.COLOR_DARK_BLUE)

            val textView = textView {
                id = when (data) {
                    SliderData.SECOND_MOTOR -> kSecondTextView
                    else -> kTextView
                }

                textColor = basicColor
                typeface = Ui.typefaceBold
                textSize = 16f.fontSize
                text = "1289"
            }

            applyConstraintSet {
                textView {
                    connect(
                        Side.LEFT to Side.LEFT of PARENT_ID,
                        Side.RIGHT to Side.RIGHT of PARENT_ID,
                        Side.TOP to Side.TOP of PARENT_ID,
                        Side.BOTTOM to Side.BOTTOM of PARENT_ID
                    )
                }
            }
        }.lparams(width = dip2(37.5f), height = 0)

        // A seek bar width of 0 makes the bar fill the space between the left margin and the
        // panel, so the panel's fixed width decides how long the bar is.
        applyConstraintSet {
            seekBar {
                connect(
                    Side.LEFT to Side.LEFT of PARENT_ID margin dip2(7.5f),
                    Side.RIGHT to Side.LEFT of panel,
                    Side.TOP to Side.TOP of PARENT_ID,
                    Side.BOTTOM to Side.BOTTOM of PARENT_ID
                )
            }

            panel {
                connect(
                    Side.LEFT to Side.RIGHT of seekBar margin dip2(7.5f),
                    Side.RIGHT to Side.RIGHT of PARENT_ID margin dip2(7.5f),
                    Side.TOP to Side.TOP of PARENT_ID margin dip2(7.5f),
                    Side.BOTTOM to Side.BOTTOM of PARENT_ID margin dip2(7.5f)
                )
            }

        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Both ids are tried because an instance holds only one of them, and the absent one gives
        // null from the lookup and is skipped.
        for (id in intArrayOf(kSeekBar, kSecondSeekBar)) {
            (findViewById<View>(id) as? SeekBar)?.let {
                it.isEnabled = enabled

                // Disabling swaps in the disabled thumb drawable and tints the track #c8c8c8, and
                // enabling restores the normal thumb and the dark blue tint.
                if (enabled) {
                    it.thumb = ResourcesCompat.getDrawable(it.resources, R.drawable.img_setting_signal_controller, null)
                    it.progressDrawable.setTintColor(Ui.COLOR_DARK_BLUE)
                } else {
                    it.thumb = ResourcesCompat.getDrawable(it.resources, R.drawable.img_thumb_disabled, null)
                    it.progressDrawable.setTintColor(Color.parseColor("#c8c8c8"))
                }
            }
        }
    }

    var listener: SliderListener? = null

    companion object {
        /**
         * These ids are generated once per process and shared by every Slider, and setEnabled and
         * outside code use them to find the bar and the text view.
         */
        val kSeekBar = View.generateViewId()
        val kTextView = View.generateViewId()
        val kSecondSeekBar = View.generateViewId()
        val kSecondTextView = View.generateViewId()
    }

}
