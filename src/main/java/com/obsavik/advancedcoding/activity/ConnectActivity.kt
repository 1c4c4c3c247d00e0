/*
 * Shows a twelve-column grid of seven module tiles and keeps it in step with Bluetooth pairing
 * while the screen is open. onCreate builds the tile list, attaches it to the grid, prepares the
 * shared bluetooth object, registers this activity as its connect listener and starts a BLE scan,
 * and onDestroy undoes those settings. Pairing reports arrive through setPairingStatus, which
 * hands a text to sendMessage with WM_COMMON. processMessage then refreshes the grid and the
 * update button and shows any non-empty text as a toast.
 */
package com.obsavik.advancedcoding.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.ui.ConnectActivityUI
import com.obsavik.advancedcoding.base.BaseActivity
import com.obsavik.advancedcoding.bluetooth.BluetoothHelper
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.listener.BluetoothUIListener
import com.obsavik.advancedcoding.library.ConnectItemDecoration
import com.obsavik.advancedcoding.library.DataHelper
import com.obsavik.advancedcoding.library.FixedGridLayoutManager
import com.obsavik.advancedcoding.library.SoundPlayer
import com.obsavik.advancedcoding.library.Sounds
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.wiget.ConnectRecyclerViewAdapter
import org.jetbrains.anko.setContentView

class ConnectActivity : BaseActivity(), BluetoothUIListener
{
    // Created in prepareRecyclerView over dataList, so it must not be touched before onCreate has
    // run that method.
    lateinit var adapter : ConnectRecyclerViewAdapter
    // Bound in onCreate before the first reloadUpdateButton call, which reads it.
    lateinit var btnUpdate : ImageView

    // Holds the toast on screen, if any, so showToast can cancel it before showing the next one.
    var toast : Toast? = null

    // Filled once by prepareData, and its order sets the tile order, which the span lookup in
    // prepareRecyclerView depends on.
    val dataList : ArrayList<ConnectData> = arrayListOf()

    // obj must be a String, because the cast throws for any other type; an empty string refreshes
    // the grid and button without a toast.
    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any)
    {
        adapter.notifyDataSetChanged()

        reloadUpdateButton()

        val message = obj as String
        if (message.isNotEmpty()) showToast(message)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Runs before prepareRecyclerView, which passes this list to the adapter.
        prepareData()

        ConnectActivityUI().setContentView(this)

        btnUpdate = findViewById(R.id.btnUpdate)

        prepareRecyclerView()

        // The listener and connectMode are set before scanBleDevices, so pairing reports from the
        // scan reach this activity.
        bluetooth.prepare()
        bluetooth.connectListener = this
        bluetooth.connectMode = true
        bluetooth.scanBleDevices()

        // Sets the button's first state from modules that are already connected when the screen
        // opens.
        reloadUpdateButton()
    }

    fun prepareData()
    {
        // Both DC motor tiles share the DC motor colour, image and icon, and differ only in their
        // name.
        dataList.add(ConnectData(name = R.string.name_dcmotor1.locale, color = data.getSignatureColor(data.dcmotor), imageName = "img_connect_btn_dc", icon = R.drawable.img_connect_dc_update))
        dataList.add(ConnectData(name = R.string.name_dcmotor2.locale, color = data.getSignatureColor(data.dcmotor), imageName = "img_connect_btn_dc", icon = R.drawable.img_connect_dc_update))
        dataList.add(ConnectData(name = R.string.name_matrix.locale, color = data.getSignatureColor(data.matrix), imageName = "img_connect_btn_led", icon = R.drawable.img_connect_led_update))
        dataList.add(ConnectData(name = R.string.name_sound.locale, color = data.getSignatureColor(data.sound), imageName = "img_connect_btn_sound", icon = R.drawable.img_connect_sound_update))
        dataList.add(ConnectData(name = R.string.name_master.locale, color = data.getSignatureColor(data.master), imageName = "img_connect_btn_master", icon = R.drawable.img_connect_master_update))
        dataList.add(ConnectData(name = R.string.name_proximity.locale, color = data.getSignatureColor(data.proximity), imageName = "img_connect_btn_proximity", icon = R.drawable.img_connect_proximity_update))
        dataList.add(ConnectData(name = R.string.name_lt.locale, color = data.getSignatureColor(data.lightTouch), imageName = "img_connect_btn_light_touch", icon = R.drawable.img_connect_light_touch_update))
    }

    fun prepareRecyclerView()
    {
        // Twelve divides evenly into rows of three tiles (span 4) and rows of four tiles (span 3).
        val spanCount = 12

        adapter = ConnectRecyclerViewAdapter(dataList)

        findViewById<RecyclerView>(R.id.recyclerView).apply {

            layoutManager = FixedGridLayoutManager(this@ConnectActivity, spanCount, RecyclerView.VERTICAL, false)
            adapter = this@ConnectActivity.adapter
            addItemDecoration(ConnectItemDecoration())

            (layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup()
            {
                override fun getSpanSize(position: Int): Int
                {
                    // Positions 0 to 2 give item 0 and take 4 of the 12 spans, so the first row
                    // holds three tiles. Later positions take 3 spans, so positions 3 to 6 fill
                    // the second row with four tiles.
                    val item = position / 3
                    return if (item == 0) 4 else 3
                }
            }
        }
    }

    fun showToast(message : String)
    {
        // Cancelling first makes a new message replace the visible one instead of queuing behind
        // it.
        toast?.cancel()

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }

        toast?.show()
    }

    fun reloadUpdateButton()
    {
        // Only modules with a live connection count, and one that is listed without a connection
        // never shows the button.
        val filteredList = BluetoothHelper.getInstance().connectedBle.filter { it.connection != null }
        // The button is shown when any of these modules reports a firmware above 0 that differs
        // from DataHelper's firmware date for its name. A reported value of 0 or less never shows
        // it.
        val isVisible = filteredList.any { it.firmware > 0 && it.firmware != DataHelper.getInstance().getFirmwareDate(it.name) }
        btnUpdate.isHidden = !isVisible
    }

    override fun onDestroy()
    {
        super.onDestroy()

        // Reverses the listener, mode and scan settings made in onCreate, so the bluetooth object
        // stops reporting to this finished activity.
        bluetooth.disposeScanBleDevices()
        bluetooth.connectListener = null
        bluetooth.connectMode = false
    }

    override fun setPairingStatus(index: Int, status: PairingStatus)
    {
        // A negative index sends a message with no text, which only refreshes the grid and the
        // update button.
        if (index < 0)
        {
            sendMessage(WM_COMMON)
        } else
        {
            // The text is the module's display name, a space and the status text, so even SEARCH,
            // whose text is empty, yields a non-empty toast.
            val name = DataHelper.getInstance().getDisplayName(index) + " " + status.message
            if (status == PairingStatus.SUCCESS)
            {
                SoundPlayer.getInstance().play(Sounds.CONNECT)
            }
            sendMessage(WM_COMMON, 0, 0, name)
        }
    }

    // Values read from modules are ignored on this screen.
    override fun readValue(cubroid: String, value: Int)
    {

    }
}
