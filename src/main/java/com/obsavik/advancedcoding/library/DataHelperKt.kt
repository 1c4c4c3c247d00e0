/*
 * Exposes the shared DataHelper instance as the top-level value data.
 */
@file:JvmName("DataHelperKt")

package com.obsavik.advancedcoding.library

val data = DataHelper.getInstance()
