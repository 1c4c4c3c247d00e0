/*
 * Holds a collision distance of 20 dp, converted to pixels once when first accessed.
 */
package com.obsavik.advancedcoding.library

import com.obsavik.advancedcoding.base.MainApplication
import org.jetbrains.anko.dip

object Constants {
    object Collision {
        val range = MainApplication.applicationContext().dip(20)
    }
}
