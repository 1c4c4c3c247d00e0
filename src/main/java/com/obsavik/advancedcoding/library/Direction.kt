/*
 * Defines four direction constants in the order LEFT, RIGHT, OUTER, WAIT.
 */
package com.obsavik.advancedcoding.library

enum class Direction {
    LEFT, RIGHT, OUTER, WAIT
}
