/*
 * Builds a drag-and-drop block-coding canvas. A vertical ScrollView wraps a horizontal scroll that
 * holds mainContainer, where placed action blocks live, and a toolbox kept at the bottom of the
 * visible area with category buttons and one horizontal palette page per category. Touching a
 * palette block clones it into mainContainer. Moving repositions the dragged block, tests it
 * against the others and shows shadowBlock as a preview of the join. Releasing either erases the
 * dragged chain or commits the link and resizes containers. Blocks link by integer seq: leftSeq
 * names the left neighbour, outerSeq the enclosing container, and every lookup scans
 * mainContainer's children.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.bluetooth.BluetoothHelper
import com.obsavik.advancedcoding.extension.dip2
import com.obsavik.advancedcoding.extension.extensionFrame
import com.obsavik.advancedcoding.extension.frame
import com.obsavik.advancedcoding.extension.remakeLeftTop
import com.obsavik.advancedcoding.extension.remakeRightTop
import com.obsavik.advancedcoding.extension.remakeWidth
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.extension.toCommand
import com.obsavik.advancedcoding.library.Ui
import com.obsavik.advancedcoding.listener.PadListener
import com.obsavik.advancedcoding.library.Constants
import com.obsavik.advancedcoding.library.DataHelper
import com.obsavik.advancedcoding.library.Direction
import com.obsavik.advancedcoding.library.RealmManager
import com.obsavik.advancedcoding.library.SoundPlayer
import com.obsavik.advancedcoding.library.Sounds
import com.obsavik.advancedcoding.library.Utility
import com.wang.avi.AVLoadingIndicatorView
import java.io.ByteArrayOutputStream
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onTouch
import org.jetbrains.anko.space
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

/**
 * Serves as the touch listener for every action block and the scroll listener for both scroll
 * directions, so drag state and the toolbox offset are tracked in one object.
 */
class Workspace(context: Context) : ScrollView(context), View.OnTouchListener, View.OnScrollChangeListener {

  /**
   * Preview placed where the dragged block would attach; it is hidden when there is no candidate
   * and after every drop.
   */
  lateinit var shadowBlock: ShadowBlock

  /**
   * Parent of every placed ActionBlock and of the toolbox; allBlocks and onWorkspace rely on
   * placed blocks being its direct children.
   */
  lateinit var mainContainer: ConstraintLayout
  lateinit var toolBoxContainer: ConstraintLayout

  /**
   * Invisible anchor that calcWorkspace pushes past the lowest and rightmost block, so the scroll
   * views can reach the whole program.
   */
  lateinit var marginSpace: Space

  val sound = SoundPlayer.getInstance()
  val data = DataHelper.getInstance()

  /**
   * Non-null only between an ACTION_DOWN on a block and the following ACTION_UP; the collision and
   * shadow helpers do nothing while it is null.
   */
  var dragActionBlock: ActionBlock? = null

  val toolBoxHeight = dip2(104)
  /**
   * Window y at which the toolbox begins, used both to pin the toolbox while scrolling and to
   * treat a drop below it as a delete.
   */
  val toolBoxTop = Utility.height() - toolBoxHeight

  /**
   * category, toolBox and indicatorViews are filled in the same order, so index i in each list
   * refers to the same category.
   */
  var category = ArrayList<SSButton>()
  var toolBox = ArrayList<HorizontalScrollView>()
  var indicatorViews = ArrayList<AVLoadingIndicatorView>()
  lateinit var categoryContainer: ConstraintLayout

  // 좌우스크롤 X 위치값
  var horizontalX: Int = 0

  // 스테이지 저장 sequential
  var currentSeq = 1

  /**
   * The order is required: prepareToolBox adds into mainContainer, prepareCategory fills
   * categoryContainer, prepareCategoryPage constrains pages below categoryContainer, and
   * prepareAction fills the pages that toolBox holds.
   */
  init {

    prepareWorkspace()
    prepareToolBox()
    prepareCategory()
    prepareCategoryPage()
    prepareAction()

    // Selects the first category so only its palette page is visible at start.
    handleSelectedCategory(0)

  }

  fun prepareWorkspace() {

    // Vertical scroll events arrive with v as this Workspace; the inner horizontal scroll reports
    // the other kind, and onScrollChange tells them apart that way.
    setOnScrollChangeListener(this)
    isVerticalScrollBarEnabled = false

    horizontalScrollView {

      isHorizontalScrollBarEnabled = false
      id = generateViewId()
      setOnScrollChangeListener(this@Workspace)

      mainContainer = constraintLayout {
        id = generateViewId()
        backgroundColor = resources.getColor(R.color.colorSplash, null)

        shadowBlock = customView<ShadowBlock> {
          id = generateViewId()
        }
        // The spaces are created inside mainContainer, the same constraint parent as shadowBlock,
        // before ShadowBlockConstraints is applied.
        shadowBlock.leftSpace = space { id = generateViewId() }
        shadowBlock.leftSpace2 = space { id = generateViewId() }
        shadowBlock.rightSpace = space { id = generateViewId() }
        shadowBlock.rightSpace2 = space { id = generateViewId() }
        marginSpace = space { id = generateViewId() }

        applyConstraintSet(ShadowBlockConstraints(this, this@Workspace))
        applyConstraintSet {

          // Starting position of marginSpace; calcWorkspace moves it once blocks exist.
          marginSpace {
            connect(
              TOP to TOP of PARENT_ID,
              LEFT to LEFT of PARENT_ID margin dip2(75)
            )
          }

        }

      }
    }

  }

  /**
   * Casts mainContainer to the Anko layout type so the DSL can add children; the toolbox is one
   * screen wide and toolBoxHeight tall, with the category strip on top and the pages below it.
   */
  fun prepareToolBox() {

    (mainContainer as _ConstraintLayout).apply {

      toolBoxContainer = constraintLayout {

        id = generateViewId()
        backgroundColor = Color.WHITE

        // 툴박스 아래로 터치가 전달되지 않도록 소비
        setOnTouchListener(ToolBoxTouchListener(this))

        // A 44.5 dp strip over a background image; prepareCategory adds the buttons here.
        categoryContainer = constraintLayout {

          id = generateViewId()
          imageView {
            id = generateViewId()
            setBackgroundResource(R.drawable.img_cate_block_back2)
          }.lparams(matchParent, matchParent)

        }.lparams(matchParent, dip2(44.5f))

        applyConstraintSet {

          categoryContainer {
            connect(
              TOP to TOP of PARENT_ID,
              LEFT to LEFT of PARENT_ID,
              RIGHT to RIGHT of PARENT_ID
            )
          }

        }

      }.lparams(Utility.width(), toolBoxHeight)

      // Sets the toolbox's place inside mainContainer; onScrollChange then shifts it through x and
      // y to follow scrolling.
      applyConstraintSet(ToolBoxConstraints(this@Workspace))

    }

  }

  fun prepareCategory() {

    // Names pick each button's image through prepare; their order fixes button indices, which
    // reloadBluetoothStatus and handleSelectedCategory address by position.
    val categories = arrayOf(
      "trigger", "proximity", "light", "dcmotor1", "dcmotor2",
      "dcmotor3", "led", "sound", "master", "control", "end"
    )

    (categoryContainer as? _ConstraintLayout)?.let { layout ->

      categories.forEachIndexed { i, categoryName ->

        with(layout) {

          val button = ankoView(SSBUTTON, 0) {
            id = generateViewId()
            // Each button gets its own handler instance holding its index i.
            onClick { CategoryClickHandler(this@ankoView, i, layout, this@Workspace, categories)(this, it) }
            prepare("img_cate_block_" + categoryName)
          }

          // One loading indicator per button, laid over it and hidden until reloadBluetoothStatus
          // shows it for the device that is connecting.
          val indicator = customView<AVLoadingIndicatorView> {
            id = generateViewId()
            setIndicator("BallScaleMultipleIndicator")
            setIndicatorColor(Ui.COLOR_DARK_BLUE)
            hide()
          }.lparams(dip2(30), dip2(30))

          applyConstraintSet {

            // Buttons chain left to right: the first binds to the parent, each later one to the
            // right edge of category.last(), which is why category.add must come after this
            // constraint set.
            button {
              connect(
                TOP to TOP of PARENT_ID,
                BOTTOM to BOTTOM of PARENT_ID,
                if (category.isEmpty()) LEFT to LEFT of PARENT_ID else LEFT to RIGHT of category.last()
              )
            }

            indicator {
              connect(
                TOP to TOP of button,
                BOTTOM to BOTTOM of button,
                LEFT to LEFT of button,
                RIGHT to RIGHT of button
              )
            }

          }

          category.add(button)
          indicatorViews.add(indicator)
        }

      }

    }

  }

  fun prepareCategoryPage() {

    (toolBoxContainer as? _ConstraintLayout)?.run {

      // Eleven pages, matching the eleven category buttons and the eleven names in prepareAction;
      // toolBox[h] must exist for every h used there.
      for (i in 0 until 11) {

        // The zero lparams let the constraints below stretch the page between the category strip
        // and the toolbox bottom.
        val scrollView = horizontalScrollView {

          // Keeps the vertical ScrollView from taking horizontal swipes meant for this page.
          onTouch { _, _ -> parent?.requestDisallowInterceptTouchEvent(true) }
          isFillViewport = true
          id = generateViewId()

          // The only child of each page; prepareAction, getAction and reloadTrigger reach it with
          // getChildAt(0).
          constraintLayout {

            id = generateViewId()
            leftPadding = dip2(22)
            rightPadding = dip2(22)

          }.lparams(matchParent, matchParent)

        }.lparams(0, 0)

        applyConstraintSet {

          scrollView {
            connect(
              TOP to BOTTOM of categoryContainer,
              BOTTOM to BOTTOM of PARENT_ID,
              LEFT to LEFT of PARENT_ID,
              RIGHT to RIGHT of PARENT_ID
            )
          }

        }

        toolBox.add(scrollView)
      }

    }

  }

  fun prepareAction() {

    // These labels are passed to data.getActions and to each block's prepare, and index h puts
    // their blocks on toolBox[h].
    val categories = arrayOf(
      "trigger", "Ditance Sensor", "BnL Sensor", "DC Motor", "DC Motor2",
      "DC Motor3", "DOT MATRIX", "Piezo Buzzer", "MASTER", "control", "end"
    )

    categories.forEachIndexed { h, category ->

      val actions = data.getActions(category)

      with(toolBox[h].getChildAt(0) as _ConstraintLayout) {

        // An empty JSON array leaves the page empty, because 0..-1 has no elements.
        for (i in 0..actions.length() - 1) {

          val action = actions.getJSONObject(i)

          val block = ankoView(ACTION_BLOCK, 0) {

            id = generateViewId()
            // Palette blocks share the workspace listener; beganDrag tells them from placed blocks
            // because their parent is not mainContainer.
            setOnTouchListener(this@Workspace)
            prepare(category, action)

          }.lparams(wrapContent, wrapContent)

          applyConstraintSet {

            block {
              // getChildAt(i - 1) is the block added just before, because the page starts empty
              // and this loop only adds blocks; the first block sits 20 dp from the left, later
              // ones 16 dp apart.
              if (i > 0) connect(
                TOP to TOP of PARENT_ID margin dip2(13),
                LEFT to RIGHT of getChildAt(i - 1) margin dip2(16)
              )
              else connect(
                TOP to TOP of PARENT_ID margin dip2(13),
                LEFT to LEFT of PARENT_ID margin dip2(20)
              )
            }

          }

        }

        // reverse button for dc motor
        if (h == 5) {

          // Added only on page 5, after its blocks, so the getChildAt(i - 1) chaining is
          // unaffected; the shared id kBtnReverse lets other code find it.
          val btnReverse = ankoView(SSBUTTON, 0) {
            id = kBtnReverse
            // Each tap flips the selected state, so the button acts as a toggle.
            onClick { isSelected = !isSelected }

            prepare("img_coding_block_dcmotor_reverse")
          }

          applyConstraintSet {

            btnReverse {
              connect(
                TOP to TOP of PARENT_ID margin dip2(46),
                RIGHT to RIGHT of PARENT_ID margin dip2(14)
              )
            }

          }

        }
      }

    }

  }

  companion object {
    /**
     * Generated once when the companion loads, so every Workspace gives the reverse button the
     * same id.
     */
    val kBtnReverse = View.generateViewId()
  }

  /**
   * The toolbox lives inside the scrolled content, so it is moved by the scroll offset to stay in
   * view. Vertically y = scrollY + toolBoxTop: scrolled 500 with toolBoxTop 1600 gives 2100, the
   * same screen spot. Horizontally x follows scrollX, which is also kept in horizontalX for
   * moveDrag.
   */
  override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

    if (v is Workspace) toolBoxContainer.y = scrollY.toFloat() + toolBoxTop
    else {
      horizontalX = scrollX
      toolBoxContainer.x = scrollX.toFloat()
    }

  }

  override fun onTouch(view: View?, event: MotionEvent?): Boolean {

    if (view != null) {

      // Stops both scroll views from intercepting, so a drag on a block is not turned into a
      // scroll.
      view.parent.requestDisallowInterceptTouchEvent(true)

      if (event != null) {

        when (event.action) {

          // Only an ActionBlock starts a drag; move and up events act on dragActionBlock, so
          // without a started drag a move only reaches the null-guarded collision check.
          MotionEvent.ACTION_DOWN -> { (view as? ActionBlock)?.let { beganDrag(it) } }

          MotionEvent.ACTION_MOVE -> { moveDrag(event.rawX.toInt(), event.rawY.toInt()) }

          MotionEvent.ACTION_UP -> { endedDrag() }

        }

      }

    }

    // Returning true consumes every event, including ACTION_CANCEL, which matches no branch.
    return true

  }



  fun getProjectSeq(): Int {
    // Falls back to 0 when the context is not a StageActivity.
    return (context as? StageActivity)?.project ?: 0
  }
  /**
   * Palette blocks sit inside toolbox pages, so this separates placed blocks from templates.
   */
  fun onWorkspace(actionBlock: ActionBlock) = actionBlock.parent == mainContainer

  /**
   * Dragging a placed block detaches it from its left neighbour and container by zeroing leftSeq
   * and outerSeq, while blocks to its right and inside it still point to its seq and move with it;
   * allBringToFront raises that group. Dragging a palette block instead creates a new block in
   * mainContainer with the template's prepare arguments and image width, placed from the
   * template's window location.
   */
  fun beganDrag(actionBlock: ActionBlock) {

    (context as? StageActivity)?.beganDrag()

    if (onWorkspace(actionBlock)) {

      dragActionBlock = actionBlock
      actionBlock.leftSeq = 0
      actionBlock.outerSeq = 0
      allBringToFront(actionBlock.seq)

    } else {

      dragActionBlock = mainContainer.ankoView(ACTION_BLOCK, 0) {

        id = generateViewId()
        // Post-increment: the new block takes currentSeq and the counter advances, keeping seqs
        // unique; loadStage moves it past the highest loaded seq.
        seq = currentSeq++

        prepare(actionBlock.cubroid, actionBlock.jsonObject)

      }

      dragActionBlock?.let { block ->

        block.setWidth(actionBlock.imageView.width)

        val location = IntArray(2)
        actionBlock.getLocationInWindow(location)

        block.leftSpace = mainContainer.space { id = generateViewId() }
        block.leftSpace2 = mainContainer.space { id = generateViewId() }
        block.rightSpace = mainContainer.space { id = generateViewId() }
        block.rightSpace2 = mainContainer.space { id = generateViewId() }

        mainContainer.applyConstraintSet(WorkspaceBeganDragLambda(block, location, mainContainer, this, actionBlock))

      }
    }

  }

  /**
   * Turns raw screen coordinates into content coordinates and centres the block under the finger:
   * raw x 400, horizontal scroll 300 and width 200 give a left of 400 + 300 - 100 = 600.
   */
  fun moveDrag(x: Int, y: Int) {

    dragActionBlock?.let {
      it.remakeLeftTop(
        0, x + horizontalX - it.width / 2,
        y + scrollY - it.height / 2
      )
    }

    collisionCheckAndDrawShadow()

  }

  fun endedDrag() {

    // Raised first so blocks brought to the front during the drag do not cover the toolbox.
    toolBoxContainer.bringToFront()

    dragActionBlock?.let {

      // A drop onto the toolbox or into the top band deletes the dragged block together with its
      // right and inner chains.
      if (outWorkspace()) {

        removeAllChild(it.seq)
        sound.play(Sounds.ERASE)

      } else {

        // Blocks cloned from the palette get the workspace listener only here, once they survive a
        // drop.
        it.setOnTouchListener(this)

        if (it.makeRelation()) {
          sound.play(Sounds.DRAG)
        }

      }

    }

    // Containers return to their real inner count, undoing the extra slot a preview may have
    // added.
    allOuterBlocks().forEach { it.remakeWidth(it.innerCount) }

    shadowBlock.isHidden = true
    dragActionBlock = null

    // Enlarges the scrollable area if the drop went past the old edge, then updates which trigger
    // templates are enabled.
    calcWorkspace()
    reloadTrigger()

  }

  /**
   * Two cases count as outside: the block's top in window coordinates lies below toolBoxTop, or
   * its centerY inside mainContainer is under 38 dp, the same tab band loadBitmapFromView crops.
   * Without a drag it returns false.
   */
  fun outWorkspace(): Boolean {

    dragActionBlock?.let {

      val location = IntArray(2)
      it.getLocationInWindow(location)

      if (location[1] > toolBoxTop) return true

      if (it.centerY < dip2(38)) return true

    }

    return false

  }

  /**
   * Candidates are other blocks whose frame meets the dragged block's extensionFrame, whose
   * centres differ vertically by less than the collision range, and whose horizontal overlap is
   * under twice that range, so only edge contact counts. Left joins win over right, right over
   * outer; the first match draws the shadow and returns, and no match clears it.
   */
  fun collisionCheckAndDrawShadow() {

    dragActionBlock?.let { selected ->

      val overlaps = allBlocks(selected.seq).filter {
        selected.extensionFrame.intersect(it.frame)
      }.filter { Math.abs(selected.centerY - it.centerY) < Constants.Collision.range }
        .filter { getCollisionWidth(selected.extensionFrame, it.frame) < (Constants.Collision.range * 2) }

      // 좌측블록
      getLeftCollisionBlock(overlaps)?.let {
        drawShadowBlock(it, Direction.LEFT)
        return
      }

      // 우측블록
      getRightCollisionBlock(overlaps)?.let {
        drawShadowBlock(it, Direction.RIGHT)
        return
      }

      // 외부블록
      getOuterCollisionBlock()?.let {
        drawShadowBlock(it, Direction.OUTER)
        return
      }

      // 접촉없음
      clearShadowBlock()

    }

  }

  /**
   * The reservation fields keep repeated calls during a move cheap: the same block and direction
   * returns at once, while a different block first undoes the earlier preview. LEFT anchors the
   * shadow to block and re-anchors block's right neighbour to the shadow; RIGHT anchors it by its
   * right side; OUTER puts it at the container's inner margin 6 dp down, pushes the first inner
   * block after it and widens the container.
   */
  fun drawShadowBlock(block: ActionBlock, direction: Direction) {

    dragActionBlock?.let { selected ->

      if (selected.reservationSeq == block.seq) {
        if (selected.reservationDirection == direction) return
      } else {
        if (selected.reservationDirection != Direction.WAIT) clearShadowBlock()
      }

      selected.reservationDirection = direction
      selected.reservationSeq = block.seq

      shadowBlock.setShadow(selected)

      when (direction) {

        Direction.LEFT -> {

          shadowBlock.remakeLeftTop(block)
          getRightBlock(block.seq)?.remakeLeftTop(shadowBlock)
          // The widened container holds the head of block's row, found through getFirstBlock and
          // outerSeq; a top-level row has outerSeq 0, which matches no block when seqs start at 1.
          getFirstBlock(block.seq)?.let { first ->
            getBlock(first.outerSeq)?.let { it.remakeWidth(it.innerCount + 1) }
          }

        }

        Direction.RIGHT -> {

          shadowBlock.remakeRightTop(block)

        }

        Direction.OUTER -> {

          shadowBlock.remakeLeftTop(block.id
                                      , block.innerMargin
                                      , dip2(6))

          getInnerBlock(block.seq)?.remakeLeftTop(shadowBlock)
          block.remakeWidth(block.innerCount + 1)

        }

        else -> {}

      }

      shadowBlock.isHidden = false

    }

  }

  /**
   * Undoes what drawShadowBlock did for the reserved block: LEFT re-anchors the right neighbour to
   * the collided block, OUTER moves the inner block back to the inner margin, and RIGHT moved no
   * neighbour. The reservation then resets to 0 and WAIT, and every container returns to its real
   * width.
   */
  fun clearShadowBlock() {

    dragActionBlock?.let {

      getBlock(it.reservationSeq)?.let { collised ->

        when (it.reservationDirection) {

          Direction.LEFT -> getRightBlock(collised.seq)?.remakeLeftTop(collised)
          Direction.OUTER -> {
            getInnerBlock(collised.seq)?.remakeLeftTop(collised.id, collised.innerMargin, dip2(6))
          }

          else -> {}
        }

      }

      it.reservationSeq = 0
      it.reservationDirection = Direction.WAIT

      shadowBlock.isHidden = true

      for (outterBlock in allOuterBlocks()) {
        outterBlock.remakeWidth(outterBlock.innerCount)
      }

    }

  }

  /**
   * A trigger never attaches to something on its left. isChild is also true when the row head
   * cannot be found, so such candidates are refused to chains holding an end or outer block.
   */
  fun getLeftCollisionBlock(collisionBlocks: List<ActionBlock>): ActionBlock? {

    dragActionBlock?.let { selected ->

      if(selected.isTrigger) return null

      return collisionBlocks
          .filter { it.centerX < selected.centerX }                                   // 현재블럭기준 왼쪽
          .filter { !(hasEnd(selected.seq) && getRightBlock(it.seq) != null) } // end블럭이 끝이 아닌경우
          .filter { !(isChild(it.seq) && hasEnd(selected.seq)) }                // 자식블럭과 end의 접촉
          .filter {
            !(isChild(it.seq) && hasOuter(selected.seq)) }                     // 자식블럭과 outer블럭의 접촉
          .firstOrNull()

    }

    return null

  }

  /**
   * Attaching on the right makes selected the left neighbour of a row head, so the candidate must
   * have no left neighbour, must not be a trigger and must not sit in a container; an end block
   * cannot attach this way.
   */
  fun getRightCollisionBlock(collisionBlocks: List<ActionBlock>): ActionBlock? {

    dragActionBlock?.let { selected ->

      if(selected.isEnd) return null

      val right = getRightBlock(selected.seq)
      if ( right != null && selected.seq != right.seq) return null

      return collisionBlocks
          .filter { it.centerX > selected.centerX }
          .filter { it.leftSeq < 1 }
          .filter { !it.isTrigger }
          .filter { it.outerSeq < 1 }
          .firstOrNull()

    }

    return null

  }

  /**
   * Only plain chains without end or outer blocks may enter a container. A container qualifies
   * when selected's left lies within range to the right of its innerX and selected's top lies
   * between the container's top and 6 dp plus range below it; with innerX 100 and a range of 30, x
   * must be 101 to 129.
   */
  fun getOuterCollisionBlock(): ActionBlock? {

    dragActionBlock?.let { selected ->

      if(selected.isTrigger || selected.isEnd || selected.isOuter) return null
      if(hasEnd(selected.seq)) return null
      if(hasOuter(selected.seq)) return null

      return allBlocks(selected.seq)
          .filter { it.isOuter }
          .filter { it.innerX < selected.x }
          .filter { it.innerX + Constants.Collision.range  > selected.x }
          .filter { selected.y > it.y }
          .filter { selected.y < it.y + dip2(6) + Constants.Collision.range }
          .firstOrNull()
    }

    return null
  }

  /**
   * Width of the horizontal overlap: spans 0..100 and 80..200 give 100 - 80 = 20; a negative
   * result means the spans do not overlap.
   */
  fun getCollisionWidth(r1: Rect, r2: Rect) = Math.min(r1.right, r2.right) - Math.max(r1.left, r2.left)

  /**
   * Takes the greatest right and bottom over all placed blocks and moves marginSpace 15 dp past
   * them, plus toolBoxHeight vertically so the lowest block can scroll above the toolbox; with no
   * blocks both stay 0.
   */
  fun calcWorkspace() {

    var height = 0
    var width = 0

    allBlocks().forEach {

      height = if (height < it.bottom) it.bottom else height
      width = if (width < it.right) it.right else width

    }

    marginSpace.remakeLeftTop(0, width + dip2(15), height + dip2(15) + toolBoxHeight)

  }

  fun allBlocks(exceptSeq: Int) = allBlocks().filter { it.seq != exceptSeq }

  fun allOuterBlocks() = allBlocks().filter { it.isOuter }

  /**
   * Keeps only ActionBlock children of mainContainer, skipping spaces and the toolbox; every seq
   * lookup repeats this full scan.
   */
  fun allBlocks(): java.util.ArrayList<ActionBlock> {

    val blocks = java.util.ArrayList<ActionBlock>()

    for (i in 0..mainContainer.childCount - 1) {
      val block = mainContainer.getChildAt(i) as? ActionBlock ?: continue
      blocks.add(block)
    }

    return blocks

  }

  /**
   * Returns null when no block has that seq, which is how a leftSeq or outerSeq of 0 reads as no
   * link.
   */
  fun getBlock(seq: Int) = allBlocks().firstOrNull { it.seq == seq }

  /**
   * 다음 블럭 추출
   */
  fun getRightBlock(seq: Int) = allBlocks().firstOrNull { it.leftSeq == seq }

  /**
   * Returns the block whose outerSeq names this container; if several match, the first child found
   * wins.
   */
  fun getInnerBlock(seq: Int) = allBlocks().firstOrNull() { it.outerSeq == seq }

  /**
   * Follows leftSeq links back to the head of the row, returning null if seq or any link on the
   * way is missing.
   */
  fun getFirstBlock(seq: Int): ActionBlock? {

    getBlock(seq)?.let {
      return if (it.leftSeq > 0)
        getFirstBlock(it.leftSeq)
      else
        it
    }
    return null

  }

  /**
   * Follows right neighbours to the row's last block; a seq with no block and no right neighbour
   * yields null.
   */
  fun getLastBlock(seq: Int): ActionBlock? {

    getRightBlock(seq)?.let {
      return getLastBlock(it.seq)
    }

    return getBlock(seq)

  }

  /**
   * True when the row from seq ends in an end block, which getLeftCollisionBlock and
   * getOuterCollisionBlock use to limit where such a chain may go.
   */
  fun hasEnd(seq: Int): Boolean {
    return getLastBlock(seq)?.isEnd ?: false
  }

  /**
   * Checks seq and every block to its right for a container.
   */
  fun hasOuter(seq: Int): Boolean {

    if (getBlock(seq)?.isOuter == true) return true
    getRightBlock(seq)?.let { return hasOuter(it.seq) }
    return false

  }

  /**
   * A block counts as a child when its row head sits in a container, or when the head cannot be
   * found.
   */
  fun isChild(seq: Int): Boolean = getFirstBlock(seq) == null || getFirstBlock(seq)!!.outerSeq > 0

  /**
   * Raises the block, then its right chain and inner chain recursively, so the dragged group draws
   * over the other blocks.
   */
  fun allBringToFront(seq: Int) {

    getBlock(seq)?.let {

      it.bringToFront()

      getRightBlock(seq)?.let {
        it.bringToFront()
        allBringToFront(it.seq)
      }

      getInnerBlock(seq)?.let {
        it.bringToFront()
        allBringToFront(it.seq)
      }

    }

  }

  /**
   * Removes the right and inner chains depth first before the block itself, because the lookups
   * rely on those views still being in mainContainer.
   */
  fun removeAllChild(seq: Int) {

    getBlock(seq)?.let {

      getRightBlock(seq)?.let {
        removeAllChild(it.seq)
      }

      getInnerBlock(seq)?.let {
        removeAllChild(it.seq)
      }

      mainContainer.removeView(it)

    }

  }

  fun openNumPad(listener: PadListener) {
    (context as? StageActivity)?.openNumPad(listener)
  }

  fun openLedPad(listener: PadListener, seq: Int) {
    (context as? StageActivity)?.openLedPad(listener,seq)
  }

  /**
   * Finds a palette template by name across all pages so a saved block can be rebuilt with the
   * same prepare arguments; with no match it returns an empty key and an empty JSONObject.
   */
  fun getAction(name: String): Pair<String, JSONObject> {
    toolBox.forEach { categoryContainer ->
      (categoryContainer.getChildAt(0) as? ConstraintLayout)?.run {
        for (i in 0 until childCount) (getChildAt(i) as? ActionBlock)?.let { action ->
          if (action.name == name) return Pair<String, JSONObject>(action.cubroid, action.jsonObject)
        }
      }
    }
    return Pair("", JSONObject())
  }

  /**
   * Each stored action becomes a block with its saved seq, links, loop count and width, first
   * placed by WorkspaceLoadStageLambda; make blocks also get their command from the stored matrix.
   * With nothing stored the activity is asked for a delayed save.
   */
  fun loadStage(project: Int) {

    val stage = RealmManager.getInstance().loadStage(project)

    if (stage != null) {

      with(mainContainer) {

        for (action in stage.actions) {

          val pair = getAction(action.name)
          val cubroid = pair.first
          val jsonObject = pair.second

          val block = ankoView(ACTION_BLOCK, 0) {
            this.id = generateViewId()
            this.seq = action.seq
            this.leftSeq = action.leftSeq
            this.outerSeq = action.outerSeq
            this.loopCount = action.loopCount
            // playCount starts equal to the loaded loopCount.
            this.playCount = loopCount
            setOnTouchListener(this@Workspace)
            prepare(cubroid, jsonObject)
          }

          if(block.name == "make") {

            block.command = RealmManager.getInstance().getMatrix(project, block.seq).toCommand()

          }

          block.setWidth(action.imageWidth)

          block.leftSpace = space { id = generateViewId() }
          block.leftSpace2 = space { id = generateViewId() }
          block.rightSpace = space { id = generateViewId() }
          block.rightSpace2 = space { id = generateViewId() }

          applyConstraintSet(WorkspaceLoadStageLambda(block, action, this, stage, this@Workspace, project))

        }

      }

      reloadTrigger()

    } else {

      (context as? StageActivity)?.delaySave()

    }

    // All blocks were first placed at their stored left and top. This pass chains each right
    // neighbour to its left block, and the next pass places inner blocks inside their outer block.
    // The links are only resolved after every block exists.
    allBlocks().filter { getRightBlock(it.seq) != null }.forEach { block ->
      getRightBlock(block.seq)?.remakeLeftTop(block)
    }

    allBlocks().filter { getInnerBlock(it.seq) != null }.forEach { block ->
      getInnerBlock(block.seq)?.remakeLeftTop(block.id, block.innerMargin, dip2(6))
    }

    // The first of the descending list is the maximum: seqs 3, 9 and 4 set currentSeq to 10; with
    // no blocks it keeps its value.
    allBlocks().map { it.seq }.sortedDescending().firstOrNull()?.let { currentSeq = it + 1 }

    allOuterBlocks().forEach { it.remakeWidth(it.innerCount) }

    // Loaded blocks were added after the toolbox, so it is raised back over them.
    toolBoxContainer.bringToFront()

  }

  /**
   * One button is selected and one page visible; an index outside 0..10 hides every page.
   */
  fun handleSelectedCategory(selectedIndex: Int) {

    category.forEachIndexed { i, v -> v.isSelected = (i == selectedIndex) }
    toolBox.forEachIndexed { i, view -> view.isHidden = i != selectedIndex }

  }

  /**
   * Draws mainContainer from its origin, not from the scroll position, into a screen-wide bitmap
   * as tall as the area above the toolbox, then drops the top 38 dp band and encodes the rest as
   * JPEG at quality 50. If Utility.height() were 1600 with a 300 px toolbox and a 100 px tab, the
   * bitmap is 1300 tall and rows 100 to 1299 are kept.
   */
  fun loadBitmapFromView(): ByteArray {

    val tabHeight = dip2(38)
    val height = Utility.height() - toolBoxHeight - tabHeight

    val bitmap = Bitmap.createBitmap(
        Utility.width(), height + tabHeight, Bitmap.Config
        .ARGB_8888)
    val canvas = Canvas(bitmap)
    mainContainer.draw(canvas)

    val stream = ByteArrayOutputStream()

    Bitmap.createBitmap(bitmap, 0, tabHeight, bitmap.width, height)
        .compress(Bitmap.CompressFormat.JPEG, 50, stream)

    return stream.toByteArray()

  }

  /**
   * Connection slot i enables button index[i]: slot 0 enables button 3, slot 5 button 1, slot 6
   * button 2. Button 5 needs slots 0 and 1 both, and buttons 0, 9 and 10 are not changed here. A
   * disabled selected button sends the selection back to page 0.
   */
  fun reloadBluetoothStatus() {
    BluetoothHelper.getInstance().let { bt ->
      val index = arrayOf(3, 4, 6, 7, 8, 1, 2)
      for (i in 0 until 7) {
        category[index[i]].isEnabled = bt.isConnected(i)
      }

      category[5].isEnabled = bt.isConnected(0) && bt.isConnected(1)

      // 선택된 항목이 비활성화 될 경우
      category.forEach { v -> if (v.isSelected && !v.isEnabled) handleSelectedCategory(0) }

      // 블루투스 연결 중
      val connecting = bt.connectingIndex

      // 블루투스 연결표시 모두 비활성화
      indicatorViews.forEach {
        // Both the animation is stopped and the view hidden, so show() below needs isHidden
        // cleared too.
        it.hide()
        it.isHidden = true
      }

      // 블루투스 연결중일 경우 해당디바이스만 활성화
      if (bt.connectingIndex >= 0) {
        // connectingIndex is a slot number mapped through index to its button's indicator, so only
        // values 0 to 6 are covered.
        indicatorViews[index[connecting]].isHidden = false
        indicatorViews[index[connecting]].show()
      }
    }
  }

  /**
   * A trigger template in the first palette is disabled while a block with the same name is placed
   * and enabled again once none is. The hard cast holds because only page 5 gets a child that is
   * not a block.
   */
  fun reloadTrigger() {
    val actionNames = allBlocks().filter { it.isTrigger }.map { it.name }
    (toolBox[0].getChildAt(0) as? ConstraintLayout)?.apply {
      for (i in 0 until childCount) (getChildAt(i) as ActionBlock).let {
        it.isEnabled = !actionNames.contains(it.name)
      }
    }
  }

}
