/*
 * A view for one coding block that builds itself from a JSON description in prepare. It shows
 * state through swapped background images and, for counting or "make" blocks, adds an input
 * button. It links to neighbouring blocks by seq numbers, looking them up through the enclosing
 * Workspace. A reservation (direction plus target seq) is set first, and makeRelation then
 * consumes it to rewire the links and reposition views. It also receives number-pad and LED-pad
 * results as a PadListener.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.getBoolean
import com.obsavik.advancedcoding.extension.getString
import com.obsavik.advancedcoding.extension.remakeLeftTop
import com.obsavik.advancedcoding.extension.remakeRightTop
import com.obsavik.advancedcoding.extension.toCommand
import com.obsavik.advancedcoding.listener.PadListener
import com.obsavik.advancedcoding.library.Direction
import com.obsavik.advancedcoding.library.RealmManager
import com.obsavik.advancedcoding.library.Utility
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.json.JSONObject
import kotlin.properties.Delegates

class ActionBlock(context: Context) : _ConstraintLayout(context), PadListener {
    var normalImageId: Int = 0
    var highlightedImageId: Int = 0
    var disableImageId: Int = 0
    /**
     * Identifier other blocks store in leftSeq and outerSeq to point at this block.
     */
    var seq: Int = 0
    var sendSeq: Int = 0
    /**
     * Pending link target read and then cleared by makeRelation; 0 together with WAIT means no
     * pending link.
     */
    var reservationSeq: Int = 0
    var reservationDirection: Direction = Direction.WAIT
    var name: String = ""
    var cubroid: String = ""
    /**
     * Seq of the block this one follows in a chain; set to 0 when the block becomes the first
     * block inside an outer block.
     */
    var leftSeq: Int = 0
    var outerSeq: Int = 0
    var isTrigger: Boolean = false
    var isEnd: Boolean = false
    var isOuter: Boolean = false
    var shadowImageId: Int = 0
    var imageWidth: Int = 0

    /**
     * Posted to the main looper so the label can be updated from any thread. It is skipped before
     * prepare has created btnText, and for "make" blocks, whose label stays "Make".
     */
    var playCount:Int by Delegates.observable(0) { _, _, newValue ->
        Handler(Looper.getMainLooper()).post {
            if(this::btnText.isInitialized && name != "make"){
                btnText.text = newValue.toString()
            }
        }
    }
    var loopCount: Int = 1
    var command: String = ""
    var loopAction:Boolean = false
    /**
     * Backgrounds are swapped only on a real change. Any change needs imageView, so prepare must
     * run first.
     */
    var status:ActionStatus by Delegates.observable(ActionStatus.NORMAL) {_, old, new ->
        if(old != new){
            when(new){
                ActionStatus.NORMAL -> imageView.setBackgroundResource(normalImageId)
                ActionStatus.DISABLED -> imageView.setBackgroundResource(disableImageId)
                ActionStatus.HIGHLIGHTED -> imageView.setBackgroundResource(highlightedImageId)
                else -> {}
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        status = if(enabled){
            ActionStatus.NORMAL
        }
        else {
            ActionStatus.DISABLED
        }
    }

    lateinit var btnAction: SSButton
    lateinit var btnText: TextView
    lateinit var jsonObject: JSONObject
    lateinit var imageView: ImageView
    lateinit var leftSpace: Space
    lateinit var rightSpace: Space
    lateinit var leftSpace2: Space
    lateinit var rightSpace2: Space

    /**
     * Used only by counting blocks. With loopCount 3 and playCount 3, calls return true, true,
     * then false; the false call also resets playCount to 3 for the next run.
     */
    fun decrease():Boolean{
        if(!loopAction) return false
        playCount -= 1
        if(playCount < 1){
            playCount = loopCount
            return false
        }
        return true
    }

    /**
     * Horizontal inset for inner blocks: 17 dp for "repeat", otherwise 38 dp.
     */
    val innerMargin:Int get() = dip2(if(name == "repeat") 17 else 38)

    val innerX:Float get() = x + innerMargin

    val centerX:Float get() = x + (imageView.width/2)

    val centerY:Float get() = y + (imageView.height/2)

    /**
     * Only outer blocks keep a width; the call does nothing for other blocks.
     */
    fun setWidth(width:Int) {
        if(!isOuter) return
        imageWidth = width
    }

    fun prepare(cubroid: String, jsonObject: JSONObject) {
        this.cubroid = cubroid
        this.jsonObject = jsonObject
        this.name = jsonObject.getString("name")
        this.isTrigger = jsonObject.getBoolean("trigger",false)
        this.isEnd = jsonObject.getBoolean("end",false)
        this.isOuter = jsonObject.getBoolean("outer",false)
        this.command = jsonObject.getString("command", "")
        // Shadow choice gives trigger priority over end; every other block uses the actuator
        // shadow.
        this.shadowImageId = if(isTrigger) R.drawable.img_coding_block_shadow_trigger else if(isEnd) R.drawable.img_coding_block_shadow_end else R.drawable.img_coding_block_shadow_actuator
        val imageName = jsonObject.getString("image", "")
        // Highlighted and disabled images are found by adding suffixes to the same base image
        // name.
        normalImageId = Utility.imageId(imageName)
        highlightedImageId = Utility.imageId(imageName+"_highlighted")
        disableImageId = Utility.imageId(imageName+"_disabled")
        imageView = imageView {
            id = View.generateViewId()
            setBackgroundResource(normalImageId)
        }.lparams(matchParent, wrapContent)
        // Pins the image to all four parent edges so it fills the block.
        applyConstraintSet {
            imageView{
                connect(
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID,
                )
            }
        }

        // Counter and "make" blocks turn on loopAction so decrease works. Assigning playCount here
        // goes through the observer, but btnText is not created yet, so that assignment does not
        // touch the label.
        if(jsonObject.getBoolean("count", false) || name == "make") {
            loopAction = true
            playCount = loopCount
            btnAction = ssButton("img_coding_block_input") {
                id = View.generateViewId()
                // The button is marked selected only when the workspace agrees to open a pad;
                // "make" opens the LED pad, others open the number pad.
                onClick {
                    if(name == "make") {
                        if(openLedPad()) {
                            this@ssButton.isSelected = true
                            btnText.setTextColor(Color.WHITE)
                        }
                    }
                    else {
                        if(openNumPad()) {
                            this@ssButton.isSelected = true
                            btnText.setTextColor(Color.WHITE)
                        }
                    }
                }
                prepare("img_coding_block_input")
            }
            btnText = textView {
                id = View.generateViewId()
                typeface = Utility.defaultTypeface
                setTextColor(Color.parseColor("#666666"))
                textSize = if(name == "make") 10f else 15f
                text = if(name == "make") "Make" else loopCount.toString()
            }

            applyConstraintSet {
                btnAction {
                    connect(
                        BOTTOM to BOTTOM of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID margin (if(name == "repeat") dip2(8.75f) else dip2(6)),
                    )
                }
                // The label is centred on the button by tying it to all four of the button's
                // edges.
                btnText {
                    connect(
                        LEFT to LEFT of btnAction,
                        RIGHT to RIGHT of btnAction,
                        TOP to TOP of btnAction,
                        BOTTOM to BOTTOM of btnAction,
                    )
                }
            }
        }

    }

    /**
     * Returns true only when the target block was found. The reservation is reset in every case,
     * so a second call without a new reservation returns false.
     */
    fun makeRelation():Boolean{
        var isRelation = false
        when(reservationDirection){
            // This block joins to the right of reservationSeq. A block already to the right of the
            // target is moved after the last block of this block's chain. leftSeq is set even if
            // the target is not found.
            Direction.LEFT -> {
                val rightBlock = getRightBlock(reservationSeq)
                if(rightBlock != null){
                    val last = getLastBlock(seq)
                    if(last != null){
                        rightBlock.leftSeq = last.seq
                        rightBlock.remakeLeftTop(last)
                    }
                }

                leftSeq = reservationSeq
                val leftBlock =  getBlock(leftSeq)
                if(leftBlock != null){
                    this.remakeLeftTop(leftBlock)
                    isRelation = true
                }
            }
            // The target becomes this block's right neighbour. After a 10 ms delay, this block is
            // re-anchored with id 0 at its current left and top, and the right block is placed
            // against it.
            Direction.RIGHT -> {
                val rightBlock = getBlock(reservationSeq)
                if(rightBlock != null){
                    rightBlock.leftSeq = seq
                    this.remakeRightTop(rightBlock)
                    this.handler.postDelayed({
                        this.remakeLeftTop(0, this.left, this.top)
                        rightBlock.remakeLeftTop(this)
                    }, 10)
                    isRelation = true
                }
            }
            // This block becomes the first inner block of reservationSeq. The previous inner block
            // loses its outer link and is chained after the last block of this chain. This block
            // is placed innerMargin in and 6 dp down inside the parent.
            Direction.OUTER -> {
                val outBlock = getInnerBlock(reservationSeq)
                if(outBlock != null){
                    outBlock.outerSeq = 0
                    val last = getLastBlock(seq)
                    if(last != null){
                        outBlock.leftSeq = last.seq
                        outBlock.remakeLeftTop(last)
                    }
                }

                outerSeq = reservationSeq
                leftSeq = 0
                val parentBlock =  getBlock(outerSeq)
                if(parentBlock != null){
                    this.remakeLeftTop(parentBlock.id, parentBlock.innerMargin, dip2(6))
                    isRelation = true
                }
            }
            else -> {

            }
        }
        reservationDirection = Direction.WAIT
        reservationSeq = 0
        return isRelation
    }

    /**
     * Walks up the view parents until it reaches a Workspace; returns null if the block is not
     * inside one.
     */
    fun getWorkspace():Workspace? {
        var parent = this.parent
        while(parent != null){
            if(parent is Workspace) break
            parent = parent.parent
        }
        return parent as? Workspace
    }

    fun getRightBlock(seq:Int):ActionBlock?{
        return getWorkspace()?.getRightBlock(seq)
    }

    fun getInnerBlock(seq:Int):ActionBlock?{
        return getWorkspace()?.getInnerBlock(seq)
    }

    fun getLastBlock(seq:Int):ActionBlock?{
        return getWorkspace()?.getLastBlock(seq)
    }

    /**
     * Counts the inner chain by following right links from the inner block. For inner A with right
     * neighbour B and nothing after B, getInnerCount(A, 1) becomes getInnerCount(B, 2), which
     * returns 2. The result is 0 when there is no inner block.
     */
    val innerCount:Int get() {
        return getInnerBlock(seq)?.let {
            return getInnerCount(it, 1)
        }
        ?: kotlin.run {
            return 0
        }

    }

    fun getInnerCount(block:ActionBlock, count:Int):Int {
        return getRightBlock(block.seq)?.let {
            return getInnerCount(it, count+1)
        }
        ?: kotlin.run {
            return count
        }
    }

    /**
     * Returns false when there is no workspace or it declines via onWorkspace; the caller uses
     * this to decide whether to highlight the button.
     */
    fun openNumPad():Boolean{
        getWorkspace()?.let {
            if(it.onWorkspace(this)){
                it.openNumPad(this)
                return true
            }
        }
        return false
    }

    fun openLedPad():Boolean{
        getWorkspace()?.let {
            if(it.onWorkspace(this)){
                it.openLedPad(this, seq)
                return true
            }
        }
        return false
    }

    /**
     * A negative value deletes the last digit (47 becomes 4). With first set, the value replaces
     * the count; otherwise it is appended (4 then 7 gives 47). A result of 100 or more is ignored,
     * so 47 then 5 stays 47.
     */
    override fun inputedNumber(value: Int, first:Boolean) {
        val count = btnText.text.toString().toIntOrNull()
        count?.let {
            var temp = value
            if(temp < 0){
                btnText.text = (it / 10).toString()
            }
            else {
                if(!first) temp += it * 10
                if(temp < 100){//0~99 only accept
                    btnText.text = temp.toString()
                }
            }
        }
        // Both counters take the displayed number, so a new loop starts from the entered count.
        loopCount = btnText.text.toString().toInt()
        playCount = loopCount

    }

    /**
     * The LED selection becomes the command and is saved under the workspace's project seq and
     * this block's seq.
     */
    override fun didFinished(selected: BooleanArray) {
        btnAction.isSelected = false
        btnText.setTextColor(Color.parseColor("#666666"))
        command = selected.toCommand()
        getWorkspace()?.let {
            RealmManager.getInstance().saveMatrix(it.getProjectSeq(), seq, selected)
        }
    }

    /**
     * Only restores the button's look; the number has already been applied through inputedNumber.
     */
    override fun didFinished(value: Int) {
        btnAction.isSelected = false
        btnText.setTextColor(Color.parseColor("#666666"))
    }

}
