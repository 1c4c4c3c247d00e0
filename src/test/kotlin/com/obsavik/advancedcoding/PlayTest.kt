/*
 * Robolectric tests that run a saved program on the stage screen against blocks added to a
 * StandInBleClient. Each test connects named blocks through the app's scan and saves a program as
 * the ActionObjects of one StageObject. It then opens StageActivity on that project, presses play
 * and checks the ordered writes each block received, labelled by slot name, along with highlights
 * and repeat counts. reset runs before and after every test, so no link, scan, program or setting
 * carries over. Timing is simulated with idle, except in the animation test, which waits in real
 * time.
 */
package com.obsavik.advancedcoding

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.bluetooth.BluetoothService
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.library.AppPreference
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.model.ActionObject
import com.obsavik.advancedcoding.model.SettingDao
import com.obsavik.advancedcoding.model.StageObject
import com.obsavik.advancedcoding.stubs.ble.StandInBleClient
import com.obsavik.advancedcoding.stubs.ble.StandInBlock
import com.obsavik.advancedcoding.wiget.ActionBlock
import com.obsavik.advancedcoding.wiget.ActionStatus
import com.obsavik.advancedcoding.wiget.SSButton
import com.obsavik.advancedcoding.wiget.Workspace
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class PlayTest {
    /**
     * Project number for every program and matrix saved here; reset deletes it.
     */
    private val project = 9071
    private lateinit var standIn: StandInBleClient
    /**
     * Blocks by name; a second block of the same name is stored under the name plus 2, matching
     * the slot names that label writes, such as "DC Motor2".
     */
    private val blocks = HashMap<String, StandInBlock>()
    /**
     * Mac address to slot name for each slot holding a connection; rebuilt after a scan, and used
     * by writes() to label each write.
     */
    private var slotOf = mapOf<String, String>()
    private var controller: ActivityController<StageActivity>? = null
    private lateinit var act: StageActivity


    /** No links, no scan, default settings, no saved program. */
    private fun reset() {
        bluetooth.disposeScanBleDevices()
        bluetooth.openCubroidManager()
        // 100 ms lets the work started by the calls above finish before prepare runs.
        idle(100)
        bluetooth.prepare()
        db.deleteProject(project)
        // With every SettingDao row gone, a test reads default settings unless it saves its own,
        // such as the light setting of 300 that the sensor test relies on.
        db.realm.where(SettingDao::class.java).findAll().deleteAllFromRealm()
    }

    @Before
    fun setUp() {
        reset()
        standIn = StandInBleClient()
        BluetoothService.client = standIn
    }

    @After
    fun tearDown() {
        // Each call is skipped when a test never opened the stage and controller is still null.
        controller?.pause()?.stop()?.destroy()
        reset()
    }

    /** Connects the named blocks through the helper's scan and connect path. */
    private fun connect(vararg names: String) {
        names.forEachIndexed { i, name ->
            val uuids = if (name == "BnL Sensor") arrayOf(data.getUuid(name), data.getUuid("BnL Sensor.touch"))
                else arrayOf(data.getUuid(name))
            // Each block's mac address ends in its one-based position in hex, e.g. the third is
            // 00:00:00:00:00:03, and its group is at least 1 even when AppPreference.group is 0.
            val block = standIn.addBlock(name, maxOf(AppPreference.group, 1), "00:00:00:00:00:%02X".format(i + 1), *uuids)
            block.setFirmware("20200601")
            blocks[if (blocks.containsKey(name)) name + "2" else name] = block
        }
        bluetooth.prepare()
        bluetooth.connectMode = true
        bluetooth.scanBleDevices()
        idle(1000)
        bluetooth.disposeScanBleDevices()
        // Only slots holding a connection are mapped, so a write to a block with no slot would be
        // labelled null.
        slotOf = bluetooth.connectedBle.filter { it.connection != null }.associate { it.macaddress to it.name }
    }

    /** Saves the program the way the stage is stored: one ActionObject per block. */
    private fun program(vararg actions: String) {
        val stage = StageObject().apply { project = this@PlayTest.project }
        actions.forEach { line ->
            // "seq name left outer count"
            val p = line.split(" ")
            stage.actions.add(ActionObject().apply {
                name = p[1]; leftSeq = p.getOrNull(2)?.toInt() ?: 0
                outerSeq = p.getOrNull(3)?.toInt() ?: 0; loopCount = p.getOrNull(4)?.toInt() ?: 1
                // The compound key ties the action to this project and its sequence number.
                setCompoundKey(this@PlayTest.project, p[0].toInt())
            })
        }
        db.realm.beginTransaction()
        db.realm.insertOrUpdate(stage)
        db.realm.commitTransaction()
    }

    private fun open() {
        // The "stage" extra selects which project the stage loads.
        controller = Robolectric.buildActivity(StageActivity::class.java, Intent().putExtra("stage", project)).setup()
        act = controller!!.get()
        idle(200)
    }

    private fun block(name: String): ActionBlock = act.workspace.allBlocks().first { it.name == name }
    /**
     * Each recorded write as slot name and hex, in the order the client recorded them.
     */
    private fun writes() = standIn.writes.map { "${slotOf[it.block.macAddress]} ${it.hex}" }
    /**
     * Clears earlier writes, presses play and returns what was written during ms of simulated
     * time.
     */
    private fun play(ms: Long): List<String> {
        standIn.clearWrites()
        act.btnPlay.performClick()
        idle(ms)
        return writes()
    }
    /**
     * The stop write to each motor, which ends most runs in these tests.
     */
    private val stops = listOf("DC Motor 0000", "DC Motor2 0000")

    @Test
    fun playButtonRunsProgramWithHighlightsAndMotorStops() {
        db.saveEnableMotor(true)
        connect("DC Motor", "DC Motor", "DOT MATRIX")
        program("1 start", "2 go 1", "3 make 2", "4 repeat 3 0 2", "5 go2 0 4", "6 end 4")
        // Matrix for sequence 3, the make block, with its first four cells on.
        db.saveMatrix(project, 3, BooleanArray(64) { it < 4 })
        open()

        // After 1.1 s only go has run; it is highlighted while start is back to normal.
        assertEquals(listOf("DC Motor ff00"), play(1100))
        assertTrue(act.btnPlay.isSelected)
        assertEquals(ActionStatus.HIGHLIGHTED, block("go").status)
        assertEquals(ActionStatus.NORMAL, block("start").status)
        // 12 more seconds let the program end: go stops, the matrix is written, go2 runs twice
        // inside the repeat, then both motors stop and play is deselected.
        idle(12000)
        assertEquals(listOf("DC Motor ff00", "DC Motor 0000", "DOT MATRIX 0f00000000000000",
            "DC Motor2 ff00", "DC Motor2 0000", "DC Motor2 ff00", "DC Motor2 0000") + stops, writes())
        assertFalse(act.btnPlay.isSelected)
        assertTrue(act.workspace.allBlocks().all { it.status == ActionStatus.NORMAL })
        // playCount equals the repeat's loop count of 2.
        assertEquals(2, block("repeat").playCount)
    }

    @Test
    fun reverseButtonSwapsTheMotorPowers() {
        connect("DC Motor", "DC Motor")
        program("1 start", "2 forward 1")
        open()
        // The second play after reverse must swap the two motors' values, ff00 and 00ff.
        assertEquals(listOf("DC Motor ff00", "DC Motor2 00ff") + stops, play(5000))
        act.findViewById<SSButton>(Workspace.kBtnReverse).performClick()
        assertEquals(listOf("DC Motor 00ff", "DC Motor2 ff00") + stops, play(5000))
    }

    @Test
    fun sensorBlocksRunTheirInsideOnlyWhenTheReadValueMeetsThem() {
        connect("DC Motor", "DC Motor", "MASTER", "Ditance Sensor", "BnL Sensor")
        // go sits inside close, go2 inside dark and send.red inside press, so each runs only when
        // its sensor block's condition holds.
        program("1 start", "2 close 1", "3 go 0 2", "4 dark 2", "5 go2 0 4", "6 press 4", "7 send.red 0 6", "8 end 6")
        val light = data.getUuid("BnL Sensor")
        val touch = data.getUuid("BnL Sensor.touch")
        val proximity = data.getUuid("Ditance Sensor")
        open()

        // close: 1, dark: 300 is not above the light setting (300), unpress
        blocks["Ditance Sensor"]!!.setValue(proximity, byteArrayOf(1))
        // 0x01, 0x2c is 256 + 44 = 300.
        blocks["BnL Sensor"]!!.setValue(light, byteArrayOf(0x01, 0x2c))
        blocks["BnL Sensor"]!!.setValue(touch, byteArrayOf(0))
        // Both motors run, so close and dark hold, while the unpressed touch keeps send.red from
        // writing.
        assertEquals(listOf("DC Motor ff00", "DC Motor2 ff00") + stops, play(12000))

        // open, bright (301), press, changed while playing: the 200 ms reads bring them in
        assertEquals(listOf<String>(), play(500))
        blocks["Ditance Sensor"]!!.setValue(proximity, byteArrayOf(0))
        // 0x01, 0x2d is 256 + 45 = 301, above the setting.
        blocks["BnL Sensor"]!!.setValue(light, byteArrayOf(0x01, 0x2d))
        blocks["BnL Sensor"]!!.setValue(touch, byteArrayOf(1))
        idle(11500)
        // Only send.red writes: close and dark now fail and press holds.
        assertEquals(listOf("MASTER ff0000") + stops, writes())
    }

    @Test
    fun sendJumpsToItsReceiveLineAndComesBackInsideTheRepeat() {
        connect("DC Motor", "DC Motor", "MASTER")
        // send.red inside the repeat jumps to receive.red, runs back2 and returns, twice over,
        // before go after the repeat runs; receive.blue is never sent, so go2 writes nothing.
        program("1 start", "2 repeat 1 0 2", "3 send.red 0 2", "4 go 2", "5 receive.red", "6 back2 5",
            "7 receive.blue", "8 go2 7")
        open()
        assertEquals(listOf("MASTER ff0000", "DC Motor2 00ff", "MASTER ff0000", "DC Motor2 00ff",
            "DC Motor ff00") + stops, play(15000))
    }

    @Test
    fun songPlaysItsNotesThenTheNextBlockFollows() {
        connect("DC Motor", "DC Motor", "Piezo Buzzer")
        program("1 start", "2 same 1", "3 go 2")
        open()
        // The nine notes same writes to the buzzer, in order.
        val notes = listOf("0106", "014a", "0188", "0106", "014a", "0188", "01b8", "01b8", "0188")
        // Three notes are written in the first 1.5 s while same stays highlighted.
        assertEquals(notes.take(3).map { "Piezo Buzzer $it" }, play(1500))
        assertEquals(ActionStatus.HIGHLIGHTED, block("same").status)
        idle(6000)
        // go, the next block, writes only after all nine notes.
        assertEquals(notes.map { "Piezo Buzzer $it" } + "DC Motor ff00" + stops, writes())
        // stopped mid-song: no more notes
        assertEquals(notes.take(3).map { "Piezo Buzzer $it" }, play(1500))
        // Pressing play during the song stops it: no note follows the third, only the motor stop
        // writes.
        act.btnPlay.performClick()
        idle(5000)
        assertEquals(notes.take(3).map { "Piezo Buzzer $it" } + stops, writes())
        // with a 0.1 s delay, stopped just after a note and played again: the new song starts
        // before the stopped one's next step, and only the new song plays, the next block once
        db.saveDelay(0.1f)
        controller!!.pause().resume()
        play(0)
        // Waits in 10 ms steps until three notes are written, then stops at once.
        while (writes().size < 3) idle(10)
        act.btnPlay.performClick()
        // The next play must record exactly one full song and one go, with nothing from the
        // stopped run.
        assertEquals(notes.map { "Piezo Buzzer $it" } + "DC Motor ff00" + stops, play(4000))
    }

    @Test
    fun animationLoopsItsFramesUntilStopped() {
        connect("DC Motor", "DC Motor", "DOT MATRIX")
        program("1 start", "2 ani_run 1")
        open()
        play(1100)
        // the frames come from a coroutine that waits 500 ms of real time between frames
        val frames = { writes().filter { it.startsWith("DOT MATRIX") }.map { it.removePrefix("DOT MATRIX ") } }
        val end = System.currentTimeMillis() + 10000
        // Polls with Thread.sleep for up to 10 s of wall time until three frames arrive, since
        // idle does not move that wait along.
        while (frames().size < 3 && System.currentTimeMillis() < end) Thread.sleep(50)
        // The third frame equals the first, so the frames loop.
        assertEquals(listOf("18183c5a18244281", "18183c3c18182424", "18183c5a18244281"), frames().take(3))
        act.btnPlay.performClick()
        // 200 ms lets a frame already on its way land; the count must then stay the same over 1.2
        // s, more than two frame waits.
        Thread.sleep(200)
        val count = frames().size
        Thread.sleep(1200)
        assertEquals(count, frames().size)
    }

    @Test
    fun playStopsOnPlayButtonDisconnectAndDrag() {
        connect("DC Motor", "DC Motor")
        // The repeat loops three times with go inside it.
        program("1 start", "2 repeat 1 0 3", "3 go 0 2", "4 end")
        open()
        val repeat = block("repeat")

        // the play button again
        assertEquals(listOf("DC Motor ff00"), play(3100))
        assertEquals(2, repeat.playCount)
        // Pressing play again stops the run with both stop writes and returns every block to
        // normal.
        act.btnPlay.performClick()
        idle(5000)
        assertEquals(listOf("DC Motor ff00") + stops, writes())
        assertFalse(act.btnPlay.isSelected)
        assertEquals(3, repeat.playCount)
        assertTrue(act.workspace.allBlocks().all { it.status == ActionStatus.NORMAL })

        // a block dropping its link (the dropped motor gets nothing more)
        assertEquals(listOf("DC Motor ff00"), play(2100))
        // After the first motor drops its link, only the second motor gets a stop and play ends.
        blocks["DC Motor"]!!.dropLink()
        idle(5000)
        assertEquals(listOf("DC Motor ff00", "DC Motor2 0000"), writes())
        assertFalse(act.playManager.isPlay)
        assertFalse(act.btnPlay.isSelected)

        // a drag on the workspace
        bluetooth.disposeScanBleDevices()
        // slotOf is rebuilt from the slots that still hold a connection, so later writes are
        // labelled by the current slots.
        slotOf = bluetooth.connectedBle.filter { it.connection != null }.associate { it.macaddress to it.name }
        assertEquals(listOf("DC Motor ff00"), play(2100))
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN on the end block stops the run with both stop writes; repeat's
        // count stays at 3.
        block("end").dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400f, 400f, 0))
        idle(5000)
        assertEquals(listOf("DC Motor ff00") + stops, writes())
        assertFalse(act.playManager.isPlay)
        assertEquals(3, repeat.playCount)
    }

    @Test
    fun nextActionRules() {
        program("1 start", "2 repeat 1 0 2", "3 infinity 2")
        open()
        // The manager's methods are called directly here, without pressing play.
        val pm = act.playManager
        // an empty repeat runs itself count times, then its right block; infinity starts over
        assertEquals(block("repeat"), pm.getNextAction(block("repeat")))
        assertEquals(block("infinity"), pm.getNextAction(block("repeat")))
        assertEquals(block("start"), pm.getNextAction(block("infinity")))
        // settings seconds to milliseconds
        assertEquals(1500L, pm.getDelay(1.5f))
        // no sensor value for an unknown block: the condition fails
        assertFalse(pm.checkSensorValue(block("start")))
    }
}
