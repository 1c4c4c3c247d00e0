/*
 * Lists saved projects in a grid sized to the screen width and keeps the list in step with the
 * Realm database. prepare copies RealmManager's project numbers into project and registers a
 * change listener that copies them again and reloads the grid on every Realm change. onDestroy
 * removes that listener. removeCell only deletes from Realm and relies on that listener to refresh
 * the list. startActivity opens a project on the stage.
 */
package com.obsavik.advancedcoding.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.ui.MainActivityUI
import com.obsavik.advancedcoding.base.BaseActivity
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.library.MainItemDecoration
import com.obsavik.advancedcoding.library.RealmManager
import com.obsavik.advancedcoding.library.Utility
import com.obsavik.advancedcoding.wiget.MainRecyclerViewAdapter
import io.realm.Realm
import io.realm.RealmChangeListener
import org.jetbrains.anko.setContentView

class MainActivity : BaseActivity()
{
    /**
     * Shared with the adapter and refilled in place by prepare and the change listener, so the
     * same list object stays in use.
     */
    var project : ArrayList<Int> = arrayListOf()

    lateinit var adapter : MainRecyclerViewAdapter
    /**
     * Assigned in prepare, and onDestroy reads it to unregister, so prepare must run before the
     * activity is destroyed.
     */
    lateinit var realmListener : RealmChangeListener<Realm>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        MainActivityUI().setContentView(this)

        prepare()

        prepareRecyclerView()
    }

    override fun onDestroy()
    {
        super.onDestroy()

        RealmManager.getInstance().realm.removeChangeListener(realmListener)
    }

    fun reloadCell()
    {
        adapter.notifyDataSetChanged()
    }

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any)
    {
        reloadCell()
    }

    fun prepare()
    {
        project.clear()
        // This first copy fills the grid before any Realm change has happened.
        RealmManager.getInstance().projectNumbers.forEach { project.add(it) }

        realmListener = RealmChangeListener {
            project.clear()
            RealmManager.getInstance().projectNumbers.forEach { project.add(it) }
            reloadCell()
        }

        RealmManager.getInstance().realm.addChangeListener(realmListener)
    }

    fun prepareRecyclerView()
    {
        val displayWidth = Utility.width()

        var spanCount = 0
        var spanWidth = 0
        // Counts columns of the width given by dip2(115.5f) until they reach the screen width. For
        // example, with a 300 px column on a 1000 px screen the loop stops at 4, because 1200 is
        // at least 1000.
        do
        {
            spanCount++
            spanWidth = spanCount * dip2(115.5f)
        } while (spanWidth < displayWidth)

        // Steps back when the last column overflows, so the example above gets 3 columns, while a
        // 900 px screen keeps 3 because 900 fits exactly.
        if (spanWidth > displayWidth) spanCount--

        adapter = MainRecyclerViewAdapter(this, project)

        val recyclerView    = findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager   = GridLayoutManager(this@MainActivity, spanCount, RecyclerView.VERTICAL, false)
            addItemDecoration(MainItemDecoration(this.dip2(14), this.dip2(9)))
        }

        recyclerView.adapter = adapter
    }

    /**
     * index must be a valid position in project, or the lookup throws.
     */
    fun removeCell(index: Int)
    {
        val id = project[index]
        // project is not edited here, and the Realm change listener refills it and reloads the
        // grid once the delete changes the database.
        RealmManager.getInstance().deleteProject(id)
    }

    /**
     * Opens the stage on the given project number, which StageActivity.prepare reads from the
     * "stage" extra.
     */
    fun startActivity(project: Int)
    {
        startActivity(Intent(this, StageActivity::class.java).putExtra("stage", project))
    }
}
