/*
 * Robolectric tests for the main screen's project list and project numbering, saving and
 * inspecting stages through the RealmManager instance. Cell 0 of the list starts a new project and
 * each later cell opens one saved stage. list forces a measure and layout so view holders exist
 * before cells are read. clear deletes every saved project after each test, so the next test
 * starts without one.
 */
package com.obsavik.advancedcoding

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.activity.MainActivity
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.library.RealmManager
import com.obsavik.advancedcoding.model.ActionObject
import com.obsavik.advancedcoding.model.LedMatrix
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ProjectListTest {

    private val db = RealmManager.getInstance()

    @After
    fun clear() {
        // Each project number is deleted once.
        db.projectNumbers.distinct().forEach { db.deleteProject(it) }
    }

    /**
     * An 8x8 bitmap compressed as JPEG at quality 80 gives real image bytes to pass to saveStage.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
    }.toByteArray()

    /**
     * Measures, lays out at 2000x1000 and idles so the RecyclerView binds holders for its cells;
     * called again after each change to pick it up.
     */
    private fun list(main: MainActivity): RecyclerView = main.findViewById<RecyclerView>(R.id.recyclerView).also {
        it.measure(0, 0); it.layout(0, 0, 2000, 1000); idle()
    }

    /**
     * !! fails the test when the position has no laid-out holder.
     */
    private fun cell(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listShowsSavedProjectsAndOpensStage() {
        db.saveStage(3, listOf(), jpeg())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = list(main)
        // One saved project gives two items: the new-project cell plus that project.
        assertEquals(2, list.adapter!!.itemCount)

        val saved = cell(list, 1)
        assertEquals("Project 3", saved.findViewById<TextView>(R.id.label).text.toString())
        assertEquals(View.VISIBLE, saved.findViewById<ImageView>(R.id.capture).visibility)

        // Cell 0 opens the next free number, a saved cell its own.
        cell(list, 0).findViewById<ImageView>(R.id.imgCell).performClick()
        var started = shadowOf(main).nextStartedActivity
        assertEquals(StageActivity::class.java.name, started.component!!.className)
        // With only project 3 saved, cell 0 opens 4.
        assertEquals(4, started.getIntExtra("stage", 0))
        saved.findViewById<ImageView>(R.id.imgCell).performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals(3, started.getIntExtra("stage", 0))
    }

    @Test
    fun longPressThenRemoveDeletesProject() {
        db.saveStage(2, listOf(), jpeg())
        db.saveStage(5, listOf(), jpeg())
        db.saveMatrix(5, 1, BooleanArray(64) { it == 0 })
        db.realm.beginTransaction()
        // An action for project 5 is stored with the matrix, so removal must delete actions and
        // matrices as well as the stage.
        db.realm.insertOrUpdate(ActionObject().apply { setCompoundKey(5, 1) })
        db.realm.commitTransaction()
        assertEquals(1, db.realm.where(ActionObject::class.java).equalTo("project", 5).findAll().size)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = list(main)
        assertEquals(3, list.adapter!!.itemCount)

        // A long press on the last cell shows its remove button; list(main) lays the cells out
        // again so the change can be read.
        cell(list, 2).findViewById<ImageView>(R.id.imgCell).performLongClick()
        list(main)
        val remove = cell(list, 2).findViewById<ImageView>(R.id.btnRemove)
        assertEquals(View.VISIBLE, remove.visibility)
        // Cell 0 keeps its remove button hidden.
        assertEquals(View.INVISIBLE, cell(list, 0).findViewById<ImageView>(R.id.btnRemove).visibility)
        remove.performClick()
        list(main)

        // Only project 2 is left, and the actions, matrix and stage of 5 are all gone.
        assertEquals(listOf(2), db.projectNumbers)
        assertEquals(2, list.adapter!!.itemCount)
        val realm = db.realm
        assertTrue(realm.where(ActionObject::class.java).equalTo("project", 5).findAll().isEmpty())
        assertTrue(realm.where(LedMatrix::class.java).equalTo("project", 5).findAll().isEmpty())
        assertNull(db.loadStage(5))
        // After removal, the remaining saved cell shows no remove button.
        assertEquals(View.INVISIBLE, cell(list, 1).findViewById<ImageView>(R.id.btnRemove).visibility)
    }

    @Test
    fun projectNumbersRules() {
        // With nothing saved, the next project number is 1.
        assertEquals(1, db.lastProject)
        db.saveStage(4, listOf(), jpeg())
        db.saveStage(1, listOf(), jpeg())
        // lastProject is one above the highest saved number (4 gives 5), not the count of
        // projects, and projectNumbers comes back sorted although 4 was saved first.
        assertEquals(5, db.lastProject)
        assertEquals(listOf(1, 4), db.projectNumbers)
    }
}
