package com.obsavik.advancedcoding.listener

interface PadListener {
    /**
     * first is true only for the first digit tapped since the pad opened; number -1 is erase.
     */
    fun inputedNumber(number: Int, first: Boolean)
    fun didFinished(data: BooleanArray)
    fun didFinished(number: Int)
}
