/*
 * Hosts the block-coding stage screen: it inflates the layout, loads the stage numbered by the
 * "stage" intent extra into the workspace, and registers itself as the bluetooth stage listener.
 * Number and LED pads are brought to the front on request and report back through a PadListener.
 * The workspace blocks and a bitmap of the view are written to db every 30 seconds, after a 100 ms
 * delay on request, and once on destroy. Playback is handed to PlayManager from the block named
 * "start". Bluetooth events and drags reach PlayManager through sendMessage codes handled in
 * processMessage.
 */
package com.obsavik.advancedcoding.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.ui.StageActivityUI
import com.obsavik.advancedcoding.base.BaseActivity
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.listener.BluetoothUIListener
import com.obsavik.advancedcoding.listener.PadListener
import com.obsavik.advancedcoding.library.PlayManager
import com.obsavik.advancedcoding.library.db
import com.obsavik.advancedcoding.wiget.ActionBlock
import com.obsavik.advancedcoding.wiget.ActionStatus
import com.obsavik.advancedcoding.wiget.LedPad
import com.obsavik.advancedcoding.wiget.NumPad
import com.obsavik.advancedcoding.wiget.SSButton
import com.obsavik.advancedcoding.wiget.Workspace
import org.jetbrains.anko.setContentView

class StageActivity : BaseActivity(), BluetoothUIListener {

    lateinit var numPad: NumPad
    lateinit var ledPad: LedPad
    lateinit var workspace: Workspace
    /**
     * Stage number read from the "stage" extra; it stays 0 when the intent has no extras.
     */
    var project = 0
    /**
     * Set only after the final save in onDestroy, so any later save call and the saveTimer chain
     * return early.
     */
    var isDestroy = false
    val playManager = PlayManager(this)

    lateinit var btnPlay: SSButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StageActivityUI().setContentView(this)
        // Must run before loadStage, because it looks up workspace and sets project.
        prepare()
        workspace.loadStage(project)
        handler.postDelayed({
            workspace.calcWorkspace()
        }, 100)
        saveTimer()
        // btnPlay is lateinit, so handleStop called before this line would throw.
        btnPlay = findViewById(R.id.btnPlay)
        workspace.reloadBluetoothStatus()
        playManager.btnReverse = findViewById(Workspace.kBtnReverse)
    }

    override fun onResume() {
        super.onResume()
        playManager.prepareConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The save runs before isDestroy is set; swapping these two lines would skip the final
        // save.
        save()
        isDestroy = true
        playManager.stop()
        bluetooth.stageListener = null
    }

    fun prepare() {
        ledPad = findViewById(R.id.ledPad)
        numPad = findViewById(R.id.numPad)
        workspace = findViewById(R.id.workspace)
        intent.extras?.apply {
            project = getInt("stage")
        }
        bluetooth.apply {
            prepare()
            stageListener = this@StageActivity
        }
    }

    fun reloadLedMatrix(index: Int) {
        ledPad.reload(index)
    }

    fun reloadDragLedMatrix(index: Int) {
        handler.post {
            ledPad.handleDrag(index)
        }
    }

    fun openNumPad(listener: PadListener) {
        numPad.apply {
            bringToFront()
            isHidden = false
            // first = true is set before the listener is attached.
            first = true
            this.listener = listener
        }
    }

    fun openLedPad(listener: PadListener, seq: Int) {
        ledPad.apply {
            bringToFront()
            isHidden = false
            this.listener = listener
            load(project, seq)
        }
    }

    fun save() {
        if (isDestroy) {
            return
        }
        // Both the view snapshot and the block list are stored under the current project number.
        val bitmap = workspace.loadBitmapFromView()
        db.saveStage(project, workspace.allBlocks(), bitmap)
    }

    fun delaySave() {
        // The save runs 100 ms later and is skipped if the activity has been destroyed in the
        // meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            save()
        }, 100)
    }

    // Saves the stage every 30 seconds until the activity is destroyed.
    fun saveTimer() {
        if (isDestroy) {
            return
        }
        // Each run posts the next one, so saves repeat on the main thread until isDestroy turns
        // true.
        Handler(Looper.getMainLooper()).postDelayed({
            save()
            saveTimer()
        }, 30 * 1000)
    }

    //****************************************
    //*              PLAY BLOCK
    //****************************************

    fun getPlayAction(): ActionBlock? {
        // If two blocks are named "start", the first in allBlocks order wins; with none, the
        // result is null.
        return workspace.allBlocks().filter {
            it.name == "start"
        }.firstOrNull()
    }

    fun preparePlayCount() {
        workspace.allBlocks().forEach {
            // Restores every block's remaining loop count, so the next play starts its loops from
            // the beginning.
            it.playCount = it.loopCount
        }
    }

    fun setStatusAllNormal() {
        workspace.allBlocks().forEach {
            it.status = ActionStatus.NORMAL
        }
    }

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {
        // The code is dispatched on arg1, and codes other than these three are ignored.
        when (arg1) {
            kReload -> workspace.reloadBluetoothStatus()
            kStop -> playManager.stop()
            kWrite -> write(obj)
        }
    }

    override fun setPairingStatus(index: Int, status: PairingStatus) {
        // Only a disconnect stops playback, but every status change triggers a kReload message.
        if (status == PairingStatus.DISCONNECT) {
            playManager.stop()
        }
        this.sendMessage(WM_COMMON, kReload, 0, 0)
    }

    override fun readValue(cubroid: String, value: Int) {
        playManager.updateSensorValue(cubroid, value)
    }

    fun handlePlay() {
        // With no start block, the play button and block states are reset instead of playing.
        getPlayAction()?.let {
            playManager.preparePlay(it)
        } ?: let {
            handleStop()
        }
    }

    fun handleStop() {
        btnPlay.isSelected = false
        setStatusAllNormal()
        preparePlayCount()
    }

    fun beganDrag() {
        if (playManager.isPlay) {
           // The stop is routed as a kStop message to processMessage, with an empty string because
           // obj is non-null.
           sendMessage(WM_COMMON, kStop, 0, "")
        }
    }

    fun write(obj: Any) {

    }

    companion object {
        val kReload = 1000
        val kStop = 1010
        val kWrite = 1020
    }
}
