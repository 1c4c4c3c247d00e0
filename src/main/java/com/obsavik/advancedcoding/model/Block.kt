/*
 * Immutable description of a block: its names, characteristic, firmware number and image.
 */
package com.obsavik.advancedcoding.model

data class Block(val name: String, val displayName: String, val characteristic: String, val firmware: Int, val image:String)
