/*
 * Robolectric tests for the group number screen and the settings screen, run in a landscape
 * 1280x800 configuration. Before each test, the group is 0, a new StandInBleClient is installed as
 * BluetoothService.client, every connected slot is emptied and every SettingDao row is deleted.
 * freeSlots empties the slots again after each test. Blocks added to the client reach the app
 * through connect, which runs the app's own scan for half a second of simulated time, so screens
 * see them as connected blocks. Assertions find views by walking the decor view with all, and read
 * the writes the client recorded for each block.
 */
package com.obsavik.advancedcoding

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.obsavik.advancedcoding.activity.GroupActivity
import com.obsavik.advancedcoding.activity.SettingActivity
import com.obsavik.advancedcoding.base.BaseSettingFragment
import com.obsavik.advancedcoding.bluetooth.BluetoothService
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.fragment.LightFragment
import com.obsavik.advancedcoding.fragment.RuntimeFragment
import com.obsavik.advancedcoding.library.AppPreference
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.model.SettingDao
import com.obsavik.advancedcoding.stubs.ble.StandInBleClient
import com.obsavik.advancedcoding.stubs.ble.StandInBlock
import com.obsavik.advancedcoding.wiget.SSButton
import com.obsavik.advancedcoding.wiget.SSFlatButton
import com.obsavik.advancedcoding.wiget.SimpleCubroidView
import com.obsavik.advancedcoding.wiget.Slider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class GroupSettingTest {
    /**
     * Replaced in every setUp, so no block or recorded write carries over between tests; its
     * writes list holds each write as the block written to and a hex string.
     */
    private lateinit var standIn: StandInBleClient

    /**
     * idle runs the work queued by disconnectAll before each slot's connection, service and mac
     * address are wiped. connectMode is turned back on and every listener is cleared, so a screen
     * from an earlier test gets no more events.
     */
    private fun freeSlots() {
        bluetooth.service.disconnectAll()
        idle()
        bluetooth.connectedBle.forEach { it.connection = null; it.service = null; it.macaddress = "" }
        bluetooth.prepare()
        bluetooth.connectMode = true
        bluetooth.connectListener = null; bluetooth.stageListener = null; bluetooth.configListener = null
    }

    /**
     * Depth-first collection of this view and every descendant that is an instance of cls, parent
     * before children, in child order; index picks such as bars()[0] rely on this layout order.
     */
    private fun <T : View> View.all(cls: Class<T>): List<T> =
        (if (cls.isInstance(this)) listOf(cls.cast(this)) else listOf<T>()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(cls) } else listOf())

    // the blocks connect through the app's own path: scan, queue, connect into their slots
    private fun connect(vararg blocks: StandInBlock) {
        blocks.forEach { it.setFirmware("20200601") }
        bluetooth.scanBleDevices()
        // Half a second of simulated time lets the scan find, queue and connect the blocks before
        // it is disposed, so later checks see them in their slots.
        idle(500)
        bluetooth.disposeScanBleDevices()
    }

    @Before
    fun setUp() {
        // Group 0 is the value the group field is expected to show when the screen first opens.
        AppPreference.group = 0
        standIn = StandInBleClient()
        BluetoothService.client = standIn
        freeSlots()
        // Deleting every SettingDao row means each test starts without stored settings until it
        // saves its own.
        db.realm.beginTransaction()
        db.realm.where(SettingDao::class.java).findAll().deleteAllFromRealm()
        db.realm.commitTransaction()
    }

    @After
    fun tearDown() = freeSlots()

    @Test
    fun groupFieldStripsClampsAndStores() {
        val controller = Robolectric.buildActivity(GroupActivity::class.java).setup()
        // single() also asserts that the group screen has exactly one EditText.
        val field = controller.get().window.decorView.all(EditText::class.java).single()
        assertEquals("0", field.text.toString())
        // The field first shows the stored 0, and gaining focus clears it so typing starts from
        // empty.
        assertTrue(field.requestFocus())
        assertEquals("", field.text.toString())

        // Each pair is the typed text and what both the field and AppPreference.group hold once
        // focus leaves: leading zeros are stripped ("007" gives 7), empty or all zeros gives 0,
        // and anything over 9999 is clamped to 9999, including eleven digits too large for an Int.
        for ((typed, shown) in listOf("007" to "7", "" to "0", "000" to "0", "12345" to "9999", "99999999999" to "9999")) {
            field.requestFocus()
            field.setText(typed)
            field.clearFocus()
            assertEquals(listOf(false, shown, shown.toInt()), listOf(field.hasFocus(), field.text.toString(), AppPreference.group))
        }

        // OK stores an edit in progress and closes
        field.requestFocus()
        field.setText("0042")
        // The OK click comes while the field still has focus, so "0042" must be parsed and stored
        // as 42 without a focus change.
        controller.get().window.decorView.all(SSButton::class.java).single().performClick()
        assertEquals(42, AppPreference.group)
        assertTrue(controller.get().isFinishing)
        // This instance is driven through pause, stop and destroy before a new one is built, and
        // the new screen must read 42 back from AppPreference.
        controller.pause().stop().destroy()

        val root = Robolectric.buildActivity(GroupActivity::class.java).setup().get().window.decorView
        assertEquals("42", root.all(EditText::class.java).single().text.toString())

        // "create group" opens the firmware app's store page when it is not installed
        root.all(SSFlatButton::class.java).single().performClick()
        // nextStartedActivity returns the intent the button started, and its data must be the
        // store page URI.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=com.obsavik.cubroidfirmware", started.data.toString())
    }

    /**
     * idle after setup lets the settings screen finish its first queued work before any tab is
     * clicked.
     */
    private fun openSettings() = Robolectric.buildActivity(SettingActivity::class.java).setup().also { idle() }.get()

    private fun SettingActivity.button(text: Int) =
        window.decorView.all(SSFlatButton::class.java).single { it.text == getString(text) }

    /**
     * Clicks the tab, lets a simulated second pass, checks that exactly that tab is selected, and
     * returns the only BaseSettingFragment whose page equals index.
     */
    private fun SettingActivity.showTab(index: Int): BaseSettingFragment {
        tabButtonList[index].performClick()
        idle(1000)
        assertEquals(listOf(index), tabButtonList.indices.filter { tabButtonList[it].isSelected })
        return supportFragmentManager.fragments.filterIsInstance<BaseSettingFragment>().single { it.page == index }
    }

    private fun View.bars() = all(SeekBar::class.java)

    // the sliders' values, then (where there is a switch) the switch and whether the sliders are enabled
    private fun View.state(): List<Any> =
        all(TextView::class.java).filter { it.id == Slider.kTextView || it.id == Slider.kSecondTextView }.map { it.text.toString() } +
            all(Switch::class.java).flatMap { listOf(it.isChecked) + bars().map { bar -> bar.isEnabled } }

    /**
     * Stored config in a fixed order that the expected lists follow: delay, first motor, second
     * motor, motor switch, angle, angle switch, light.
     */
    private fun stored(): List<Any> = db.loadConfig().run { listOf(delay, firstMotor, secondMotor, enableMotor, angle, enableAngle, light) }

    @Test
    fun eachSettingsPageStartsFromStoreResetsAndSaves() {
        // The stored values differ from every page's reset values, so the checks can tell a page
        // loaded from the store apart from one showing its defaults.
        db.saveDelay(2f); db.saveFirstMotor(2f); db.saveSecondMotor(2.5f); db.saveEnableMotor(true)
        db.saveAngle(2f); db.saveEnableAngle(false); db.saveLight(500f)

        // Each call opens a new SettingActivity and so starts from what the previous call saved.
        // Reset must change both the view and the store while keeping the screen open; Save must
        // store the edit and close the screen.
        fun page(tab: Int, shown: List<Any>, reset: List<Any>, afterReset: List<Any>, edited: List<Any>, saved: List<Any>,
                 edit: View.() -> Unit) {
            val activity = openSettings()
            val view = activity.showTab(tab).requireView()
            assertEquals(shown, view.state())
            activity.button(R.string.btn_reset).performClick()
            assertEquals(reset, view.state())
            assertEquals(afterReset, stored())
            assertFalse(activity.isFinishing)
            view.edit()
            assertEquals(edited, view.state())
            activity.button(R.string.btn_save).performClick()
            assertEquals(saved, stored())
            assertTrue(activity.isFinishing)
        }
        // Page 0 is the delay: reset stores 1.0, and progress 120 shows 1.2, so this bar counts
        // hundredths of a second.
        page(0, listOf("2.0"), listOf("1.0"), listOf(1f, 2f, 2.5f, true, 2f, false, 500f),
            listOf("1.2"), listOf(1.2f, 2f, 2.5f, true, 2f, false, 500f)) { bars()[0].progress = 120 }
        // Page 1 holds both motor times and one switch: reset turns the switch off and disables
        // both bars; clicking the switch turns them on, and progress 150 and 200 show 1.50 and
        // 2.00.
        page(1, listOf("2.00", "2.50", true, true, true), listOf("1.00", "1.00", false, false, false),
            listOf(1.2f, 1f, 1f, false, 2f, false, 500f), listOf("1.50", "2.00", true, true, true),
            listOf(1.2f, 1.5f, 2f, true, 2f, false, 500f)) {
            all(Switch::class.java).single().performClick(); bars()[0].progress = 150; bars()[1].progress = 200
        }
        // Page 2 is the angle: the stored false shows both switch and bar off, reset sets 1.50 and
        // turns them on, then progress 75 gives 0.75 and a click turns the switch off again.
        page(2, listOf("2.00", false, false), listOf("1.50", true, true), listOf(1.2f, 1.5f, 2f, true, 1.5f, true, 500f),
            listOf("0.75", false, false), listOf(1.2f, 1.5f, 2f, true, 0.75f, false, 500f)) {
            bars()[0].progress = 75; all(Switch::class.java).single().performClick()
        }
        // Page 3 is the light: progress 80000 shows 800, so the bar counts hundredths of the shown
        // value; reset gives 300.
        page(3, listOf("500"), listOf("300"), listOf(1.2f, 1.5f, 2f, true, 0.75f, false, 300f),
            listOf("800"), listOf(1.2f, 1.5f, 2f, true, 0.75f, false, 800f)) { bars()[0].progress = 80000 }
    }

    @Test
    fun runtimeTestButtonDrivesMotorForSliderSecondsAndLocks() {
        val activity = openSettings()
        // No block is connected yet, so none of the page's SimpleCubroidViews is selected.
        val page = activity.showTab(1) as RuntimeFragment
        val cubroids = page.requireView().all(SimpleCubroidView::class.java)
        assertTrue(cubroids.none { it.isSelected })

        // the motors connect while the screen shows
        val motor1 = standIn.addBlock("DC Motor", 1, "00:00:00:00:00:01", data.getUuid("DC Motor"))
        // Both motors connect while the page is already showing, and every SimpleCubroidView must
        // become selected, so the page follows connections made while it is open.
        connect(motor1, standIn.addBlock("DC Motor", 1, "00:00:00:00:00:02", data.getUuid("DC Motor")))
        assertTrue(cubroids.all { it.isSelected })

        // Progress 150 sets 1.50 seconds, as on the settings page above.
        page.requireView().bars()[0].progress = 150
        // Labels each recorded write with 1 for motor1 and 2 for any other block, followed by its
        // hex.
        val writes = { standIn.writes.map { (if (it.block === motor1) "1 " else "2 ") + it.hex } }
        // Drops whatever was written while the motors connected.
        standIn.clearWrites()
        page.btnTest.performClick()
        // The first click writes to the first motor at once.
        assertEquals(listOf("1 ff00"), writes())
        // Further clicks on either test button while the motor runs add no write: the page stays
        // locked.
        page.btnTest.performClick()
        page.btnSecondTest.performClick()
        // Checking at 1499 ms and again 1 ms later shows that the 0000 write comes at exactly 1500
        // ms, the slider's 1.50 s.
        idle(1499)
        assertEquals(listOf("1 ff00"), writes())
        idle(1)
        assertEquals(listOf("1 ff00", "1 0000"), writes())

        // the lock is released after the same seconds
        page.btnTest.performClick()
        assertEquals(listOf("1 ff00", "1 0000", "1 ff00"), writes())
    }

    @Test
    fun lightPageShowsSensorReading() {
        // The BnL Sensor is added with two UUIDs, its reading and its touch, and its reading is
        // set before it connects.
        val light = standIn.addBlock("BnL Sensor", 1, "00:00:00:00:00:07",
            data.getUuid("BnL Sensor"), data.getUuid("BnL Sensor.touch"))
        // The bytes are read high byte first: 0x02 * 256 + 0x9a = 512 + 154 = 666, the text the
        // page must show.
        light.setValue(data.getUuid("BnL Sensor"), byteArrayOf(0x02, 0x9a.toByte()))
        connect(light)

        // Unlike the runtime test, the sensor connects before the screen opens.
        val activity = openSettings()
        val page = activity.showTab(3) as LightFragment
        assertTrue(page.requireView().all(SimpleCubroidView::class.java).single().isSelected)
        // 400 ms of simulated time lets the page read the sensor before its text is checked.
        idle(400)
        assertEquals("666", page.textView.text.toString())
    }
}
