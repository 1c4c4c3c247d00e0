// Small stand-in for the Anko library (org.jetbrains.anko), written for this project:
// replaces Anko's AnkoContext / AnkoComponent and the AnkoComponent.setContentView helper.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/** Marker the app puts on its own DSL builder functions. */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class AnkoViewDslMarker

/** A builder target that holds a single root view; builders called on it make their view the root. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException("AnkoContext can't update the layout of its root view")
    }

    override fun removeView(view: View?) {
        throw UnsupportedOperationException("AnkoContext can't remove its root view")
    }

    companion object {
        /** When setContentView is true, the root view becomes the content view of ctx (an Activity). */
        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)
    }
}

open class AnkoContextImpl<T>(
    override val ctx: Context,
    override val owner: T,
    private val setContentView: Boolean
) : AnkoContext<T> {
    private var root: View? = null

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        check(root == null) { "The root view of this AnkoContext is already set: $root" }
        if (params != null) view.layoutParams = params
        root = view
        if (setContentView) {
            val activity = ctx as? Activity
                ?: throw IllegalStateException("setContentView needs an Activity context, got $ctx")
            activity.setContentView(view)
        }
    }
}

/** A piece of UI built in code for an owner of type T. */
interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Builds the component and makes its root view the activity's content view. */
fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContext.create(activity, activity, true))
