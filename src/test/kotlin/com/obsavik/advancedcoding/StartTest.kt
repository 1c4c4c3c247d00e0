/*
 * Checks app start-up and navigation under Robolectric: the launcher resolves to SplashActivity,
 * which starts MainActivity after SplashActivity.kDelay and finishes. It also checks that the top
 * bar's icons start the menu screens, that the logo closes a menu screen, and that on the stage a
 * menu tap stops playback. findImage locates bar buttons by the drawable resource they show, and
 * idle advances the main looper clock.
 */
package com.obsavik.advancedcoding

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.activity.ConnectActivity
import com.obsavik.advancedcoding.activity.GroupActivity
import com.obsavik.advancedcoding.activity.GuideActivity
import com.obsavik.advancedcoding.activity.MainActivity
import com.obsavik.advancedcoding.activity.SettingActivity
import com.obsavik.advancedcoding.activity.SplashActivity
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.base.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Finds the image view showing the drawable resId anywhere below this view. */
fun View.findImage(resId: Int): ImageView? {
    // Matches the resource id Robolectric recorded when the drawable was created. The search is
    // depth-first and returns the first match.
    if (this is ImageView && drawable != null && shadowOf(drawable).createdFromResId == resId) return this
    // An ImageView without a drawable, or with a different one, is passed over; a group's children
    // are searched in order.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findImage(resId)?.let { return it }
    return null
}

/**
 * Runs main-looper tasks due within millis; at 0 it runs only what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartTest {

    @Test
    fun launcherShowsSplashThenProjectList() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // 100 ms before kDelay nothing has started yet, and the next 100 ms brings the start.
        idle(SplashActivity.kDelay - 100)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(100)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        // The project list shows at least one item.
        assertTrue(main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount >= 1)
    }

    @Test
    fun navigationBarOpensMenusAndLogoCloses() {
        // MainActivity is built without an intent extra.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = main.window.decorView
        // The logo does nothing on the main screen.
        root.findImage(R.drawable.img_common_top_logo)!!.performClick()
        assertFalse(main.isFinishing)
        mapOf(
            R.drawable.img_project_top_btn_guide to GuideActivity::class.java,
            R.drawable.img_project_top_btn_setting to SettingActivity::class.java,
            R.drawable.img_project_top_btn_connect to ConnectActivity::class.java,
            R.drawable.img_project_top_btn_group to GroupActivity::class.java
        ).forEach { (icon, screen) ->
            root.findImage(icon)!!.performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only its own
            // icon's start.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        assertFalse(main.isFinishing)

        // On a menu screen the logo closes it.
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        guide.window.decorView.findImage(R.drawable.img_common_top_logo)!!.performClick()
        assertTrue(guide.isFinishing)

        // On the stage the play button takes the guide button's place; a menu tap stops playing.
        val stage = Robolectric.buildActivity(StageActivity::class.java).setup().get()
        val stageRoot = stage.window.decorView
        assertNull(stageRoot.findImage(R.drawable.img_project_top_btn_guide))
        // Both play flags are set directly; the setting tap must clear both and still start
        // SettingActivity.
        stage.btnPlay.isSelected = true
        stage.playManager.isPlay = true
        stageRoot.findImage(R.drawable.img_project_top_btn_setting)!!.performClick()
        assertFalse(stage.playManager.isPlay)
        assertFalse(stage.btnPlay.isSelected)
        assertEquals(SettingActivity::class.java.name, shadowOf(stage).nextStartedActivity.component!!.className)
        // Finishes the stage activity this test opened.
        stage.finish()
    }
}
