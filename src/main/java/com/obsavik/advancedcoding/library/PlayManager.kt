/*
 * Runs a block program from the activity's workspace one block per step, driving hardware over
 * Bluetooth while playback is on. play() sends the current block's command, starts a matrix
 * animation, or hands a song to buzzerPlayer, then posts the next step on activity.handler after a
 * delay taken from the stored config. getNextAction picks the next block by entering inner blocks,
 * jumping from send blocks to receive blocks, repeating blocks, or climbing to outer blocks.
 * sensorTimer polls the sensor keys while isPlay is true, and sensor conditions test the values
 * stored through updateSensorValue. Call prepareConfig before preparePlay so the delays are set,
 * and note that stop clears isPlay so every callback still queued does nothing.
 */
package com.obsavik.advancedcoding.library

import android.os.CountDownTimer

import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.wiget.ActionBlock
import com.obsavik.advancedcoding.wiget.ActionStatus
import com.obsavik.advancedcoding.wiget.SSButton

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements BuzzerListener so that a finished song continues the sequence through completed
 * rather than through the delay posted in play.
 */
class PlayManager(val activity: StageActivity) : BuzzerListener {

    /**
     * When either flag is false, the matching motor blocks still send their command, but no stop
     * is queued and the step waits only actionDelay.
     */
    var enableMotor: Boolean = false
    var enableAngle: Boolean = false
    /**
     * All delays are milliseconds set by prepareConfig, and actionDelay is added after every
     * block, including blocks with an empty command.
     */
    var actionDelay: Long = 0
    var motorDelay: Long = 0
    var secondMotorDelay: Long = 0
    var angleDelay: Long = 0
    /**
     * Threshold for the dark and bright conditions: a reading equal to it counts as dark.
     */
    var lightValue: Int = 0

    lateinit var btnReverse: SSButton

    // Reads the reverse button state; assignments are ignored.
    var isReverse: Boolean
        get() = btnReverse.isSelected
        set(value) {}

    /**
     * Gates play, sensor polling and every posted continuation, so clearing it makes callbacks
     * already on the handler return without acting.
     */
    var isPlay = false

    var buzzerPlayer = BuzzerPlayer(this)
    var matrixPlayer = MatrixPlayer()
    /**
     * Holds the coroutine preparing the current animation, or null when none runs, so that
     * stopAnimationMatrix can cancel it.
     */
    var matrixJob: Job? = null

    /**
     * Each key is both the name passed to bluetooth.read and a lookup key in checkSensorValue, so
     * the strings must match exactly.
     */
    val sensorMap: HashMap<String, Int> = hashMapOf(
        "Ditance Sensor" to 0,
        "BnL Sensor" to 0,
        "BnL Sensor.touch" to 0
    )

    /**
     * These lists are matched by exact name equality. "press" and "unpress" appear both as sensor
     * conditions and in touchActionList, which redirects their lookup to the touch key.
     */
    private val repeatActionList = listOf("repeat")
    private val sendActionList = listOf(
        "send.red",
        "send.orange",
        "send.yellow",
        "send.green",
        "send.blue",
        "send.violet"
    )

    private val infinityActionList = listOf("infinity")

    private val songActionList = listOf(
        "bear",
        "twinkle",
        "plane",
        "butterfly",
        "doremi",
        "goblin",
        "rabbit",
        "same",
        "birthday",
        "jingglebell"
    )

    private val animationActionList = listOf(
        "ani_run",
        "ani_squid",
        "ani_octopus",
        "ani_spaceship",
        "ani_alien",
        "ani_dance",
        "ani_press",
        "ani_fish"
    )

    private val sensorActionList = listOf(
        "open",
        "close",
        "dark",
        "bright",
        "press",
        "unpress"
    )

    private val touchActionList = listOf(
        "press",
        "unpress"
    )

    private val motorActionList = listOf(
        "go",
        "back"
    )

    private val secondMotorActionList = listOf(
        "go2",
        "back2"
    )

    private val angleActionList = listOf(
        "left",
        "right"
    )

    private val runActionList = listOf(
        "forward",
        "backward"
    )

    /**
     * The Long.MAX_VALUE duration keeps the timer ticking every 200 ms until stop cancels it.
     */
    var sensorTimer: CountDownTimer = object :
        CountDownTimer(Long.MAX_VALUE, 200) {
        override fun onTick(millisUntilFinished: Long) {
            if (isPlay) {
                // Iterates over a copy of the keys, so that updateSensorValue adding a key during
                // the loop cannot break the iteration.
                sensorMap.keys.toList().forEach {
                    bluetooth.read(it)
                }
            }
        }

        override fun onFinish() {
        }
    }

    // Derived from the motor delays; assignments are ignored.
    var runDelay: Long
        get() = maxOf(motorDelay, secondMotorDelay)
        set(value) {}

    /**
     * Converts the config values with getDelay, so 1.5 becomes 1500. The light value is truncated,
     * so 30.7 gives 30.
     */
    fun prepareConfig() {
        val config = db.loadConfig()
        actionDelay = getDelay(config.delay)
        motorDelay = getDelay(config.firstMotor)
        secondMotorDelay = getDelay(config.secondMotor)
        angleDelay = getDelay(config.angle)
        lightValue = config.light.toInt()
        enableMotor = config.enableMotor
        enableAngle = config.enableAngle
    }

    fun preparePlay(action: ActionBlock) {
        // Must be set before play, because play returns at once while isPlay is false.
        isPlay = true
        sensorTimer.start()

        play(action)
    }

    fun stop() {
        // Cleared first, so that any continuation posted before this call stops at its isPlay
        // check.
        isPlay = false
        sensorTimer.cancel()
        bluetooth.stopDCMotor()
        buzzerPlayer.stop()
        stopAnimationMatrix()

        activity.handleStop()
    }

    fun stopAnimationMatrix() {
        matrixPlayer.clean()
        matrixJob?.cancel()
        matrixJob = null
    }

    /**
     * Performs one step and posts the next one. For songs it posts nothing, because completed
     * resumes the sequence.
     */
    fun play(action: ActionBlock) {
        if (!isPlay) {
            return
        }

        // Resets every block and then highlights only the current one. Outer blocks are left
        // unhighlighted.
        activity.setStatusAllNormal()

        if (!action.isOuter) {
            action.status = ActionStatus.HIGHLIGHTED
        }

        if (checkAction(songActionList, action)) {
            buzzerPlayer.play(action)
            return
        }

        var nextTime: Long = actionDelay

        if (action.command.isNotEmpty()) {
            if (checkAction(animationActionList, action)) {
                // A running animation with the same command is left in place instead of being
                // restarted.
                if (matrixPlayer.oldCommand != action.command) {
                    stopAnimationMatrix()
                    matrixJob = GlobalScope.launch {
                        matrixPlayer.prepare(action.command)
                    }
                }
            } else {
                // Any other command sent to the matrix first ends the running animation.
                if (action.cubroid == data.matrix) {
                    stopAnimationMatrix()
                }

                bluetooth.write(action, isReverse)
            }

            when {
                // Queues a stop for both motors, each after its own delay. The step waits for the
                // longer delay plus actionDelay: with 1000, 1500 and 500 this is 2000.
                isRunAction(action.name) -> {
                    if (!enableMotor) {
                        nextTime = actionDelay
                    } else {

                        stopDcmotor(data.dcmotor, motorDelay)
                        stopDcmotor(data.dcmotor2, secondMotorDelay)

                        nextTime = runDelay + actionDelay
                    }
                }

                isFirstMotorAction(action.name) -> {
                    if (!enableMotor) {
                        nextTime = actionDelay
                    } else {

                        stopDcmotor(data.dcmotor, motorDelay)

                        nextTime = motorDelay + actionDelay
                    }
                }

                isSecondMotorAction(action.name) -> {
                    if (!enableMotor) {
                        nextTime = actionDelay
                    } else {
                        stopDcmotor(data.dcmotor2, secondMotorDelay)

                        nextTime = secondMotorDelay + actionDelay
                    }
                }

                isAngleMotorAction(action.name) -> {
                    if (!enableAngle) {
                        nextTime = actionDelay
                    } else {

                        // Angle blocks stop both motors after the same angleDelay.
                        stopDcmotor(data.dcmotor, angleDelay)
                        stopDcmotor(data.dcmotor2, angleDelay)

                        nextTime = angleDelay + actionDelay
                    }
                }

                else -> {
                    nextTime = actionDelay
                }
            }
        }

        // A null next block ends playback through stop, which also resets the hardware.
        activity.handler.postDelayed({
            if (!isPlay) return@postDelayed

            val nextAction = getNextAction(action)
            if (nextAction != null) {
                play(nextAction)

            } else {
                stop()
            }
        }, nextTime)
    }

    /**
     * The special blocks are checked in order: repeat, sensor, send, infinity. When they yield
     * nothing, the block itself may repeat, then its right neighbour or a send chain is tried, and
     * finally the outer block.
     */
    fun getNextAction(action: ActionBlock): ActionBlock? {
        var nextAction: ActionBlock? = null

        when {
            checkAction(repeatActionList, action) -> {
                nextAction = getInnerAction(action)
            }

            // A sensor block enters its inner block only when its condition holds; otherwise the
            // search falls through to the sibling steps below.
            checkAction(sensorActionList, action) -> {
                if (checkSensorValue(action)) {
                    nextAction = getInnerAction(action)
                }
            }

            checkAction(sendActionList, action) -> {
                nextAction = getReceiveAction(action)
            }

            checkAction(infinityActionList, action) -> {
                // Infinity restarts from the first "start" block in the workspace.
                nextAction = getPlayAction()
            }
        }

        if (nextAction == null) {
            // When decrease reports true, the same block is returned and played again.
            if (action.decrease()) {
                return action
            }


            getRightAction(action)?.let {
                nextAction = it
            } ?: run {
                // With no right neighbour, the search continues after the send block that jumped
                // into this line.
                getSendRightAction(action)?.let {
                    nextAction = it
                }
            }
        }

        if (nextAction == null) {
            // Climbs one level: the outer block may repeat, or play moves on to its right
            // neighbour or follows its send chain.
            val outerAction = getOuterAction(action)
            if (outerAction != null) {
                if (outerAction.decrease()) {
                    return outerAction
                }

                getRightAction(outerAction)?.let {
                    return it
                }

                getSendRightAction(outerAction)?.let {
                    nextAction = it
                }
            }
        }

        return nextAction
    }

    /**
     * Queues a write of "0000" to the given device after the duration in milliseconds.
     */
    fun stopDcmotor(cubroid: String, duration: Long) {
        activity.handler.postDelayed({
            bluetooth.write(cubroid, "0000")
        }, duration)
    }

    /**
     * Reads sendSeq from the first block of the action's line, the value getReceiveAction stores
     * on a receive block.
     */
    fun getSendAction(action: ActionBlock): ActionBlock? {
        getFirstActionFromLine(action)?.let { firstAction ->
            getAction(firstAction.sendSeq)?.let { sendAction ->
                return sendAction
            }
        }

        return null
    }

    fun getOuterAction(action: ActionBlock): ActionBlock? {
        return getFirstActionFromLine(action)?.let { firstBlock ->
            getAction(firstBlock.outerSeq)
        }
    }

    fun getAction(seq: Int): ActionBlock? {
        return activity.workspace.getBlock(seq)
    }

    fun getRightAction(action: ActionBlock): ActionBlock? {
        return activity.workspace.getRightBlock(action.seq)
    }

    /**
     * Walks back through the send links recursively. It tries the send block's right neighbour,
     * then that block's own send chain, then its outer block, which may repeat, move right or
     * follow its own chain.
     */
    fun getSendRightAction(action: ActionBlock): ActionBlock? {
        getSendAction(action)?.let { sendAction ->
            getRightAction(sendAction)?.let { rightAction ->
                return rightAction
            } ?: run {
                getSendRightAction(sendAction)?.let { rightAction ->
                    return rightAction
                } ?: run {
                    val outerAction = getOuterAction(sendAction)
                    if (outerAction != null) {
                        if (outerAction.decrease()) {
                            return outerAction
                        }

                        getRightAction(outerAction)?.let {
                            return it
                        }

                        getSendRightAction(outerAction)?.let { rightAction ->
                            return rightAction
                        }
                    }
                }
            }
        }

        return null
    }

    fun getInnerAction(action: ActionBlock): ActionBlock? {
        return activity.workspace.getInnerBlock(action.seq)
    }

    /**
     * Matches on the text after the last dot, so "send.red" pairs with the first block whose name
     * starts with "receive" and ends in ".red".
     */
    fun getReceiveAction(action: ActionBlock): ActionBlock? {
        val blocks = activity.workspace.allBlocks()
            .filter {
                it.name.startsWith("receive")
            }

        val receiveAction =
            blocks.firstOrNull { getSendSuffix(action) == getSendSuffix(it) }

        // Records the sender on the receive block, so that when the receive line ends,
        // getSendRightAction resumes after the send.
        receiveAction?.sendSeq = action.seq

        return receiveAction
    }

    fun getSendSuffix(action: ActionBlock): String {
        // split always yields at least one element, so a name without a dot returns the whole
        // name.
        return action.name.split(".").lastOrNull() ?: ""
    }

    private fun getFirstActionFromLine(action: ActionBlock): ActionBlock? {
        return activity.workspace.getFirstBlock(action.seq)
    }

    fun getPlayAction(): ActionBlock? {
        val startActions = activity.workspace.allBlocks()
            .filter {
                it.name == "start"
            }
        // Returns null when there is no start block, and play then ends through stop.
        return startActions.firstOrNull()
    }

    fun checkAction(actionList: List<String>, action: ActionBlock): Boolean {
        return actionList.contains(action.name)
    }

    fun isFirstMotorAction(actionName: String): Boolean {
        return motorActionList.contains(actionName)
    }

    fun isSecondMotorAction(actionName: String): Boolean {
        return secondMotorActionList.contains(actionName)
    }

    fun isAngleMotorAction(actionName: String): Boolean {
        return angleActionList.contains(actionName)
    }

    fun isRunAction(actionName: String): Boolean {
        return runActionList.contains(actionName)
    }

    /**
     * Touch conditions read the touch key, while other conditions use the block's cubroid as the
     * key. A missing key or an unknown name gives false. With a lightValue of 30, a reading of 30
     * is dark and 31 is bright.
     */
    fun checkSensorValue(action: ActionBlock): Boolean {
        var status = false
        val name = if (touchActionList.contains(action.name)) {
            "BnL Sensor.touch"
        } else {
            action.cubroid
        }
        val sensorValue = sensorMap[name]

        if (sensorValue != null) {
            when (action.name) {
                "open", "unpress" -> {
                    status = sensorValue == 0
                }

                "close", "press" -> {
                    status = sensorValue == 1
                }

                "dark" -> {
                    status = sensorValue <= lightValue
                }

                "bright" -> {
                    status = sensorValue > lightValue
                }
            }
        }

        return status
    }

    fun updateSensorValue(key: String, value: Int) {
        // Adds the key when it is absent, and sensorTimer then polls the new key as well.
        sensorMap[key] = value
    }

    fun getDelay(value: Float): Long {
        // Multiplies by 1000 and truncates, so 0.2505 becomes 250.
        return (value * 1000).toLong()
    }

    /**
     * Follows a finished song, waiting actionDelay before the next block. Nothing runs if
     * playback was stopped meanwhile.
     */
    override fun completed(action: ActionBlock) {
        activity.handler.postDelayed({
            if (!isPlay) return@postDelayed
            val nextAction = getNextAction(action)
            if (nextAction != null) {
                play(nextAction)

            } else {
                stop()
            }
        }, actionDelay)
    }
}
