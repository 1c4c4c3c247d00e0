/*
 * Groups helpers that all work through the application context. They load the default font from
 * assets, launch a companion app or open its store page, report the display size in real pixels,
 * and look up drawables by name. Every read of defaultTypeface loads the font file again.
 */
package com.obsavik.advancedcoding.library

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.DisplayMetrics
import com.obsavik.advancedcoding.base.MainApplication
import org.jetbrains.anko.windowManager

/**
 * 'orphan' functions
 */

object Utility {
    //Type face; assigning a value has no effect
    var defaultTypeface: Typeface
        get() = Typeface.createFromAsset(MainApplication.applicationContext().assets, "fonts/Gidole-Regular.ttf")
        set(_) {}

    /**
     * Starts the installed app through its launch intent when one exists; otherwise it opens the
     * app's store page through a market URI.
     */
    fun openCubroidManager() {
        val context = MainApplication.applicationContext()
        val intent = context.packageManager.getLaunchIntentForPackage("com.obsavik.cubroidfirmware")

        if (intent != null) {

            // Open If you have already installed the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an Activity.
            context.startActivity(intent)
        } else {
            val appPackageName = "com.obsavik.cubroidfirmware"

            // Open Play store.
            val playStoreIntent = Intent(Intent.ACTION_VIEW)
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            playStoreIntent.data = Uri.parse("market://details?id=$appPackageName")

            // If nothing on the device handles market URIs, startActivity throws
            // ActivityNotFoundException.
            context.startActivity(playStoreIntent)
        }
    }

    fun width(): Int {
        val metrics = DisplayMetrics()
        // getRealMetrics includes the system bar areas, so the result is the whole display in its
        // current orientation.
        MainApplication.applicationContext().windowManager.defaultDisplay.getRealMetrics(metrics)

        return metrics.widthPixels
    }

    fun height(): Int {
        val metrics = DisplayMetrics()
        MainApplication.applicationContext().windowManager.defaultDisplay.getRealMetrics(metrics)

        return metrics.heightPixels
    }

    fun imageId(name: String): Int {
        val context = MainApplication.applicationContext()
        // Returns 0 when no drawable with that name exists.
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    // Intentionally does nothing
    fun debug(message: String) {
    }
}
