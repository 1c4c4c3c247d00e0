/*
 * Builds a two-motor settings screen on top of the base fragment's layout and sends button taps to
 * motor test calls. onCreate reads the stored config into isEnabled and two CalcSlider instances.
 * onCreateView adds a second Slider, three SSFlatButtons and a themed Switch, then places them
 * with one constraint set. onActivityCreated binds the second CalcSlider to the seek bar and text
 * view that Slider's ids point to. Every tap goes through handleButton, and the switch writes
 * isEnabled before refreshing the sliders.
 */
package com.obsavik.advancedcoding.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.base.BaseSettingFragment
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.library.CalcSlider
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.wiget.SSFlatButton
import com.obsavik.advancedcoding.wiget.Slider
import com.obsavik.advancedcoding.wiget.SliderData
import kotlin.math.max
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor

class RuntimeFragment : BaseSettingFragment() {

    /**
     * Set in onCreateView. handleButton compares the sender against btnTest and btnSecondTest, so
     * these must hold the very instances whose click handlers pass themselves in.
     */
    lateinit var btnTest: SSFlatButton
    lateinit var btnSecondTest: SSFlatButton
    lateinit var btnForward: SSFlatButton
    lateinit var secondSlider: Slider
    /**
     * Seeded from the stored config in onCreate, changed only by the switch, and handed to
     * setSwitch in onActivityCreated.
     */
    var isEnabled = false
    /**
     * Generated once per fragment instance when it is constructed, then given to the switch as its
     * id.
     */
    private val kSwitch = View.generateViewId()

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout =
                super.onCreateView(inflater, container, savedInstanceState) as _ConstraintLayout

        // Sized 252.5 by 37.5 through dip2. The fragment is its listener, like the base slider.
        secondSlider = layout.ankoView({ Slider(SliderData.SECOND_MOTOR, Ui.COLOR_DARK_BLUE, it) }, 0) {
            listener = this@RuntimeFragment
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(layout.dip2(252.5f), layout.dip2(37.5f))
        }

        // secondSlider has to exist before this call because it is passed in; slider comes from
        // the base class.
        val cubroid1 = prepareCubroid(layout, data.dcmotor, slider)
        val cubroid2 = prepareCubroid(layout, data.dcmotor2, secondSlider)

        prepareAccessory(layout, R.drawable.img_setting_icon2_runtime, cubroid1)
        prepareAccessory(layout, R.drawable.img_setting_icon2_runtime, cubroid2)

        val imgLine = layout.imageView {
            id = View.generateViewId()
            setImageResource(R.drawable.img_line)
        }

        btnTest = prepareTestButton(layout, R.string.btn_motor1.locale, slider).apply {
            onClick {
                handleButton(this@apply)
            }
        }

        btnSecondTest = prepareTestButton(layout, R.string.btn_motor2.locale, secondSlider).apply {
            onClick {
                handleButton(this@apply)
            }
        }

        // It has no slider argument, unlike the two test buttons. Its handler falls through to the
        // else branch of handleButton.
        btnForward = prepareTestButton(layout, R.string.btn_forward.locale).apply {
            backgroundColor = Color.parseColor("#003b6d")
            onClick {
                handleButton(this@apply)
            }
        }

        val space = layout.space {
            id = View.generateViewId()
        }

        val enableSwitch = layout.ankoView({ Switch(ContextThemeWrapper(it, R.style.SwitchDarkBlue)) }, 0) {
            id = kSwitch
            text = R.string.hint_use.locale
            textColor = Ui.COLOR_DARK_BLUE

            onCheckedChange { _, isChecked -> handleChecked(isChecked) }
        }

        // secondSlider is aligned to slider's left and right edges, 7.5dp below it. btnForward
        // sits 7.5dp right of btnTest, with its top matching btnTest's and its bottom matching
        // btnSecondTest's. imgLine starts at btnTest's right edge and is centred vertically on
        // btnForward.
        layout.applyConstraintSet {
            secondSlider {
                connect(
                    LEFT to LEFT of slider,
                    RIGHT to RIGHT of slider,
                    TOP to BOTTOM of slider margin layout.dip2(7.5f)

                )
            }

            btnForward {
                connect(
                        LEFT to RIGHT of btnTest margin layout.dip2(7.5f),
                        TOP to TOP of btnTest,
                        BOTTOM to BOTTOM of btnSecondTest
                )
            }

            imgLine {
                connect(
                        LEFT to RIGHT of btnTest,
                        TOP to TOP of btnForward,
                        BOTTOM to BOTTOM of btnForward
                )
            }

            space {
                connect(
                        BOTTOM to BOTTOM of PARENT_ID margin layout.dip2(36)
                )
            }
            // Constrained between the top of the space, which is anchored 36dp above the parent's
            // bottom, and the parent's bottom. Its right edge is 14dp in from btnForward's right
            // edge.
            enableSwitch {
                connect(
                        TOP to TOP of space,
                        BOTTOM to BOTTOM of PARENT_ID,
                        RIGHT to RIGHT of btnForward margin layout.dip2(14)
                )
            }
        }
        return layout
    }

    override
    fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the views can be found in view, and after onCreate, which
        // built secondCalcSlider.
        secondCalcSlider?.prepare(
                view?.findViewById<SeekBar>(Slider.kSecondSeekBar) as SeekBar,
                view?.findViewById<TextView>(Slider.kSecondTextView) as TextView)
        setSwitch(isEnabled)
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The config is loaded once for each of the three values read.
        isEnabled = db.loadConfig().enableMotor
        calcSlider = CalcSlider("%.2f", db.loadConfig().firstMotor)
        secondCalcSlider = CalcSlider("%.2f", db.loadConfig().secondMotor)
    }

    fun handleButton(sender: SSFlatButton) {
        // While lock is set, taps are dropped before the sound plays.
        if (lock) return
        sound.toggle()
        when (sender) {
            // Any sender that is neither test button is treated as the forward button.
            btnTest -> handleTest()
            btnSecondTest -> handleSecondTest()
            else -> handleForward()
        }
    }

    fun handleTest() {
        handleTest(data.dcmotor, "ff00", calcSlider?.value)
        unLock(calcSlider?.value)
    }

    fun handleSecondTest() {
        handleTest(data.dcmotor2, "ff00", secondCalcSlider?.value)
        unLock(secondCalcSlider?.value )
    }

    /**
     * Both motors are driven, each with its own slider value and its own string.
     */
    fun handleForward() {
        handleTest(data.dcmotor, "ff00", calcSlider?.value)
        handleTest(data.dcmotor2, "00ff", secondCalcSlider?.value)
        // A null value counts as 0f. For example, 1.5 and 2.25 give unLock(2.25), and null with
        // 0.8 gives 0.8.
        unLock(max(calcSlider?.value ?: 0f, secondCalcSlider?.value ?: 0f))
    }

    fun handleChecked(isChecked: Boolean) {
        // Stored before setEnableSlider runs, so it holds the new switch state by then.
        isEnabled = isChecked
        setEnableSlider()
    }
}
