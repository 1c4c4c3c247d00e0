/*
 * Lists slider kinds with the value range each bar covers.
 */
package com.obsavik.advancedcoding.wiget

enum class SliderData(val min: Float, val max: Float) {
    DELAY(0.1f, 3.0f),
    MOTOR(0.5f, 3.0f),
    ANGLE(0.5f, 3.0f),
    LIGHT(0.0f, 1300.0f),
    SECOND_MOTOR(0.5f, 3.0f);
}
