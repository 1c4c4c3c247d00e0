// Small stand-in for the Anko library (org.jetbrains.anko.sdk27.coroutines), written for this
// project: replaces Anko's coroutine listener helpers. Each sets the real Android listener and
// starts the handler at once on the calling (main) thread; after a suspension it resumes on
// Dispatchers.Main.
package org.jetbrains.anko.sdk27.coroutines

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** Runs block right away up to its first suspension; a failure is rethrown to the caller. */
private fun startNow(block: suspend CoroutineScope.() -> Unit) {
    val scope = CoroutineScope(Dispatchers.Main)
    val completion = Continuation<Unit>(scope.coroutineContext) { result -> result.getOrThrow() }
    block.createCoroutineUnintercepted(scope, completion).resume(Unit)
}

/**
 * Unlike Anko's, these listeners take no CoroutineContext argument and always use
 * Dispatchers.Main.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> startNow { handler(v) } }
}

fun View.onLongClick(returnValue: Boolean = false, handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnLongClickListener { v ->
        startNow { handler(v) }
        returnValue
    }
}

fun View.onTouch(returnValue: Boolean = false, handler: suspend CoroutineScope.(v: View, event: MotionEvent) -> Unit) {
    setOnTouchListener { v, event ->
        startNow { handler(v, event) }
        returnValue
    }
}

fun View.onFocusChange(handler: suspend CoroutineScope.(v: View, hasFocus: Boolean) -> Unit) {
    setOnFocusChangeListener { v, hasFocus -> startNow { handler(v, hasFocus) } }
}

fun CompoundButton.onCheckedChange(handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> startNow { handler(buttonView, isChecked) } }
}

fun TextView.onEditorAction(
    returnValue: Boolean = false,
    handler: suspend CoroutineScope.(v: TextView?, actionId: Int, event: KeyEvent?) -> Unit
) {
    setOnEditorActionListener { v, actionId, event ->
        startNow { handler(v, actionId, event) }
        returnValue
    }
}
