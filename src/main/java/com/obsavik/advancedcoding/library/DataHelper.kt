/*
 * Loads block definitions from block.json and note commands from song.json into one shared
 * instance, then answers lookups by block name or index. Block order in block.json matters,
 * because the colour table, the light sensor lookup and the named getters use fixed positions.
 * Songs and actions are reread from their asset files on every call.
 */
package com.obsavik.advancedcoding.library

import android.graphics.Color
import com.obsavik.advancedcoding.base.MainApplication
import com.obsavik.advancedcoding.model.Block
import com.obsavik.advancedcoding.model.Note
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DataHelper {
    companion object {
        @Volatile
        private var INSTANCE: DataHelper? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside the lock stops two threads from each creating one.
         */
        fun getInstance() =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: DataHelper().also {
                        INSTANCE = it
                    }
                }
    }

    private var blocks = arrayListOf<Block>()
    private var notes = arrayListOf<Note>()

    init {
        prepareBlocks()
        prepareNote()
    }

    fun getSignatureColor(name: String): Int {
        // Colours match bleNames by position, so an unknown name gives index -1 and throws, as
        // does any block beyond the seventh.
        val result = arrayOf("#2094e5", "#2094e5", "#c070c9", "#09c700", "#6a6f75", "#ff8d00", "#e44149")
        return Color.parseColor(result[bleNames().indexOf(name)])
    }

    fun bleNames(): List<String> {
        return blocks.map { it.name }
    }

    fun getBlockName(index: Int): String {
        return bleNames()[index]
    }

    fun getDisplayName(index: Int): String {
        return blocks.map { it.displayName }[index]
    }

    fun getBlockImage(index: Int): String {
        return blocks.map { it.image }[index]
    }

    fun getLightSensorUuid(): String {
        // Assumes the light-touch block is at index 6, matching lightTouch below.
        return blocks[6].characteristic.lowercase()
    }

    fun getIndex(name: String): Int {
        return blocks.map { it.name }.indexOf(name)
    }

    fun getFirmwareDate(index: Int): Int {
        return blocks[index].firmware
    }

    /**
     * An unknown name gives index -1, and blocks[-1] throws.
     */
    fun getFirmwareDate(name: String): Int {
        return getFirmwareDate(getIndex(name))
    }

    fun getUuid(name: String): String {
        return blocks.firstOrNull() { it.name == name }?.characteristic ?: ""
    }

    /**
     * Each entry needs all five fields; a missing field throws, which ends the loop but keeps the
     * blocks already added.
     */
    fun prepareBlocks() {
        try {
            val obj = JSONObject(loadJsonFromFile("block.json"))
            val m_jArry = obj.getJSONArray("block")
            for (i: Int in 0 until m_jArry.length()) {
                val name = m_jArry.getJSONObject(i).getString("name")
                val displayName = m_jArry.getJSONObject(i).getString("displayname")
                val characteristic = m_jArry.getJSONObject(i).getString("characteristic")
                val firmware = m_jArry.getJSONObject(i).getInt("firmware")
                val image = m_jArry.getJSONObject(i).getString("image")
                blocks.add(Block(name, displayName, characteristic, firmware, image))
            }
        } catch (e: JSONException) {
        }
    }

    fun getActions(name: String): JSONArray {
        return try {
            // Keys in action.json are block names; a missing key or unreadable file yields an
            // empty array.
            JSONObject(loadJsonFromFile("action.json")).getJSONArray(name)
        } catch (e: JSONException) {
            JSONArray()
        }
    }

    fun debug(value: String) = Utility.debug(value)


    fun prepareNote() {
        try {
            val obj = JSONObject(loadJsonFromFile("song.json"))
            val m_jArry = obj.getJSONArray("note")
            for (i: Int in 0 until m_jArry.length()) {
                val name = m_jArry.getJSONObject(i).getString("name")
                val command = m_jArry.getJSONObject(i).getString("command")
                notes.add(Note(name, command))
            }
        } catch (e: JSONException) {
        }
    }

    /**
     * Each string in the named song array is mapped to its note command, and "rest" passes through
     * unchanged. Non-string items and unknown note names are skipped, so a song of [C4, X, rest]
     * with no note X gives two commands.
     */
    fun getSong(name: String): ArrayList<String> {
        val arr = ArrayList<String>()
        try {
            val obj = JSONObject(loadJsonFromFile("song.json")).getJSONArray(name)
            for (i: Int in 0 until obj.length()) {
                val item = obj.get(i) as? String ?: continue
                if (item != "rest") {
                    val note = notes.filter { it.name == item }.map { it.command }.firstOrNull()
                    note?.let { arr.add(note) }
                }
                else {
                    arr.add(item)
                }
            }
        } catch (e: JSONException) {
            debug(e.toString())
        }

        return arr
    }

    private fun loadJsonFromFile(filename: String): String {
        var json: String
        try {
            val inputStream = MainApplication.applicationContext().assets.open(filename)
            // available() is used as the file size for a single read. An IO error returns an empty
            // string, which the callers' JSON parsing then rejects.
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            return ""
        }

        return json
    }

    /**
     * Each getter returns the block name at a fixed position in block.json, and each setter
     * ignores its argument.
     */
    var dcmotor: String
        get() = bleNames()[0]
        set(_) { }

    var dcmotor2: String
        get() = bleNames()[1]
        set(_) { }

    var matrix: String
        get() = bleNames()[2]
        set(_) { }

    var sound: String
        get() = bleNames()[3]
        set(_) { }

    var master: String
        get() = bleNames()[4]
        set(_) { }

    var proximity: String
        get() = bleNames()[5]
        set(_) { }

    var lightTouch: String
        get() = bleNames()[6]
        set(_) { }

    var dcmotorAll: String
        get() = bleNames()[6]
        set(_) { }
}
