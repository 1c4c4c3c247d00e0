@file:JvmName("RealmManagerKt")

package com.obsavik.advancedcoding.library

/**
 * Shared database instance
 */

val db = RealmManager.getInstance()
