/*
 * Builds the shared screen layout for the app's activities with Anko: a root constraint layout
 * whose background and decorations depend on the given Activity value, plus a top navigation bar
 * on every screen except splash. createView assembles the root and calls prepareBackground and
 * prepareNavigationBar, and the latter stores the bar in navigationBar. prepareNavigationButton
 * later reads that property to add icon buttons, so it must run only after createView has built a
 * non-splash layout. Each menu button goes through handleNavigationButton to open its activity.
 */
package com.obsavik.advancedcoding.base

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.ConnectActivity
import com.obsavik.advancedcoding.activity.GroupActivity
import com.obsavik.advancedcoding.activity.GuideActivity
import com.obsavik.advancedcoding.activity.SettingActivity
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.fontSize
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.library.sound
import com.obsavik.advancedcoding.wiget.SSButton
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * Base for screen components; the constructor's Activity value chooses the splash colour, whether
 * the background artwork is drawn, the bar title, and how the logo button behaves.
 */
abstract class BaseComponet<T>(val activity: Activity) : AnkoComponent<T>
{
    companion object
    {
        // Generated once in the companion, so every subclass and instance tags its root layout
        // with the same id.
        val kContainer = View.generateViewId()
    }

    /**
     * Assigned only by prepareNavigationBar; reading it on a splash component, or before
     * createView, throws UninitializedPropertyAccessException.
     */
    lateinit var navigationBar: ConstraintLayout

    /**
     * Pairs the activity a navigation button opens with the drawable the button shows.
     */
    private data class Menu(val activityClass: Class<*>, val icon: Int)

    override fun createView(ui: AnkoContext<T>): ConstraintLayout
    {
        with(ui) {
            val layout = constraintLayout {
                id = kContainer

                // Splash screens take the colorSplash resource and all other screens take white.
                backgroundColor = if (isSplashActivity()) resources.getColor(R.color.colorSplash, null) else Color.WHITE

                if (activity.background) {
                    prepareBackground()
                }

                // The bar is added last, after any background views, so it is the final child of
                // the root layout.
                if (activity != Activity.SPLASH) {
                    prepareNavigationBar(ui, this)
                }
            }

            return layout
        }
    }

    /**
     * Adds a bar 38 dip tall (scaled by dip2) to the root, containing a full-size backdrop image,
     * an optional centred title and a logo button at the left.
     */
    fun prepareNavigationBar(ui: AnkoContext<T>, layout: _ConstraintLayout)
    {
        // This local shadows the navigationBar property until the assignment at the end of the
        // method.
        val navigationBar = layout.constraintLayout {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(matchParent, dip2(38))

            imageView {
                id = View.generateViewId()
                setBackgroundResource(R.drawable.img_common_back_top2)
            }.lparams(matchParent, matchParent)

            // An empty title produces no text view, and the constraint block then skips it through
            // the null-safe let.
            val titleView = if (activity.title.isNotEmpty()) {
                // Three spaces on each side separate the text from the bullet drawable placed at
                // both its start and end.
                val title = "   ${activity.title}   "
                textView {
                    id = View.generateViewId()
                    textSize = 22f.fontSize
                    typeface = Ui.typefaceBold
                    textColor = Ui.COLOR_INDIGO
                    val img = resources.getDrawable(R.drawable.img_title_bullet, null)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, img, null)
                    text = title
                }
            } else {
                null
            }

            val btnLogo = imageButton {
                id = View.generateViewId()
                setPadding(0, 0, 0, 0)
                backgroundColor = Color.TRANSPARENT
                // The tap does nothing on the MAIN screen or when the owner is not a BaseActivity;
                // otherwise it calls sound.toggle and closes the current activity.
                onClick {
                    (ui.owner as? BaseActivity)?.let {
                        if (activity != Activity.MAIN) {
                            sound.toggle()
                            it.finish()
                        }
                    }
                }
                setImageResource(R.drawable.img_common_top_logo)
            }

            applyConstraintSet {
                titleView?.let {
                    // Tying all four sides to the parent centres the title both ways within the
                    // bar.
                    it {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID
                        )
                    }
                }
                // The logo sits 15 dip from the left edge and is vertically centred, with no right
                // constraint.
                btnLogo {
                    connect(
                        LEFT to LEFT of PARENT_ID margin dip2(15),
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }

        this.navigationBar = navigationBar
    }

    /**
     * Positions decorative icons around a 276 by 138.5 dip container, which holds the splash logo
     * only on the splash screen.
     */
    private fun _ConstraintLayout.prepareBackground()
    {
        val logoContainer = constraintLayout {
            id = View.generateViewId()
            // On other screens the container stays empty and serves only as an anchor for the
            // icons.
            if (isSplashActivity()) {
                imageView {
                    setImageResource(R.drawable.img_splash_logo)
                }.lparams(matchParent, matchParent)
            }
        }.lparams(dip2(276), dip2(138.5f))

        val imgIcon1 = imageView {
            id = View.generateViewId()
            setImageResource(R.drawable.img_common_icon1)
        }
        val imgIcon2 = imageView {
            id = View.generateViewId()
            setImageResource(R.drawable.img_common_icon2)
        }
        val imgIcon3 = imageView {
            id = View.generateViewId()
            setImageResource(R.drawable.img_common_icon3)
        }
        val imgIcon4 = imageView {
            id = View.generateViewId()
            setImageResource(R.drawable.img_common_icon4)
        }
        val imgIcon5 = imageView {
            id = View.generateViewId()
            setImageResource(R.drawable.img_common_icon5)
        }
        val space = space {
            id = View.generateViewId()
        }

        applyConstraintSet {
            // Centred horizontally; the 66.5 dip bottom margin pushes the container's vertical
            // centre upward.
            logoContainer {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID margin dip2(66.5f)
                )
            }
            imgIcon1 {
                connect(
                    RIGHT to RIGHT of logoContainer margin dip2(5),
                    BOTTOM to TOP of logoContainer margin dip2(10)
                )
            }
            imgIcon2 {
                connect(
                    LEFT to RIGHT of logoContainer margin dip2(51.5f),
                    TOP to TOP of logoContainer margin dip2(53.5f)
                )
            }
            imgIcon3 {
                connect(
                    RIGHT to RIGHT of logoContainer margin dip2(102.5f),
                    TOP to BOTTOM of logoContainer margin dip2(61.5f)
                )
            }
            imgIcon4 {
                connect(
                    RIGHT to LEFT of logoContainer margin dip2(42),
                    TOP to BOTTOM of logoContainer margin dip2(38.5f)
                )
            }
            // The empty space is an anchor: it sits 33 dip left of the container and 8 dip below
            // its top, and imgIcon5 aligns its right and bottom edges to it.
            space {
                connect(
                    RIGHT to LEFT of logoContainer margin dip2(33),
                    TOP to TOP of logoContainer margin dip2(8)
                )
            }
            imgIcon5 {
                connect(
                    RIGHT to RIGHT of space,
                    BOTTOM to BOTTOM of space
                )
            }
        }

        // Only the splash screen gets the car image, which uses a second constraint pass anchored
        // to the same container.
        if (isSplashActivity()) {
            val imgCar = imageView {
                id = View.generateViewId()
                setImageResource(R.drawable.img_splash_car)
            }
            applyConstraintSet {
                imgCar {
                    connect(
                        LEFT to LEFT of logoContainer margin dip2(243.5f),
                        TOP to BOTTOM of logoContainer margin dip2(25.5f)
                    )
                }
            }
        }
    }

    /**
     * Adds the menu icons to the navigation bar from right to left, so the first entry left in
     * menuList ends up rightmost.
     */
    fun prepareNavigationButton(owner: BaseActivity)
    {
        val menuList = arrayListOf(
            Menu(GuideActivity::class.java, R.drawable.img_project_top_btn_guide),
            Menu(SettingActivity::class.java, R.drawable.img_project_top_btn_setting),
            Menu(ConnectActivity::class.java, R.drawable.img_project_top_btn_connect),
            Menu(GroupActivity::class.java, R.drawable.img_project_top_btn_group)
        )
        val buttonList = arrayListOf<ImageView>()

        val navigationBar = this.navigationBar

        val btnPlay = navigationBar.findViewById<View>(R.id.btnPlay) as? SSButton

        if (btnPlay != null) {
            // When the bar holds an SSButton with id btnPlay, the Guide entry is dropped, leaving
            // Setting, Connect and Group.
            menuList.removeFirst()
        }

        menuList.forEach { menu ->
            val button = navigationBar.imageView {
                id = View.generateViewId()
                onClick { handleNavigationButton(owner, menu.activityClass) }
                setImageResource(menu.icon)
            }
            
            navigationBar.applyConstraintSet {
                button {
                    connect(
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                    // Every button after the first sits 8 dip to the left of the button before it;
                    // for example, with no btnPlay the row reads Group, Connect, Setting, Guide
                    // from left to right.
                    buttonList.lastOrNull()?.let { leftButton ->
                        connect(
                            RIGHT to LEFT of leftButton margin navigationBar.dip2(8)
                        )
                    }
                    // Only the first button is anchored on its right, 48 dip left of btnPlay if
                    // present, otherwise 16 dip from the bar's right edge.
                    if (buttonList.isEmpty()) {
                        if (btnPlay != null) {
                            connect(
                                RIGHT to LEFT of btnPlay margin navigationBar.dip2(48)
                            )
                        } else {
                            connect(
                                RIGHT to RIGHT of PARENT_ID margin navigationBar.dip2(16)
                            )
                        }
                    }
                }
            }

            // The button is added to the list after it is constrained, so lastOrNull above returns
            // the previous button.
            buttonList.add(button)
        }
    }


    /**
     * Calls sound.toggle, stops the playManager when the owner is a StageActivity, and then starts
     * the chosen activity through BaseActivity's two-argument startActivity.
     */
    internal fun handleNavigationButton(owner: BaseActivity, nextActivity: Class<*>)
    {
        sound.toggle()
        (owner as? StageActivity)?.playManager?.stop()
        owner.startActivity(nextActivity, false)
    }

    private fun isSplashActivity() = activity == Activity.SPLASH
}
