/*
 * Anko-style DSL helpers for ActionBlock. The factory lambda builds the view, and actionBlock runs
 * the caller's init block, then prepare, then attaches the block to its parent. getBlock finds
 * other blocks through the workspace.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

val ACTION_BLOCK: (Context) -> ActionBlock = { ctx -> ActionBlock(ctx) }

fun ActionBlock.getBlock(seq: Int): ActionBlock? {
    // Yields null when this block has no workspace, and also when the workspace has no block for
    // seq.
    return getWorkspace()?.getBlock(seq)
}

inline fun ViewManager.actionBlock(cubroid: String, jsonObject: JSONObject, init: ActionBlock.() -> Unit): ActionBlock {
    val block = ACTION_BLOCK(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    block.init()
    // prepared before it is attached to the parent
    block.prepare(cubroid, jsonObject)
    AnkoInternals.addView(this, block)
    return block
}
