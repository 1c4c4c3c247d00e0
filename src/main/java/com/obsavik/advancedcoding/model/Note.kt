/*
 * Immutable pairing of a note's name with its command string.
 */
package com.obsavik.advancedcoding.model

data class Note(val name: String, val command: String)
