/*
 * Draws a small tile for one named cubroid, whose background swaps between a normal and a
 * highlighted drawable as selection changes, with a loading indicator centred over it. Build it
 * through the name-taking constructor, which looks up the image pair, builds the indicator and
 * finally sets selection so a background is applied.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.library.data
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.customView

class SimpleCubroidView(context: Context) : ConstraintLayout(context) {
    // MARK: Properties

    data class ImageSet(
        @DrawableRes
        val normal: Int,

        @DrawableRes
        val highlighted: Int
    )

    /**
     * Both DC motor names map to this same pair in imageMap.
     */
    val dcMotorImages = ImageSet(
        R.drawable.img_setting_ble_dc_disabled,
        R.drawable.img_setting_ble_dc
    )

    val lightImages = ImageSet(
        R.drawable.img_setting_ble_light_touch_disabled,
        R.drawable.img_setting_ble_light_touch
    )

    lateinit var indicatorView: AVLoadingIndicatorView
    var cubroid = ""

    // MARK: Properties
    val imageMap = mapOf(
        data.dcmotor to dcMotorImages,
        data.dcmotor2 to dcMotorImages,
        data.lightTouch to lightImages
    )

    /**
     * Filled from bluetooth.indexFromName for the given cubroid name.
     */
    var index = 0

    lateinit var currentImages: ImageSet


    // MARK: Overrides
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        // Needs currentImages to be set first, so the name must be a key of imageMap or this
        // throws on first call.
        backgroundResource = if (selected) currentImages.highlighted else currentImages.normal
    }

    // MARK: Constructor
    constructor(cubroid: String, context: Context) : this(context) {
        this.id = View.generateViewId()

        // Fixed tile size of 37.5 by 40 dp, converted to pixels.
        this.layoutParams = LayoutParams(dip2(37.5f), dip2(40))

        this.cubroid = cubroid
        index = bluetooth.indexFromName(cubroid)
        // Names missing from imageMap leave currentImages uninitialized.
        imageMap[cubroid]?.let { currentImages = it }

        // Create indicator view
        indicatorView = customView<AVLoadingIndicatorView> {
            id = View.generateViewId()

            setIndicator("BallScaleMultipleIndicator")
            setIndicatorColor(data.getSignatureColor(cubroid))
            // Starts hidden until startAnimation is called.
            hide()

            val pixel = dip2(30)
            layoutParams = LayoutParams(pixel, pixel)
        }

        // Pinning all four sides to the parent centres the 30 dp indicator inside the larger tile.
        applyConstraintSet{
            indicatorView{
                connect(
                    Side.LEFT to Side.LEFT of PARENT_ID,
                    Side.RIGHT to Side.RIGHT of PARENT_ID,
                    Side.TOP to Side.TOP of PARENT_ID,
                    Side.BOTTOM to Side.BOTTOM of PARENT_ID
                )
            }
        }

        // Runs setSelected so the normal image becomes the background right away.
        isSelected = false
    }

    fun startAnimation() {
        indicatorView.smoothToShow()
    }

    fun stopAnimation() {
        indicatorView.hide()
    }


}
