/*
 * Runs the app from its launcher intent under Robolectric and reports the first screen after the
 * splash as text and a PNG. texts collects visible labels, and launch builds whatever activity an
 * explicit intent names.
 */
package com.obsavik.advancedcoding

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obsavik.advancedcoding.bluetooth.BluetoothService
import com.obsavik.advancedcoding.stubs.ble.StandInBleClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (mvn -B test -Dtest=StartExample): Robolectric is the Android host.
 * It hands the blocks stand-in to the app, starts the manifest's launcher, lets the splash pass,
 * prints the texts of the screen it reaches and writes its screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    /**
     * Depth-first walk. A view that is not VISIBLE drops its whole subtree, and blank texts are
     * skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun start() {
        BluetoothService.client = StandInBleClient()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = launch(launch)
        // Waits 2000 ms so the splash's delayed start fires; nextStartedActivity holds the intent
        // it started.
        idle(2000)
        val screen = launch(shadowOf(splash).nextStartedActivity)
        idle()

        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        texts(root).ifEmpty { listOf("(none)") }.forEach { println("  text: $it") }
        // The decor view is sized by setup's layout. Bitmap.createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and the stream throws if
        // target does not exist.
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
