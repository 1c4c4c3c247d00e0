// Small stand-in for the Anko library (org.jetbrains.anko.internals), written for this project:
// replaces Anko's AnkoInternals helpers used by the view builders.
package org.jetbrains.anko.internals

import android.content.Context
import android.util.AttributeSet
import android.util.Xml
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import org.jetbrains.anko.AnkoContext

object AnkoInternals {

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
    }

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

    /** Adds view to a ViewGroup, or makes it the root view of an AnkoContext. */
    fun <T : View> addView(manager: ViewManager, view: T) {
        when (manager) {
            is ViewGroup -> manager.addView(view)
            is AnkoContext<*> -> manager.addView(view, null)
            else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
        }
    }

    /**
     * Builds a view through its (Context) constructor, or else its (Context, AttributeSet) one with
     * an empty attribute set (a Kotlin view's non-null AttributeSet parameter rejects null).
     */
    fun <T : View> initiateView(ctx: Context, viewClass: Class<T>): T {
        val plain = try {
            viewClass.getConstructor(Context::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
        if (plain != null) return construct(plain, ctx)

        val withAttrs = try {
            viewClass.getConstructor(Context::class.java, AttributeSet::class.java)
        } catch (e: NoSuchMethodException) {
            throw IllegalStateException(
                "Can't create ${viewClass.name}: it needs a (Context) or (Context, AttributeSet) constructor"
            )
        }
        // A framework layout parser left before its first tag is a valid attribute set with no attributes.
        val parser = ctx.resources.getLayout(android.R.layout.simple_list_item_1)
        try {
            // Anko passes a null attribute set here instead.
            return construct(withAttrs, ctx, Xml.asAttributeSet(parser))
        } finally {
            parser.close()
        }
    }

    private fun <T> construct(constructor: Constructor<T>, vararg args: Any?): T =
        try {
            constructor.newInstance(*args)
        } catch (e: InvocationTargetException) {
            // Throws the constructor's own exception; Anko lets the InvocationTargetException
            // through.
            throw e.cause ?: e
        }
}
