/*
 * Base for a settings page that shows a title and one slider, lets the user test a value over
 * bluetooth, and stores it through db. The page index, picked from the subclass type, selects the
 * title, the slider kind, the slider's inset and which db fields save and reset touch. Lifecycle
 * order matters: onCreate fills insetList through prepareData before onCreateView reads it by
 * page. onActivityCreated then binds calcSlider to the slider's views and refreshes the cubroid
 * views and slider enablement. The switch and slider helpers scan only direct children of the root
 * view.
 */
package com.obsavik.advancedcoding.base

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.fragment.app.Fragment
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.fragment.AngleFragment
import com.obsavik.advancedcoding.fragment.DelayFragment
import com.obsavik.advancedcoding.fragment.RuntimeFragment
import com.obsavik.advancedcoding.listener.SliderListener
import com.obsavik.advancedcoding.library.CalcSlider
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.model.SettingDao
import com.obsavik.advancedcoding.wiget.SSFlatButton
import com.obsavik.advancedcoding.wiget.SimpleCubroidView
import com.obsavik.advancedcoding.wiget.Slider
import com.obsavik.advancedcoding.wiget.SliderData
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

abstract class BaseSettingFragment : Fragment(), SliderListener {

    var lock = false
    var calcSlider: CalcSlider? = null
    var secondCalcSlider: CalcSlider? = null

    lateinit var slider: Slider

    /**
     * The initializer runs while the base part is built, but `this` is already the subclass
     * instance, so the `is` checks work; a subclass not listed here becomes page 3, the light
     * page.
     */
    var page = when (this) {
        is DelayFragment -> 0
        is RuntimeFragment -> 1
        is AngleFragment -> 2
        else -> 3
    }

    /**
     * The order must match the page indices 0 to 3, as must sliderKindList and the insets that
     * prepareData adds.
     */
    val titleList = listOf(R.string.label_delay.locale, R.string.label_runtime.locale, R.string.label_angle.locale, R.string.label_light.locale)

    val insetList = arrayListOf<Rect>()

    val sliderKindList = arrayListOf(SliderData.DELAY, SliderData.MOTOR, SliderData.ANGLE, SliderData.LIGHT)

    /**
     * Plays the toggle sound, then writes the slider value to the db fields of the current page; a
     * missing calcSlider saves 0f. Pages 1 and 2 also store the switch state.
     */
    fun save(isFinish: Boolean) {
        sound.toggle()
        val value = calcSlider?.value ?: 0f
        when (page) {
            0 -> db.saveDelay(value)
            2 -> {
                db.saveAngle(value)
                db.saveEnableAngle(isChecked())
            }
            3 -> db.saveLight(value)
            else -> {
                db.saveFirstMotor(value)
                db.saveSecondMotor(secondCalcSlider?.value ?: 0f)
                db.saveEnableMotor(isChecked())
            }
        }

        // With isFinish false the page stays open, as reset needs.
        if (isFinish) activity?.finish()
    }

    /**
     * Takes the values from a new SettingDao. The runtime page also resets the second motor and
     * turns its switch off, and the angle page turns its switch on. It then saves without closing
     * the activity.
     */
    fun reset() {
        val settingDao = SettingDao()
        calcSlider?.value = when (page) {
            0 -> settingDao.delay
            2 -> settingDao.angle
            3 -> settingDao.light
            else -> settingDao.firstMotor
        }
        if (page == 1) {
            secondCalcSlider?.value = settingDao.secondMotor
            setSwitch(false)
        } else if (page == 2) setSwitch(true)
        save(false)
    }

    fun handleTest(cubroid: String, command: String, duration: Float?) {
        // A null duration returns before lock is set or anything is sent.
        duration ?: return

        // Seconds to milliseconds, e.g. 1.5f gives 1500.
        val time = (duration * 1000).toLong()
        // lock stays true until unLock's delayed post runs; nothing here clears it.
        lock = true
        bluetooth.write(cubroid, command)

        stopAction(cubroid, time)
    }

    fun stopAction(cubroid: String, duration: Long) {
        // Posts to the main looper from any calling thread. Each call makes a new Handler and
        // nothing cancels earlier posts, so repeated tests each send their own "0000" later.
        Handler(Looper.getMainLooper()).postDelayed({ bluetooth.write(cubroid, "0000") }, duration)
    }

    fun unLock(duration: Float?) {
        duration ?: return
        val time = (duration * 1000).toLong()
        // A null duration returns early and leaves lock unchanged.
        Handler(Looper.getMainLooper()).postDelayed({ lock = false }, time)
    }

    // UI
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needs the four insets that prepareData adds in onCreate; otherwise this index is out of
        // range.
        val inset = insetList[page]
        val layout = AnkoContext.create(requireContext(), this).constraintLayout {

            val title = textView {
                id = View.generateViewId()
                textColor = Ui.COLOR_DARK_BLUE
                textSize = 15f.fontSize
                text = titleList[page]
            }

            // Registering the fragment as listener routes seek bar moves to valueChanged below.
            slider = ankoView({ Slider(sliderKindList[page], Ui.COLOR_DARK_BLUE, it) }, 0) {
                listener = this@BaseSettingFragment
            }.lparams(dip2(252.5f), dip2(37.5f))

            applyConstraintSet {
                title {
                    connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to TOP of PARENT_ID margin dip2(18)
                    )
                }

                // Constrained on all four sides, the slider sits between the page's margins, e.g.
                // the runtime page keeps 39.5dp from the right and 64dp from the bottom.
                slider {
                    connect(
                            LEFT to LEFT of PARENT_ID margin inset.left,
                            RIGHT to RIGHT of PARENT_ID margin inset.right,
                            TOP to TOP of PARENT_ID margin inset.top,
                            BOTTOM to BOTTOM of PARENT_ID margin inset.bottom
                    )
                }
            }
        }
        return layout
    }

    fun prepareCubroid(parent: ConstraintLayout, cubroid: String, relationView: View): View {
        val view = parent.ankoView({ SimpleCubroidView(cubroid, it) }, 0) {
        }
        // A Slider gets a 7.5dp gap to its left, any other view 3.5dp; the cubroid is vertically
        // centred on relationView.
        val distance = if (relationView is Slider) 7.5f else 3.5f
        val margin = parent.dip2(distance)
        parent.applyConstraintSet {
            view {
                connect(
                        RIGHT to LEFT of relationView margin margin,
                        TOP to TOP of relationView,
                        BOTTOM to BOTTOM of relationView
                )
            }
        }

        return view
    }

    fun prepareAccessory(parent: ConstraintLayout, image: Int, relationView: View) {
        val imageView = parent.imageView {
            id = View.generateViewId()
            setImageResource(image)
        }

        parent.applyConstraintSet {
            imageView {
                connect(
                        TOP to TOP of relationView,
                        BOTTOM to BOTTOM of relationView,
                        RIGHT to LEFT of relationView margin parent.dip2(3.5f)
                )
            }
        }
    }

    fun prepareTestButton(parent: ConstraintLayout, title: String, slider: Slider? = null): SSFlatButton {
        val button = parent.ankoView({ SSFlatButton(title, Ui.buttonDarkBlue, it) }, 0) {
            setTestButton()
        }

        parent.applyConstraintSet {
            // Without a slider the button gets no constraints here, so the caller has to place it.
            slider?.let {
                button {
                    connect(
                            LEFT to RIGHT of it margin parent.dip2(7.5f),
                            TOP to TOP of it,
                            BOTTOM to BOTTOM of it
                    )
                }
            }
        }

        return button
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepareData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the ids of the first slider are looked up, so secondCalcSlider is not bound here.
        calcSlider?.prepare(view?.findViewById<SeekBar>(Slider.kSeekBar) as SeekBar, view?.findViewById<TextView>(Slider.kTextView) as TextView)

        reloadCubroid()
        setEnableSlider()
    }

    fun prepareData() {
        // Rect(left, top, right, bottom) in pixels from dip, in page order: delay, runtime, angle,
        // light. Each call appends four more, and only the first four are ever read.
        insetList.add(Rect(dip2(95.5f), 0, 0, dip2(7.5f)))
        insetList.add(Rect(0, 0, dip2(39.5f), dip2(64)))
        insetList.add(Rect(dip2(59.5f), 0, 0, dip2(7.5f)))
        insetList.add(Rect(dip2(19.5f), 0, 0, dip2(7.5f)))
    }

    fun reloadCubroid() {
        (view as? ViewGroup)?.let {
            for (i in 0 until it.childCount) {
                // A cubroid is shown selected when connected, and only the one at connectingIndex
                // animates.
                val cubroid = it.getChildAt(i) as? SimpleCubroidView ?: continue
                cubroid.isSelected = bluetooth.isConnected(cubroid.index)
                if (cubroid.index == bluetooth.connectingIndex) cubroid.startAnimation()
                else cubroid.stopAnimation()
            }
        }
    }

    override fun valueChanged(seekBar: SeekBar, value: Int) {
        // The seek bar with id kSeekBar drives calcSlider; a seek bar with any other id drives
        // secondCalcSlider.
        if (seekBar.id == Slider.kSeekBar) calcSlider?.valueChanged(value) else secondCalcSlider?.valueChanged(value)
    }

    // Enables the sliders according to the first switch, if there is one
    fun setEnableSlider() {
        (view as? ViewGroup)?.let {

            var isChecked = false
            var isFound = false
            //loop for get check state
            for (i in 0 until it.childCount) {
                // Only the first switch counts, even if there are more.
                if (it.getChildAt(i) is Switch) {
                    isChecked = (it.getChildAt(i) as Switch).isChecked()
                    isFound = true
                    break
                }
            }

            //loop for update state
            if (isFound) {
                // With no switch, the sliders keep their current enabled state.
                for (i in 0 until it.childCount) {
                    (it.getChildAt(i) as? Slider)?.isEnabled = isChecked
                }
            }
        }
    }

    /**
     * Sets every direct child switch, then re-applies slider enablement so the sliders follow.
     */
    fun setSwitch(isChecked: Boolean) {
        (view as? ViewGroup)?.let {
            for (i in 0 until it.childCount) {
                (it.getChildAt(i) as? Switch)?.isChecked = isChecked
            }
        }
        setEnableSlider()
    }

    fun isChecked(): Boolean {
        (view as? ViewGroup)?.let {
            for (i in 0 until it.childCount) {
                // Returns the first switch's state. With no view or no switch it falls through to
                // false, which is what save then stores.
                if (it.getChildAt(i) is Switch) return (it.getChildAt(i) as Switch).isChecked()
            }
        }
        return false
    }

}
