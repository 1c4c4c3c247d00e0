/*
 * The three display states an action can take: normal, disabled or highlighted.
 */
package com.obsavik.advancedcoding.wiget

enum class ActionStatus {
    NORMAL, DISABLED, HIGHLIGHTED
}
