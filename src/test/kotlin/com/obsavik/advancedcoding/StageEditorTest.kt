/*
 * Exercises the stage editor of StageActivity under Robolectric on a landscape 1280×800 dp screen:
 * dragging toolbox blocks onto the workspace, number and LED pad input, periodic and on-close
 * saving, and the link rules the workspace applies. Touch events go through drag, which runs the
 * touch sequence and hands back the block the workspace created, while pick switches the toolbox
 * page first. Tests build stages either by dragging or by writing rows with seed before open, and
 * each one owns one project number from projects. setUp swaps a fresh StandInBleClient into
 * BluetoothService, after disconnecting, so one test's blocks never reach another.
 */
package com.obsavik.advancedcoding

import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.bluetooth.BluetoothService
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.extension.toCommand
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.SoundPlayer
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.model.ActionObject
import com.obsavik.advancedcoding.model.StageObject
import com.obsavik.advancedcoding.stubs.ble.StandInBleClient
import com.obsavik.advancedcoding.wiget.ActionBlock
import com.obsavik.advancedcoding.wiget.SSButton
import com.obsavik.advancedcoding.wiget.Workspace
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StageEditorTest {

    /**
     * setUp and tearDown delete every one of these projects, so each test starts with no saved
     * stage and leaves none behind.
     */
    private val projects = listOf(9501, 9502, 9503, 9504, 9505)

    /**
     * Runs main-looper work that falls due within the next 50 ms, so posted layout and drag
     * updates land between touch steps.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * The "stage" extra picks the project. setup() takes the activity to resumed and visible, and
     * the frame afterwards lets posted layout finish before tests read positions.
     */
    private fun open(project: Int): ActivityController<StageActivity> =
        Robolectric.buildActivity(StageActivity::class.java, Intent().putExtra("stage", project)).setup().also { frame() }

    /** Selects the toolbox category [page] and returns its block named [name]. */
    private fun pick(ws: Workspace, page: Int, name: String): ActionBlock {
        // The click selects the page. The page's blocks are the children of its first child, and
        // first throws when no block carries the name.
        ws.category[page].performClick()
        return children(ws.toolBox[page].getChildAt(0)).filterIsInstance<ActionBlock>().first { it.name == name }
    }

    /**
     * Casts to ViewGroup, so it fails on a plain view. Children come back in drawing order.
     */
    private fun children(v: View) = (v as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

    /**
     * Down and event times are 0. x and y go into the event as given and are dispatched to v, then
     * the event is recycled.
     */
    private fun touch(v: View, action: Int, x: Int = 0, y: Int = 0) =
        MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0).also { v.dispatchTouchEvent(it) }.recycle()

    /** Drags [from] until the dragged block's top left is at ([left], [top]), runs [hover], drops it. */
    private fun drag(ws: Workspace, from: View, left: Int, top: Int, hover: () -> Unit = {}): ActionBlock {
        // The down on the source view is what makes the workspace set dragActionBlock; the !!
        // fails if no drag began.
        touch(from, MotionEvent.ACTION_DOWN)
        val block = ws.dragActionBlock!!
        frame()
        // Each move aims at the block's centre, so its top left lands at (left, top). Three moves
        // with a frame after each let the workspace update the shadow block before hover checks
        // it.
        repeat(3) { touch(from, MotionEvent.ACTION_MOVE, left + block.width / 2, top + block.height / 2); frame() }
        // hover runs before the up, while the shadow is still showing; after the drop the first
        // test finds it hidden.
        hover()
        touch(from, MotionEvent.ACTION_UP)
        frame()
        // For a toolbox source this is the new workspace block, not the toolbox entry that was
        // touched.
        return block
    }

    /**
     * Stores one StageObject holding the listed actions in a single Realm transaction, so open
     * finds the stage already built.
     */
    private fun seed(project: Int, vararg list: ActionObject) = db.realm.run {
        beginTransaction()
        insertOrUpdate(StageObject().apply { this.project = project; list.forEach { actions.add(it) } })
        commitTransaction()
    }

    /**
     * seq together with project forms the key. leftSeq names the block this one sits right of and
     * outerSeq the block it sits inside, with 0 meaning none in the tests' use. Linked blocks are
     * given left and top 0.
     */
    private fun act(project: Int, seq: Int, name: String, left: Int, top: Int, leftSeq: Int = 0, outerSeq: Int = 0) =
        ActionObject().apply {
            this.name = name; setCompoundKey(project, seq); this.left = left; this.top = top
            this.leftSeq = leftSeq; this.outerSeq = outerSeq; loopCount = 1; imageWidth = 162
        }

    /**
     * Adds a "DC Motor" block in group 1 and connects to it. The frame lets connection callbacks
     * reach the UI; the first test sees category 3 enabled afterwards.
     */
    private fun connectMotor() {
        standIn.addBlock("DC Motor", 1, "00:00:00:00:00:AB", data.getUuid("DC Motor"))
        bluetooth.service.establishConnection("00:00:00:00:00:AB", 0)
        frame()
    }

    private lateinit var standIn: StandInBleClient

    @Before
    fun setUp() {
        // Disconnects while the previous test's client is still installed, then installs a fresh
        // client with no blocks.
        bluetooth.service.disconnectAll()
        frame()
        standIn = StandInBleClient()
        BluetoothService.client = standIn
        bluetooth.prepare()
        // Clears every connected slot so no test inherits a link, service or address.
        bluetooth.connectedBle.forEach { it.connection = null; it.service = null; it.macaddress = "" }
        projects.forEach { db.deleteProject(it) }
    }

    @After
    fun tearDown() {
        bluetooth.service.disconnectAll()
        frame()
        // Leaves bluetooth holding no listener from this test's activity.
        bluetooth.stageListener = null
        projects.forEach { db.deleteProject(it) }
    }

    @Test
    fun toolboxBlocksAreCopiedSnappedInsertedAndDeleted() {
        val stage = open(9501).get()
        val ws = stage.workspace
        // nub is the overlap the assertions expect: a block joined on the right starts nub before
        // its neighbour's right edge.
        val nub = ws.dip2(4.5f)
        // The toolbox top is the line later drops cross to delete blocks.
        assertEquals(ws.toolBoxTop, ws.toolBoxContainer.top)
        assertFalse(ws.category[3].isEnabled)
        connectMotor()
        assertTrue(ws.category[3].isEnabled)
        assertFalse(ws.category[4].isEnabled)
        // A category tap plays the toggle sound and shows that category's page alone.
        val pool = SoundPlayer::class.java.getDeclaredField("soundPool").also { it.isAccessible = true }.get(sound) as SoundPool
        shadowOf(pool).clearPlayed()
        ws.category[3].performClick()
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.snd_toggle))
        assertEquals(listOf(3), ws.category.indices.filter { ws.category[it].isSelected })
        assertEquals(listOf(3), ws.toolBox.indices.filter { !ws.toolBox[it].isHidden })

        // start lands at (200, 200). While it is on the workspace the toolbox entry for start is
        // disabled; it is enabled again once start is dropped on the toolbox.
        val start = drag(ws, pick(ws, 0, "start"), 200, 200)
        assertTrue(ws.onWorkspace(start))
        assertEquals(listOf(200, 200), listOf(start.left, start.top))
        assertFalse(pick(ws, 0, "start").isEnabled)
        assertTrue(pick(ws, 0, "receive.red").isEnabled)

        // dropped at start's right edge: the shadow shows there, then the block snaps onto start's nub
        val repeat = drag(ws, pick(ws, 9, "repeat"), start.right, start.top - 13) {
            assertFalse(ws.shadowBlock.isHidden)
            assertEquals(start.right - nub, ws.shadowBlock.left)
        }
        assertTrue(ws.shadowBlock.isHidden)
        assertEquals(start.seq, repeat.leftSeq)
        assertEquals(listOf(start.right - nub, start.top - ws.dip2(6)), listOf(repeat.left, repeat.top))

        // 40 across and 15 down from repeat's corner falls inside repeat, so go nests there. Its
        // top, repeat.top + dip2(6), is start's top again.
        val go = drag(ws, pick(ws, 3, "go"), repeat.left + 40, repeat.top + 15) {
            assertEquals(repeat.left + repeat.innerMargin, ws.shadowBlock.left)
        }
        assertEquals(repeat.seq, go.outerSeq)
        assertEquals(listOf(repeat.left + repeat.innerMargin, repeat.top + ws.dip2(6)), listOf(go.left, go.top))

        // inserted between start and repeat: the shadow takes the gap and repeat moves right of it
        val back = drag(ws, pick(ws, 3, "back"), start.right, start.top) {
            assertEquals(start.right - nub, ws.shadowBlock.left)
            assertEquals(ws.shadowBlock.right - nub, repeat.left)
        }
        assertEquals(listOf(start.seq, back.seq), listOf(back.leftSeq, repeat.leftSeq))
        assertEquals(listOf(start.right - nub, back.right - nub), listOf(back.left, repeat.left))

        // dropped left of a lone block it joins in front of it
        val lone = drag(ws, pick(ws, 3, "go"), 700, 400)
        val front = drag(ws, pick(ws, 3, "back"), 630, 400)
        assertEquals(front.seq, lone.leftSeq)
        assertEquals(front.right - nub, lone.left)

        // dropped on the toolbox: back goes with repeat and go, start stays
        drag(ws, back, 300, ws.toolBoxTop + 20)
        assertEquals(setOf(start, lone, front), ws.allBlocks().toSet())
        drag(ws, start, 300, ws.toolBoxTop + 20)
        assertTrue(pick(ws, 0, "start").isEnabled)
    }

    @Test
    fun numberPadSetsTheRepeatCount() {
        val stage = open(9502).get()
        val ws = stage.workspace
        val pad = stage.numPad
        val keys = pad.buttons
        // The erase key is the eleventh SSButton in the pad's first child.
        val erase = children(pad.getChildAt(0)).filterIsInstance<SSButton>()[10]

        // A toolbox block's action button opens no pad; only workspace blocks take input.
        pick(ws, 9, "repeat").btnAction.performClick()
        assertTrue(pad.isHidden)
        val repeat = drag(ws, pick(ws, 9, "repeat"), 200, 200)
        repeat.btnAction.performClick()
        assertFalse(pad.isHidden)
        assertTrue(repeat.btnAction.isSelected)
        keys[9].performClick(); keys[9].performClick()
        assertEquals("99", repeat.btnText.text.toString())
        // The count holds two digits, so a third key is ignored.
        keys[5].performClick()
        assertEquals("99", repeat.btnText.text.toString())
        // Erase drops the last digit, giving "9", and 4 makes "94".
        erase.performClick(); keys[4].performClick()
        assertEquals("94", repeat.btnText.text.toString())
        // Tapping the pad itself closes it, deselects the button and writes the digits into
        // loopCount.
        pad.performClick()
        assertTrue(pad.isHidden)
        assertFalse(repeat.btnAction.isSelected)
        assertEquals(94, repeat.loopCount)

        // reopened, the first key starts a new number
        repeat.btnAction.performClick()
        keys[7].performClick()
        assertEquals(7, repeat.loopCount)
    }

    @Test
    fun ledPadMatrixIsSavedAndBecomesTheMakeCommand() {
        // The seeded "make" block is the only block on the stage.
        seed(9503, act(9503, 1, "make", 200, 200))
        val stage = open(9503).get()
        val make = stage.workspace.allBlocks().single()
        assertEquals("Make", make.btnText.text.toString())
        make.btnAction.performClick()
        frame()
        assertFalse(stage.ledPad.isHidden)
        val container = stage.ledPad.getChildAt(0)
        val grid = children(container).filterIsInstance<RecyclerView>().single()
        val cell = { i: Int -> grid.getChildAt(i) }
        // Cell 9 is tapped twice and ends unset.
        cell(0).performClick(); cell(9).performClick(); cell(9).performClick()

        // long press on cell 20 starts a drag that toggles each cell it crosses
        fun at(i: Int, action: Int) = touch(grid, action, cell(i).left + cell(i).width / 2, cell(i).top + cell(i).height / 2)
        at(20, MotionEvent.ACTION_DOWN)
        cell(20).performLongClick()
        frame()
        at(20, MotionEvent.ACTION_MOVE); at(21, MotionEvent.ACTION_MOVE); at(22, MotionEvent.ACTION_MOVE)
        at(22, MotionEvent.ACTION_UP)
        // Cells are numbered row by row, eight to a row, 64 in all.
        val expected = BooleanArray(64).apply { listOf(0, 20, 21, 22).forEach { this[it] = true } }
        assertEquals(expected.toList(), stage.ledPad.selected.toList())

        // The container's only SSButton closes the pad and stores the matrix on the block.
        children(container).filterIsInstance<SSButton>().single().performClick()
        assertTrue(stage.ledPad.isHidden)
        // The command packs each row of eight cells into one byte, with column c as bit c. Row 0's
        // cell 0 gives 01, and row 2's cells 20–22 (columns 4–6) give 70, which yields
        // "0100700000000000".
        assertEquals("0100700000000000", make.command)
        assertEquals(expected.toList(), db.getMatrix(9503, make.seq).toList())

        // A second activity on the same project rebuilds the command and matrix from the database.
        val reopened = open(9503).get()
        val make2 = reopened.workspace.allBlocks().single()
        assertEquals("0100700000000000", make2.command)
        assertEquals("Make", make2.btnText.text.toString())
        make2.btnAction.performClick()
        assertEquals(expected.toList(), reopened.ledPad.selected.toList())
    }

    @Test
    fun stageIsSavedEveryThirtySecondsAndOnCloseThenReloaded() {
        val controller = open(9504)
        val stage = controller.get()
        val ws = stage.workspace
        connectMotor()
        val start = drag(ws, pick(ws, 0, "start"), 200, 200)
        val repeat = drag(ws, pick(ws, 9, "repeat"), start.right, start.top - 13)
        drag(ws, pick(ws, 3, "go"), repeat.left + 40, repeat.top + 15)
        // Builds start → repeat (holding go) → end. end is dropped 13 below repeat's top at its
        // right edge.
        drag(ws, pick(ws, 10, "end"), repeat.right, repeat.top + 13)
        // Dragging alone saves nothing; the save arrives only after 30 seconds of looper time.
        assertEquals(0, db.loadStage(9504)!!.actions.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(4, db.loadStage(9504)!!.actions.size)

        // Setting the count to 3 after the periodic save means only the save on close can hold it.
        repeat.btnAction.performClick()
        stage.numPad.buttons[3].performClick()
        stage.numPad.performClick()
        // Sorting by seq makes the comparison independent of workspace order.
        val snapshot = { w: Workspace ->
            w.allBlocks().sortedBy { it.seq }
                .map { listOf(it.seq, it.name, it.leftSeq, it.outerSeq, it.loopCount, it.left, it.top) }
        }
        val before = snapshot(ws)
        controller.pause().stop().destroy()
        val capture = db.getCapture(9504)!!
        // The close also stores a captured image of the stage; only its first two bytes are
        // checked.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), capture.take(2))

        val reopened = open(9504).get().workspace
        assertEquals(before, snapshot(reopened))
        assertEquals("3", reopened.allBlocks().first { it.name == "repeat" }.btnText.text.toString())
    }

    @Test
    fun linkRulesRefuseWhatTheEditorForbids() {
        val p = 9505
        // Chains seeded: start 1 → go 2; repeat 3 holding back 4 → go2 5; a lone end 6; a lone go
        // 7; an empty repeat 8; and go 9 → end 10.
        seed(p, act(p, 1, "start", 600, 100), act(p, 2, "go", 0, 0, leftSeq = 1),
            act(p, 3, "repeat", 100, 300), act(p, 4, "back", 0, 0, outerSeq = 3), act(p, 5, "go2", 0, 0, leftSeq = 4),
            act(p, 6, "end", 100, 650), act(p, 7, "go", 100, 500), act(p, 8, "repeat", 900, 300),
            act(p, 9, "go", 900, 650), act(p, 10, "end", 0, 0, leftSeq = 9))
        val ws = open(p).get().workspace
        // The leading null makes b[n] the block with seq n.
        val b = ws.allBlocks().sortedBy { it.seq }.let { listOf<ActionBlock?>(null) + it }
        // left returns target if the dragged block sel may join to target's right, and right
        // returns it if sel may go in front of target.
        fun left(sel: Int, target: Int) = ws.apply { dragActionBlock = b[sel] }.getLeftCollisionBlock(listOf(b[target]!!))
        fun right(sel: Int, target: Int) = ws.apply { dragActionBlock = b[sel] }.getRightCollisionBlock(listOf(b[target]!!))

        assertNull(left(1, 7))           // a trigger never joins on the left
        assertNull(left(9, 1))           // an end chain only goes at a chain's tail
        assertSame(b[2], left(9, 2))
        assertNull(left(9, 5))           // no end chain inside an outer block
        assertNull(left(8, 5))           // no outer block inside an outer block
        assertSame(b[7], left(8, 7))

        assertNull(right(6, 8))          // an end block ends a chain
        assertSame(b[8], right(7, 8))
        assertNull(right(7, 2))          // only in front of a chain's head
        assertNull(right(7, 1))          // never in front of a trigger
        assertNull(right(7, 4))          // nor of a nested block
        assertNull(right(1, 8))          // the dragged block must be a chain's tail

        // Places sel 10 below repeat 8's top at innerX + dx. A dx of 5 is within the collision
        // range and 25 is past it.
        fun outer(sel: Int, dx: Int) = b[sel]!!.let {
            it.x = b[8]!!.innerX + dx; it.y = b[8]!!.y + 10
            ws.dragActionBlock = it
            ws.getOuterCollisionBlock()
        }
        assertSame(b[8], outer(7, 5))
        assertNull(outer(7, 25))         // past the collision range
        listOf(9, 6, 1, 3).forEach { assertNull(outer(it, 5)) } // end chain, end, trigger, outer
        // Clears the drag so no later call sees a dragged block.
        ws.dragActionBlock = null

        // innerCount counts every block inside: back and go2 in repeat 3 give 2, and the empty
        // repeat 8 gives 0.
        assertEquals(listOf(2, 0), listOf(b[3]!!.innerCount, b[8]!!.innerCount))
        b[3]!!.apply { loopCount = 2; playCount = 2 }
        // With loopCount and playCount at 2, the first decrease returns true and the second false.
        // playCount then reads 2 again.
        assertEquals(listOf(true, false), listOf(b[3]!!.decrease(), b[3]!!.decrease()))
        assertEquals(2, b[3]!!.playCount)
        // A block that is not a loop returns false at once.
        assertFalse(b[7]!!.decrease())
        // Rows pack as in the make command: cells 0 and 7 give 81 in byte 0, and cell 63 gives 80
        // in byte 7.
        assertEquals("8100000000000080", BooleanArray(64).apply { this[0] = true; this[7] = true; this[63] = true }.toCommand())
    }
}
