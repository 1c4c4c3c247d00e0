package com.obsavik.advancedcoding.activity

import android.os.Bundle
import android.os.CountDownTimer
import com.obsavik.advancedcoding.activity.ui.SettingActivityUI
import com.obsavik.advancedcoding.base.BaseActivity
import com.obsavik.advancedcoding.base.BaseSettingFragment
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.fragment.LightFragment
import com.obsavik.advancedcoding.listener.BluetoothUIListener
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.kId
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.wiget.SSFlatButton
import com.obsavik.advancedcoding.wiget.SSViewPager
import org.jetbrains.anko.setContentView

class SettingActivity : BaseActivity(), BluetoothUIListener
{
    // Filled by SettingActivityUI in tab order: delay, runtime, angle, light.
    val tabButtonList : ArrayList<SSFlatButton> = arrayListOf()

    private lateinit var viewPager : SSViewPager

    /**
     * Reads the light sensor every 200 ms while the light page shows, as PlayManager's sensor
     * timer does; the value comes back through readValue.
     */
    private val lightTimer = object : CountDownTimer(Long.MAX_VALUE, 200)
    {
        override fun onTick(millisUntilFinished: Long)
        {
            if (viewPager.currentItem == kLightPage) bluetooth.read(data.lightTouch)
        }

        override fun onFinish()
        {
        }
    }

    /**
     * Plays the toggle sound, selects the tapped tab alone and shows its page.
     */
    fun handleTabButton(button: SSFlatButton)
    {
        sound.toggle()
        tabButtonList.forEach { it.isSelected = it == button }
        viewPager.setCurrentItem(tabButtonList.indexOf(button), true)
    }

    // Save stores the shown page's values and closes the screen; reset stays.
    fun handleSave()
    {
        currentPage()?.save(true)
    }

    fun handleReset()
    {
        currentPage()?.reset()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        SettingActivityUI(tabButtonList).setContentView(this)

        prepare()
    }

    /**
     * Must run after setContentView so the pager and the tab buttons exist.
     */
    fun prepare()
    {
        viewPager = findViewById(kId.viewPager)
        tabButtonList.firstOrNull()?.isSelected = true
    }

    override fun onResume()
    {
        super.onResume()

        // Registered on every resume, so a settings screen under another one takes it back.
        bluetooth.configListener = this
        lightTimer.start()
    }

    override fun onPause()
    {
        super.onPause()

        lightTimer.cancel()
    }

    override fun onDestroy()
    {
        super.onDestroy()

        if (bluetooth.configListener === this) bluetooth.configListener = null
    }

    // The page whose index is the pager's current item; null until it is built.
    private fun currentPage() : BaseSettingFragment?
    {
        return pages().firstOrNull { it.page == viewPager.currentItem }
    }

    // Pages with a view; the pager builds them only near the shown one.
    private fun pages() : List<BaseSettingFragment>
    {
        return supportFragmentManager.fragments.filterIsInstance<BaseSettingFragment>().filter { it.view != null }
    }

    /**
     * Bluetooth callbacks arrive here through sendMessage, so the views change on the main thread.
     */
    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any)
    {
        when (arg1)
        {
            kReload -> pages().forEach { it.reloadCubroid() }
            kLight -> pages().filterIsInstance<LightFragment>().forEach { it.value = arg2 }
        }
    }

    override fun setPairingStatus(index: Int, status: PairingStatus)
    {
        sendMessage(WM_COMMON, kReload)
    }

    override fun readValue(cubroid: String, value: Int)
    {
        if (cubroid == data.lightTouch) sendMessage(WM_COMMON, kLight, value)
    }

    companion object
    {
        val kReload = 1000
        val kLight = 1010

        // The light page's index in SettingAdapter.
        const val kLightPage = 3
    }
}
