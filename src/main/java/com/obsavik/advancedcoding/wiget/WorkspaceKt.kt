/*
 * Registers Workspace with the Anko DSL: WORK_SPACE builds one from a Context, and workSpace adds
 * one to a ViewManager and then applies init to it.
 */
@file:JvmName("WorkspaceKt")

package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

val WORK_SPACE: (Context) -> Workspace = { ctx: Context -> Workspace(ctx) }

inline fun ViewManager.workSpace(init: Workspace.() -> Unit): Workspace = ankoView(WORK_SPACE, theme = 0, init = init)
