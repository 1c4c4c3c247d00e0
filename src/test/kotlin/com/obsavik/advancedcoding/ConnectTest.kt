package com.obsavik.advancedcoding

import android.media.SoundPool
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.activity.ConnectActivity
import com.obsavik.advancedcoding.activity.PairingStatus
import com.obsavik.advancedcoding.bluetooth.BluetoothService
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.listener.BluetoothUIListener
import com.obsavik.advancedcoding.library.AppPreference
import com.obsavik.advancedcoding.library.SoundPlayer
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.stubs.ble.StandInBleClient
import com.obsavik.advancedcoding.wiget.ActionBlock
import com.obsavik.advancedcoding.wiget.ConnectRecyclerViewAdapter
import com.obsavik.advancedcoding.wiget.SSButton
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ConnectTest
{
    private lateinit var standIn: StandInBleClient
    private val motorUuid get() = data.getUuid("DC Motor")


    private fun soundPool() = SoundPlayer::class.java.getDeclaredField("soundPool")
        .also { it.isAccessible = true }.get(sound) as SoundPool

    /** What a scan finds now: every block of the stand-in that is not connected. */
    private fun scan(count: Int): List<ScanResult> =
        standIn.scanBleDevices(ScanSettings.Builder().build()).take(count.toLong()).toList().blockingGet()

    @Before
    fun setUp()
    {
        bluetooth.disposeScanBleDevices()
        bluetooth.service.disconnectAll()
        idle(500)
        standIn = StandInBleClient()
        BluetoothService.client = standIn
        bluetooth.prepare()
        bluetooth.connectMode = true
        bluetooth.connectListener = null
        bluetooth.stageListener = null
        bluetooth.connectedBle.forEach { it.connection = null; it.service = null; it.macaddress = ""; it.firmware = 0 }
        AppPreference.group = 0
        shadowOf(soundPool()).clearPlayed()
    }

    @Test
    fun connectScreenFillsSlotsInOrderAndOffersFirmwareUpdate()
    {
        val motor1 = standIn.addBlock("DC Motor", 1, "00:00:00:00:00:01", motorUuid).apply { setFirmware("20200601") }
        val motor2 = standIn.addBlock("DC Motor", 1, "00:00:00:00:00:02", motorUuid).apply { setFirmware("20200601") }
        val sensor = standIn.addBlock("Ditance Sensor", 1, "00:00:00:00:00:03", data.getUuid("Ditance Sensor"))
        sensor.setFirmware("20190520")

        val controller = Robolectric.buildActivity(ConnectActivity::class.java).setup()
        idle(500)
        val activity = controller.get()

        assertEquals(listOf("00:00:00:00:00:01", "00:00:00:00:00:02", "", "", "", "00:00:00:00:00:03", "", ""),
            bluetooth.connectedBle.map { it.macaddress })
        listOf("DC Motor 1", "DC Motor 2", "Distance").forEach {
            assertTrue(it, ShadowToast.showedToast("$it ${PairingStatus.START.message}"))
            assertTrue(it, ShadowToast.showedToast("$it ${PairingStatus.SUCCESS.message}"))
        }
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.snd_connect))

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val rows = (0 until 7).map { list.findViewHolderForAdapterPosition(it) as ConnectRecyclerViewAdapter.IconViewHolder }
        assertEquals(R.drawable.img_connect_btn_dc, shadowOf(rows[1].imageView.drawable).createdFromResId)
        assertEquals(R.drawable.img_connect_btn_led_disabled, shadowOf(rows[2].imageView.drawable).createdFromResId)
        // Only the sensor's firmware differs from block.json.
        assertEquals(listOf(true, true, true, true, true, false, true), rows.map { it.imageUpdate.isHidden })
        assertFalse(activity.btnUpdate.isHidden)

        activity.btnUpdate.performClick()
        idle(500)
        assertTrue(activity.isFinishing)
        assertTrue(bluetooth.connectedBle.all { it.connection == null })
        assertFalse(motor1.isConnected || motor2.isConnected || sensor.isConnected)
        // The firmware app is not installed: its store page opens.
        assertEquals("market://details?id=com.obsavik.cubroidfirmware",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        controller.destroy()
    }

    @Test
    fun groupNumberFiltersBlocksAndOkCloses()
    {
        AppPreference.group = 7
        standIn.addBlock("DC Motor", 3, "00:00:00:00:00:01", motorUuid)
        standIn.addBlock("DC Motor", 7, "00:00:00:00:00:02", motorUuid)
        standIn.addBlock("DOT MATRIX", 3, "00:00:00:00:00:03", data.getUuid("DOT MATRIX"))

        val controller = Robolectric.buildActivity(ConnectActivity::class.java).setup()
        idle(500)
        assertEquals(listOf("00:00:00:00:00:02", "", ""), bluetooth.connectedBle.take(3).map { it.macaddress })

        val root = controller.get().findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup
        (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<SSButton>().single().performClick()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun droppedLinkReportsDisconnectFreesSlotAndRescans()
    {
        val motor = standIn.addBlock("DC Motor", 1, "00:00:00:00:00:01", motorUuid)
        val controller = Robolectric.buildActivity(ConnectActivity::class.java).setup()
        idle(500)
        assertTrue(motor.isConnected)

        motor.dropLink()
        idle(500)
        assertTrue(ShadowToast.showedToast("DC Motor 1 ${PairingStatus.DISCONNECT.message}"))
        assertEquals(null, bluetooth.connectedBle[0].connection)
        assertEquals("", bluetooth.connectedBle[0].macaddress)

        // The running scan finds it again.
        standIn.advertise()
        idle(500)
        assertEquals("00:00:00:00:00:01", bluetooth.connectedBle[0].macaddress)

        // With the scan stopped, a drop restarts it and the block comes back.
        bluetooth.disposeScanBleDevices()
        motor.dropLink()
        idle(500)
        assertNotNull(bluetooth.service.scanDisposable)
        assertTrue(motor.isConnected)
        assertNotNull(bluetooth.connectedBle[0].connection)
        controller.destroy()
    }

    @Test
    fun helperRulesForScanSlotsWritesAndReads()
    {
        val lightUuid = data.getUuid("BnL Sensor")
        val touchUuid = data.getUuid("BnL Sensor.touch")
        AppPreference.group = 2
        val motor1 = standIn.addBlock("DC Motor", 2, "00:00:00:00:00:01", motorUuid)
        val motor2 = standIn.addBlock("DC Motor", 2, "00:00:00:00:00:02", motorUuid)
        val lt = standIn.addBlock("BnL Sensor", 2, "00:00:00:00:00:03", lightUuid, touchUuid)
        standIn.addBlock("DC Motor", 3, "00:00:00:00:00:04", motorUuid)
        standIn.addBlock("Robot", 2, "00:00:00:00:00:05")
        standIn.addBlock("BnL Sensor", 2, "00:00:00:00:00:06", lightUuid, touchUuid)
        standIn.addBlock("DC Motor", 2, "00:00:00:00:00:07", motorUuid)
        val found = scan(7)
        // Another group and an unknown name are refused; group 0 takes any group.
        assertEquals(listOf(true, true, true, false, false, true, true), found.map { bluetooth.verifyScanResult(it) })
        AppPreference.group = 0
        assertTrue(bluetooth.verifyScanResult(found[3]))
        assertEquals(0, bluetooth.bleNameToIndex("DC Motor"))

        // The first three connect: motors into slots 0 and 1, the light/touch sensor into slot 6.
        bluetooth.scanBleDevices(found[0])
        idle(500)
        assertEquals(1, bluetooth.bleNameToIndex("DC Motor"))
        found.subList(1, 3).forEach { bluetooth.scanBleDevices(it) }
        idle(500)
        assertEquals(listOf("00:00:00:00:00:01", "00:00:00:00:00:02", "00:00:00:00:00:03"),
            listOf(0, 1, 6).map { bluetooth.connectedBle[it].macaddress })
        assertEquals(-1, bluetooth.bleNameToIndex("DC Motor"))
        // Both motor slots and the sensor slot are taken.
        assertFalse(bluetooth.verifyScanResult(found[6]))
        assertFalse(bluetooth.verifyScanResult(found[5]))

        val action = ActionBlock(RuntimeEnvironment.getApplication()).apply { cubroid = "DC Motor3"; command = "ff00,00ff" }
        bluetooth.write(action, false)
        bluetooth.write(action, true)
        bluetooth.write("DC Motor", "rest")
        idle(500)
        assertEquals(listOf("01 ff00", "02 00ff", "01 00ff", "02 ff00"),
            standIn.writes.map { it.block.macAddress.takeLast(2) + " " + it.hex })

        val values = arrayListOf<String>()
        bluetooth.stageListener = object : BluetoothUIListener
        {
            override fun readValue(cubroid: String, value: Int) { values.add("$cubroid=$value") }
            override fun setPairingStatus(index: Int, status: PairingStatus) {}
        }
        lt.setValue(touchUuid, byteArrayOf(1))
        bluetooth.read("BnL Sensor.touch")
        idle(500)
        assertEquals(listOf("BnL Sensor.touch=1"), values)

        // Reconnect mode: a dropped motor keeps its MAC, the scan restarts and takes back only
        // stored MACs, into their own slot, then stops.
        bluetooth.connectMode = false
        motor2.dropLink()
        idle(500)
        assertEquals("00:00:00:00:00:02", bluetooth.connectedBle[1].macaddress)
        assertTrue(motor1.isConnected && motor2.isConnected)
        assertEquals(listOf(false, false), listOf(3, 6).map { standIn.blocks[it].isConnected })
        assertEquals(null, bluetooth.service.scanDisposable)
    }
}
