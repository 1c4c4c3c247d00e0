/*
 * Holds one connect tile's display name, colour, image name and icon resource.
 */
package com.obsavik.advancedcoding.activity

data class ConnectData(
        val name : String,
        val color : Int,
        val imageName : String,
        val icon : Int
)
