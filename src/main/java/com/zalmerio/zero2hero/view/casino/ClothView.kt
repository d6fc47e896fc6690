/*
 * Turns touches on a roulette betting table into bets, as a FrameLayout drawn over the table's
 * cells. Each touch point is tested against the number cells and combination cells that
 * BetTableViewProvider supplies. Where the point falls inside a number cell (inner area, edge or
 * corner) picks a straight-up, split, street, corner or six-line bet. The chosen cells are
 * highlighted, and their numbers, bet type and chip center are kept in fields that placeChip later
 * passes to ClothTouchDelegate. A floating ChipView follows the finger and is replaced with a new
 * one after each placement, while sumCaps keeps callers' amount caps. setup must run first, since
 * the provider, simulator and delegate start out null.
 */
package com.zalmerio.zero2hero.view.casino

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager
import com.zalmerio.zero2hero.media.AudioManager
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.util.ViewHelper

class ClothView : FrameLayout {

    /**
     * The floating chip dragged under the finger. It stays invisible until ACTION_DOWN, and
     * placeChip leaves it on the cloth as the placed chip and creates a new one for the next drag.
     */
    private var chipView: ChipView? = null

    //Holds chip image views with caps and their center points as keys
    private val sumCaps = HashMap<Point, ChipView>()
    /**
     * Scale from the most recent placeChip, reused by addCapWithBetAmt so caps match placed chips.
     * It is 0 until the first placement.
     */
    private var chipScale: Float = 0.toFloat()
    private var betTableViewProvider: BetTableViewProvider? = null
    private var delegate: ClothTouchDelegate? = null
    private var rouletteSimulator: RouletteSimulator? = null
    private var chipAdapter: ChipAdapter? = null
    /**
     * Number cell under the last touch, or null when the touch missed every number cell.
     * highlightViews only recomputes betChipCenter from it when it is non-null.
     */
    private var touchedView: View? = null
    /**
     * highlightedType, betChipCenter and highlightedNumbers hold the result of the last hit test
     * and are read by placeChip. unhighlightViews resets the type and numbers but keeps
     * betChipCenter.
     */
    private var highlightedType: Bet.BetType? = null
    private var betChipCenter: Point? = null
    private var highlightedNumbers: MutableList<Int>? = null
    /**
     * Cells highlighted by the last hit test. It starts as an empty list and becomes null after
     * unhighlightViews.
     */
    private var highlightedNumberTableViews: List<BetTableAdapter.TableViewHolder>? = ArrayList()
    /**
     * Column membership is fetched once from Bet and decides which edges of a cell form streets,
     * corners, six-lines or splits.
     */
    private val column1Numbers: List<Int> = Bet.numbersWithType(Bet.BetType.COLUMN_1)
    private val column2Numbers: List<Int> = Bet.numbersWithType(Bet.BetType.COLUMN_2)
    private val column3Numbers: List<Int> = Bet.numbersWithType(Bet.BetType.COLUMN_3)

    /**
     * The one- and two-argument constructors pass defaults down to the three-argument one, so
     * every path ends in initView.
     */
    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    private fun initView(){
        // Lets child chips draw outside their own bounds, for example when scaled or centered near
        // an edge.
        clipChildren = false
    }

    /**
     * Stores the collaborators and creates the first floating chip when the simulator already has
     * a current chip. Calling it again adds another chip view.
     */
    fun setup(rouletteSimulator: RouletteSimulator, delegate: ClothTouchDelegate?, betTableViewProvider: BetTableViewProvider) {
        this.rouletteSimulator = rouletteSimulator
        this.delegate = delegate
        this.betTableViewProvider = betTableViewProvider

        //Create initial one
        rouletteSimulator.currentChip?.let {
            chipView = createChipView(it)
        }
    }

    /**
     * Sizes the chip square by the provider's dynamicChipDiameter, or 0 without a provider. The
     * chip is added hidden, so it is already in the hierarchy when a touch shows it.
     */
    private fun createChipView(currentChip: Chip): ChipView {
        val chipDiameter = betTableViewProvider?.dynamicChipDiameter?.toInt() ?: 0

        val chipView = ChipView(context)
        chipView.setDenomination(currentChip.denomination)
        chipView.setImageResource(ResourceHelper.getDrawableResource(context, currentChip.image))
        val l = FrameLayout.LayoutParams(chipDiameter, chipDiameter)
        chipView.layoutParams = l
        chipView.visibility = View.INVISIBLE

        addView(chipView)
        return chipView
    }

    /**
     * Hit-tests a point in this view's coordinates. Inside a number cell it delegates to
     * handleCombinationWithView. Otherwise it tries combination cells, highlighting each one
     * together with its member number cells.
     */
    private fun handleTouchWithPoint(point: Point) {

        betTableViewProvider?.let { provider ->
            if (provider.numberViews.isEmpty()) return

            val firstNumberView = provider.numberViews.first().itemView
            val lastNumberView = provider.numberViews.last().itemView

            // The field spans from the first number cell's left/top to the last cell's
            // right/bottom. A point inside it but in a gap between cells falls through to the
            // combination check.
            val fieldFrame = Rect(firstNumberView.left, firstNumberView.top, lastNumberView.right, lastNumberView.bottom)
            if (fieldFrame.contains(point.x, point.y)) {

                provider.numberViews.firstOrNull { ViewHelper.viewContains(it.itemView, point.x, point.y) }?.let {
                    touchedView = it.itemView

                    handleCombinationWithView(it, point) //Get combinations and number views associated with table
                    return
                }
            }
            touchedView = null

            // The loop does not stop at a match, so if several combination cells contain the
            // point, the last one's highlight and center win.
            provider.combinationViews.forEach { combinationView ->
                if (ViewHelper.viewContains(combinationView.itemView, point.x, point.y)) {

                    val highlightedViews = mutableListOf<BetTableAdapter.TableViewHolder>()
                    provider.numberViews.forEach { numberView ->
                        if (combinationView.numbers.contains(numberView.numbers.first())) {
                            highlightedViews.add(numberView)
                        }
                    }

                    //Add combination view
                    highlightedViews.add(combinationView)

                    // The part argument has no effect here because touchedView is null, so the
                    // center comes from the lines below.
                    highlightViews(highlightedViews, combinationView.type, FrameCalculator.FramePart.BOTTOM)

                    // The center uses x/y (which include translation) plus half the size. For
                    // example, x = 100 and width = 60 give 130.
                    val vp = Point((combinationView.itemView.x + combinationView.itemView.width / 2).toInt(),
                            (combinationView.itemView.y + combinationView.itemView.height / 2).toInt())

                    betChipCenter = vp
                }
            }

        }
    }

    /**
     * Picks the bet from where the touch falls inside one number cell. The point is converted into
     * the cell's coordinates and tested with partContains. The index offsets treat numberViews as
     * rows of three, so ±1 is a neighbour in the same row and ±3 the same column in the next or
     * previous row.
     */
    private fun handleCombinationWithView(viewHolder: BetTableAdapter.TableViewHolder, pointIn: Point) {
        val bettingProvider = betTableViewProvider ?: return
        val numberViews = bettingProvider.numberViews
        val zeroNumber = bettingProvider.zeroNumber ?: return

        val number = viewHolder.numbers.first()

        val numberPosition = numberViews.indexOf(viewHolder)

        // The partContains checks below take this cell-relative point, not pointIn.
        val point = ViewHelper.convertPoint(pointIn, this, viewHolder.itemView)

        //Inner > missed any always
        if (!bettingProvider.partContains(FrameCalculator.FramePart.INNER, point.x, point.y) &&
                ((number == null || number != 34) &&
                (number == null || number != 35) &&
                (number == null || number != 36) ||
                        !bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_RIGHT, point.x, point.y)) &&
                !bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_LEFT, point.x, point.y) &&
                !bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM, point.x, point.y)) {

            // Collects the cells of the chosen bet. Each branch that fills it highlights and
            // returns, so only one bet is chosen per touch.
            val views = mutableListOf<BetTableAdapter.TableViewHolder>()

            if (column1Numbers.contains(number)) {

                //Handle clicks on left number of streets
                if (bettingProvider.partContains(FrameCalculator.FramePart.LEFT, point.x, point.y)) {
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])
                    views.add(numberViews[numberPosition + 2])

                    highlightViews(views, Bet.BetType.STREET, FrameCalculator.FramePart.LEFT)
                    return
                }
                //Handle click on zero-1 line
                //1 On top
                else if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_RIGHT, point.x, point.y) &&
                        number != null && number == 1) {

                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])
                    views.add(zeroNumber)

                    highlightViews(views, Bet.BetType.STREET, FrameCalculator.FramePart.TOP_RIGHT)
                    return
                }
            } else if (number == null || number != 2) {

                if (column3Numbers.contains(number)) {

                    //Handle clicks on right number of streets
                    if (bettingProvider.partContains(FrameCalculator.FramePart.RIGHT, point.x, point.y)) {
                        views.add(numberViews[numberPosition - 2])
                        views.add(numberViews[numberPosition - 1])
                        views.add(viewHolder)

                        highlightViews(views, Bet.BetType.STREET, FrameCalculator.FramePart.RIGHT)
                        return
                    }
                    //Handle click on zero-3 line
                    //3 On top
                    else if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_LEFT, point.x, point.y) &&
                            number != null && number == 3) {

                        views.add(viewHolder)
                        views.add(numberViews[numberPosition - 1])
                        views.add(zeroNumber)

                        highlightViews(views, Bet.BetType.STREET, FrameCalculator.FramePart.TOP_LEFT)
                        return
                    }
                }
            } else if (number == 2) {

                //2 on top...
                if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_RIGHT, point.x, point.y)) {

                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])
                    views.add(zeroNumber)

                    highlightViews(views, Bet.BetType.STREET, FrameCalculator.FramePart.TOP_RIGHT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_LEFT, point.x, point.y)) {

                    views.add(viewHolder)
                    views.add(numberViews[numberPosition - 1])
                    views.add(zeroNumber)

                    highlightViews(views, Bet.BetType.STREET, FrameCalculator.FramePart.TOP_LEFT)
                    return
                }
            }

            // Corner bets take four cells from two adjacent rows. For example, index 3 with
            // TOP_RIGHT gives indices 0, 1, 3 and 4.
            if (column1Numbers.contains(number)) {

                //Corner is only from right side here, apart from the zero corner
                if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_RIGHT, point.x, point.y)) {
                    views.add(numberViews[numberPosition - 3])
                    views.add(numberViews[numberPosition - 2])
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.TOP_RIGHT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_RIGHT, point.x, point.y)) {
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])
                    views.add(numberViews[numberPosition + 3])
                    views.add(numberViews[numberPosition + 4])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.BOTTOM_RIGHT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_LEFT, point.x, point.y)
                    && number != null && number == 1) {

                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])
                    views.add(numberViews[numberPosition + 2])
                    views.add(zeroNumber)
                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.TOP_LEFT)
                    return
                }
            } else if (column2Numbers.contains(number)) {

                if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_LEFT, point.x, point.y)) {
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition - 1])
                    views.add(numberViews[numberPosition - 3])
                    views.add(numberViews[numberPosition - 4])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.TOP_LEFT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_RIGHT, point.x, point.y)) {
                    views.add(numberViews[numberPosition - 3])
                    views.add(numberViews[numberPosition - 2])
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.TOP_RIGHT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_LEFT, point.x, point.y)) {
                    views.add(numberViews[numberPosition - 1])
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 2])
                    views.add(numberViews[numberPosition + 3])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.BOTTOM_LEFT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_RIGHT, point.x, point.y)) {
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 1])
                    views.add(numberViews[numberPosition + 3])
                    views.add(numberViews[numberPosition + 4])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.BOTTOM_RIGHT)
                    return
                }
            } else if (column3Numbers.contains(number)) {
                //Corner is only from left for column 3, apart from the zero corner

                if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_LEFT, point.x, point.y)) {
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition - 1])
                    views.add(numberViews[numberPosition - 3])
                    views.add(numberViews[numberPosition - 4])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.TOP_LEFT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_LEFT, point.x, point.y)) {
                    views.add(numberViews[numberPosition - 1])
                    views.add(viewHolder)
                    views.add(numberViews[numberPosition + 2])
                    views.add(numberViews[numberPosition + 3])

                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.BOTTOM_LEFT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_RIGHT, point.x, point.y) &&
                        number != null && number == 3) {

                    views.add(viewHolder)
                    views.add(numberViews[numberPosition - 1])
                    views.add(numberViews[numberPosition - 2])
                    views.add(zeroNumber)
                    highlightViews(views, Bet.BetType.CORNER, FrameCalculator.FramePart.TOP_RIGHT)
                    return
                }
            }

            // Six-line bets span two rows. startPos clamps the start at 0, and subList excludes
            // its end.
            if (column1Numbers.contains(viewHolder.numbers.first())) {
                if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_LEFT, point.x, point.y)) {
                    val startPos = if (numberPosition - 3 < 0) 0 else numberPosition - 3

                    // For example, index 3 gives subList(0, 6), which is the first row plus this
                    // cell's row.
                    val ls = numberViews.subList(startPos, numberPosition + 3)

                    highlightViews(ls.toMutableList(), Bet.BetType.SIXLINE, FrameCalculator.FramePart.TOP_LEFT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_LEFT, point.x, point.y)) {

                    val ls = numberViews.subList(numberPosition, numberPosition + 6)

                    highlightViews(ls.toMutableList(), Bet.BetType.SIXLINE, FrameCalculator.FramePart.BOTTOM_LEFT)
                    return
                }
            } else if (column3Numbers.contains(viewHolder.numbers.first())) {
                if (bettingProvider.partContains(FrameCalculator.FramePart.TOP_RIGHT, point.x, point.y)) {
                    // The range ends just after this cell. For example, index 5 gives subList(0,
                    // 6).
                    val startPos = if (numberPosition - 5 < 0) 0 else numberPosition - 5

                    val ls = numberViews.subList(startPos, numberPosition + 1)

                    highlightViews(ls.toMutableList(), Bet.BetType.SIXLINE, FrameCalculator.FramePart.TOP_RIGHT)
                    return
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM_RIGHT, point.x, point.y)) {
                    val startPos = if (numberPosition - 2 < 0) 0 else numberPosition - 2

                    // The range runs from this cell's row start into the next row. For example,
                    // index 2 gives subList(0, 6).
                    val ls = numberViews.subList(startPos, numberPosition + 4)

                    highlightViews(ls.toMutableList(), Bet.BetType.SIXLINE, FrameCalculator.FramePart.BOTTOM_RIGHT)
                    return
                }
            }

            //Check top part of the view
            if (bettingProvider.partContains(FrameCalculator.FramePart.TOP, point.x, point.y)) {

                val num = viewHolder.numbers.first()

                // The first row's top edge borders the zero cell, so the split is with zero. Other
                // rows split with the cell directly above (i-3).
                if (num == 1 || num == 2 || num == 3) {
                    views.add(numberViews[numberPosition])
                    views.add(zeroNumber)

                    highlightViews(views, Bet.BetType.SPLIT, FrameCalculator.FramePart.TOP)
                } else {
                    views.add(numberViews[numberPosition])
                    views.add(numberViews[numberPosition - 3])

                    highlightViews(views, Bet.BetType.SPLIT, FrameCalculator.FramePart.TOP)

                }
            } else if (bettingProvider.partContains(FrameCalculator.FramePart.BOTTOM, point.x, point.y) &&
                    number != 34 && number != 35 && number != 36) {
                views.add(numberViews[numberPosition])
                views.add(numberViews[numberPosition + 3])

                highlightViews(views, Bet.BetType.SPLIT, FrameCalculator.FramePart.BOTTOM)
            } else if (bettingProvider.partContains(FrameCalculator.FramePart.RIGHT, point.x, point.y) &&
                    column1Numbers.contains(number)) {
                views.add(numberViews[numberPosition])
                views.add(numberViews[numberPosition + 1])

                highlightViews(views, Bet.BetType.SPLIT, FrameCalculator.FramePart.RIGHT)
            } else if (bettingProvider.partContains(FrameCalculator.FramePart.LEFT, point.x, point.y) &&
                    column3Numbers.contains(number)) {
                views.add(numberViews[numberPosition])
                views.add(numberViews[numberPosition - 1])

                highlightViews(views, Bet.BetType.SPLIT, FrameCalculator.FramePart.LEFT)
            } else {
                //Check right and left sides
                if (bettingProvider.partContains(FrameCalculator.FramePart.LEFT, point.x, point.y)) {
                    views.add(numberViews[numberPosition])
                    views.add(numberViews[numberPosition - 1])

                    highlightViews(views, Bet.BetType.SPLIT, FrameCalculator.FramePart.LEFT)
                } else if (bettingProvider.partContains(FrameCalculator.FramePart.RIGHT, point.x, point.y)) {
                    views.add(numberViews[numberPosition])
                    views.add(numberViews[numberPosition + 1])

                    highlightViews(views, Bet.BetType.SPLIT, FrameCalculator.FramePart.RIGHT)
                }
            }

        } else {
            // The touch fell where no combination applies, so the bet is on the touched number
            // alone.
            highlightViews(listOf(viewHolder), Bet.BetType.STRAIGHT_UP, FrameCalculator.FramePart.INNER)
        }

    }

    /**
     * Clears every highlight the provider knows of and resets the hit-test state. The type falls
     * back to STRAIGHT_UP rather than null, and betChipCenter is kept.
     */
    private fun unhighlightViews() {
        betTableViewProvider?.let {

            it.allViews?.forEach {
                it.unhighlight()
            }
        }

        highlightedNumbers = null
        highlightedNumberTableViews = null
        highlightedType = Bet.BetType.STRAIGHT_UP

    }

    /**
     * Records the chosen cells and type, highlights them, and collects their numbers into
     * highlightedNumbers for the delegate.
     */
    private fun highlightViews(tableViews: List<BetTableAdapter.TableViewHolder>, type: Bet.BetType, part: FrameCalculator.FramePart) {
        //View touched touchedView in reference to this ClothView instance to setup cap position
        touchedView?.let {
            // When a number cell was touched, the chip center is the spot the provider computes
            // for the chosen part of that cell, for example its corner for a corner bet.
            betChipCenter = betTableViewProvider?.convertPoint(it, this, part)
        }

        highlightedNumberTableViews = tableViews
        highlightedType = type

        val allnm = mutableListOf<Int>()

        tableViews.forEach {

            it.highlight()

            //Combination views don't add their numbers
            if (betTableViewProvider?.combinationViews?.contains(it) == true) {
                return@forEach
            }
            allnm.addAll(it.numbers)
        }

        highlightedNumbers = allnm
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each event starts from a clean state, so the bet always reflects only the latest touch
        // position.
        unhighlightViews()

        // Touches are consumed without effect when all chips are disabled, during casino tutorial
        // steps, or when the view is disabled.
        chipAdapter?.let {
            if (it.isAllChipsDisabled()) {
                return true
            }
        }

        if (TutorialManager.STEPS.isCasinoSteps(TutorialManager.getSharedManager(context).currentStep)) {
            return true
        }

        if (!isEnabled) {
            return true
        }

        // With no current chip it returns false, so Android sends no further events of this
        // gesture to this view.
        val currentChip = rouletteSimulator?.currentChip ?: return false

        val touchPoint = Point(event.x.toInt(), event.y.toInt())

        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                handleTouchWithPoint(touchPoint)

                // On each down the floating chip is refreshed with the current chip's denomination
                // and image, because the selected chip may have changed since it was created.
                if (chipView == null) {
                    Log.d("ClothView", "chip shouldn't be null, wtf? Created new one anyway.")
                    chipView = createChipView(currentChip)
                } else {
                    chipView?.setDenomination(rouletteSimulator?.currentChip?.denomination ?: 0)
                    chipView?.setImageResource(ResourceHelper.getDrawableResource(context,
                            rouletteSimulator?.currentChip?.image))
                }

                chipView?.setCenter(touchPoint)
                chipView?.visibility = View.VISIBLE

                return true
            }
            MotionEvent.ACTION_MOVE -> {
                handleTouchWithPoint(touchPoint)

                chipView?.setCenter(touchPoint)

                return true
            }
            // On lift the last hit test decides the bet. If the lift lands on no cell, the type
            // stays STRAIGHT_UP and the numbers stay null.
            MotionEvent.ACTION_UP -> {
                handleTouchWithPoint(touchPoint)

                // A ZERO bet is sent with the single number 0.
                if (highlightedType == Bet.BetType.ZERO) {
                    //Send this value
                    highlightedNumbers = ArrayList()

                    highlightedNumbers?.add(0)
                }

                // Placement runs 50 ms later and reads the fields as they are at that moment.
                postDelayed({
                    placeChip()
                }, 50)

                return true
            }
            // After clearing highlights, CANCEL falls through to the default handling.
            MotionEvent.ACTION_CANCEL -> {
                unhighlightViews()
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Hands the hit-test result to the delegate, then drops the dragged chip at the bet center,
     * scaled to the table's chip size. It then creates a new floating chip and clears the
     * highlights.
     */
    private fun placeChip() {

        val currentChip = rouletteSimulator?.currentChip ?: return

        chipView?.let { chipView ->

            val centerPoint = betChipCenter

            // The chip is removed only when a delegate exists and returns false. Without a
            // delegate the chip stays.
            var shouldRemoveChipView = !(delegate?.touchEnded(highlightedType, highlightedNumbers, chipView, centerPoint) ?: true)

            // The scale is the provider's chipDiameter over the chip's measured height. For
            // example, 30 / 60 gives 0.5. A chip not yet laid out (height 0) gets 0.35.
            var chipScale = if (chipView.height == 0) {
                0.35f
            } else {
                val chipDiameter = betTableViewProvider?.chipDiameter ?: 0f

                chipDiameter / chipView.height
            }

            // The chip is moved to the bet center, not left where the finger lifted.
            chipView.setCenter(betChipCenter)
            chipView.scaleX = chipScale
            chipView.scaleY = chipScale
            this.chipScale = chipScale

            if (shouldRemoveChipView) {
                //Chip wasn't placed, completely remove it
                removeView(this.chipView)
            }

            // The placed chip stays as a child, and a new hidden chip takes its place for the next
            // drag. The sound plays whether or not the bet was accepted.
            this.chipView = createChipView(currentChip)
            unhighlightViews()

            //Play sound
            AudioManager.getInstance(context).playChipStackSound()

        }
    }

    /**
     * Shows one total-amount cap per center. Point compares by x and y, so a new cap at the same
     * coordinates replaces the old one.
     */
    fun addCapWithBetAmt(betAmt: Int, center: Point) {

        sumCaps[center]?.let {
            it.parent.let { p ->
                val vg = p as ViewGroup
                vg.removeView(sumCaps[center])
            }
        }

        // The cap is sized by dynamicChipDiameter, and its top-left is shifted by half the size so
        // its middle lands on the center. For example, size 40 at (200, 100) gives x = 180 and y =
        // 80.
        val hw = betTableViewProvider?.dynamicChipDiameter ?: 0f

        val capView = ChipView(context)
        capView.setDenomination(betAmt)

        val capLayoutParams = FrameLayout.LayoutParams(hw.toInt(), hw.toInt())

        capView.layoutParams = capLayoutParams

        capView.setImageResource(R.drawable.ic_chip_0)

        capView.x = center.x - hw/2
        capView.y = center.y - hw/2
        // It uses the scale of the last placed chip, so caps match chips on the cloth.
        capView.scaleX = chipScale
        capView.scaleY = chipScale

        sumCaps[center] = capView

        addView(capView)
    }

    fun removeAllCaps() {
        // removeAllViews also removes placed chips and the floating chip, so a fresh floating chip
        // is created below.
        removeAllViews()
        sumCaps.clear()

        //Recreate current chip
        rouletteSimulator?.currentChip?.let {
            chipView = createChipView(it)
        }
    }

    /**
     * The cap is looked up by the center's coordinates, which must equal the ones given to
     * addCapWithBetAmt.
     */
    fun removeCapForCenter(center: Point) {
        removeView(sumCaps[center])
        sumCaps.remove(center)
    }

    /**
     * Returns the first combination cell of the given type, or null without a provider or a match.
     */
    fun fieldViewForBetType(type: Bet.BetType): View? {

        val vh = betTableViewProvider?.combinationViews?.firstOrNull {
            it.type == type
        } ?: return null

        return vh.itemView
    }

    fun setChipAdapter(chipAdapter: ChipAdapter?) {
        this.chipAdapter = chipAdapter
    }

    /**
     * Places a bet as if the user had lifted a chip at the center of that combination cell. It
     * uses the same hit test and the same delayed placeChip as a real touch.
     */
    fun simulateBetForType(type: Bet.BetType) {

        val v = fieldViewForBetType(type) ?: return
        val currentChip = rouletteSimulator?.currentChip ?: return

        chipView = createChipView(currentChip)
        chipView?.visibility = View.VISIBLE

        val ppv = Point((v.x + v.width / 2).toInt(), (v.y + v.height / 2).toInt())
        handleTouchWithPoint(ppv)
        chipView?.setCenter(ppv)
        postDelayed({
            placeChip()
        }, 50)

    }

    /**
     * touchEnded is called from placeChip. Returning false makes ClothView remove the dragged
     * chip. center is betChipCenter, which is null until some hit test has set it.
     */
    interface ClothTouchDelegate {
        /**
         * Method is called when touch event of this view ends
         * @param type type of bet
         * @param numbers list of numbers, from which bet was placed
         * @param chipView ChipView instance, which represents created chip
         * @return true, if bet was successfully placed, otherwise false
         */
        fun touchEnded(type: Bet.BetType?, numbers: List<Int>?, chipView: ChipView, center: Point?): Boolean

    }

}
