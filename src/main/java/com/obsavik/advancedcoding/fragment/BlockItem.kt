/*
 * Immutable holder for one block's image, title, body and optional texts.
 */
package com.obsavik.advancedcoding.fragment

data class BlockItem(
    val image: Int,
    val title: String,
    val body: String,
    val bubbleText: String? = null,
    val warning: String? = null)
