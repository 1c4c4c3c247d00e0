/*
 * Holds a cubroid name paired with a command string that can be reassigned.
 */
package com.obsavik.advancedcoding.model

class Action(val cubroid: String, var command: String)
