/*
 * Draws a horizontal answer slider with a numbered label and a dot for each option, plus a button
 * the user drags along a track to pick one. Building the options creates the label and dot views
 * and chains the labels evenly across their container. After layout, each dot is moved under its
 * label's center. On the first layout that has options, the label centers are captured as snap
 * points; dragging moves the button's start margin within the first and last center, and release
 * snaps it to the option under it. Each change of option notifies the listener, restyles all
 * indicators and stops the button pulse.
 */
package org.valvolor.app.Activities.LifecareVisitForm.Components

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

/**
 * Views with ids labelsContainer, sliderTrack and sliderButton come from the inflated sdoh_slider
 * layout, and every method looks them up by id instead of keeping references.
 */
class SDOHSlider: ConstraintLayout {

    /**
     * Callbacks for the host: onOptionChanged gets the zero-based index and the count, and
     * getLabelColor returns the color int applied to the selected label.
     */
    interface OnOptionChangedListener {
        fun onOptionChanged(option: Int, totalOptions: Int)
        fun getLabelColor(option: Int, totalOptions: Int): Int
    }

    /**
     * Must be set before any option becomes selected, since setAsActive calls getLabelColor
     * through !! and throws on null.
     */
    var listener : OnOptionChangedListener? = null

    /**
     * Zero-based index of the current option; -1 means none yet, and release snaps only when it is
     * 0 or more.
     */
    private var selectedOption: Int = -1
    /**
     * Index of an earlier answer, or -1; it picks the previous-answer dot drawable and is the
     * option the slider jumps to on its first layout.
     */
    private var previousOption = -1

    /**
     * Changing the count does not rebuild any views; drawLabelsForOptions must be called
     * afterwards to create the new labels and dots.
     */
    var totalOptions: Int = DEFAULT_OPTIONS
    set(value) {
        invalidate()
        field = value
    }

    /**
     * Center x of each label in option order, captured once by the layout listener. The drag
     * clamp, snapping and getOptionSelected all read it, so it must be ascending, and it is unset
     * until that first capture.
     */
    private lateinit var indicatorsCenterPositions : ArrayList<Float>
    /**
     * One two-item list per option: index 0 is the number label and index 1 is the dot, an order
     * every method relies on.
     */
    private var optionsIndicators: ArrayList<ArrayList<View>> = ArrayList()

    /**
     * Shared by all pulse calls, so cancelling it stops whatever animation was last played into
     * it.
     */
    val sliderButtonAnimatorSet = AnimatorSet()

    /**
     * Set once the centers are captured, so later layouts do not reposition the button again.
     */
    private var initialized = false

    /**
     * Generated anew on every rebuild; createOptionIndicator reads these lists, so they are filled
     * before any option views are made.
     */
    private lateinit var indicatorsIDs : ArrayList<Int>
    private lateinit var labelsIDs : ArrayList<Int>

    private var initDragXCoordinate : Float = 0f

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    private var gradientBitmapDrawable : BitmapDrawable? = null

    /**
     * Only records the index. It appears on the dots when they are next built or restyled, and the
     * jump to it happens on the first layout, so calling this after that layout does not move the
     * button.
     */
    fun setPrevousAnswer(answer : Int) {
        previousOption = answer
    }

    private fun init(attrs: AttributeSet?) {
        inflate(context, R.layout.sdoh_slider, this)

        // Without a totalOptions attribute the count is DEFAULT_OPTIONS, which is 0, and
        // drawLabelsForOptions then builds nothing.
        this.totalOptions = if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SDOHSlider)
            a.getInt(R.styleable.SDOHSlider_totalOptions, DEFAULT_OPTIONS).also { a.recycle() }
        } else DEFAULT_OPTIONS

        drawLabelsForOptions()
        setupTrackColor()

        // Drag handling starts from touches on the button itself, so event x values arrive
        // relative to the button.
        findViewById<ConstraintLayout>(R.id.sliderButton).setOnTouchListener { v, event ->
            handlerSliderButtonTouch(v, event)
        }

        //Capture positions of the labels to set up the slider draggable bound and math min max when dragging
        viewTreeObserver.addOnGlobalLayoutListener {
            // A global layout listener fires on every layout pass, so the flag makes this run
            // once, at the first pass where option views exist.
            if (!initialized) {
                if (optionsIndicators.isNotEmpty()) {
                    // Example: a label at x 100 with measured width 25 gives 100 + 12 = 112, since
                    // the halving is integer division.
                    indicatorsCenterPositions =
                        optionsIndicators.map { it[0].run { x + measuredWidth / 2 } }
                            .let { ArrayList(it) }
                    if (indicatorsCenterPositions.isNotEmpty()) {
                        // Starts the button centered on the labels container before any option is
                        // chosen.
                        setupSliderBtn()
                    }
                    initialized = true

                    if (previousOption >= 0) {
                        // initSetup forces the listener call and restyle even if the index already
                        // equals selectedOption.
                        moveToOption(previousOption, true)
                    }
                }
            }
        }
    }

    private fun setupTrackColor() {
        // The track background is the label drawable tinted with the default background color
        // through the compat wrapper.
        val color = ContextCompat.getColor(context, R.color.sdoh_default_background)
        val drawable = AppCompatResources.getDrawable(context, R.drawable.lcv_sdoh_rate_label)!!
        DrawableCompat.wrap(drawable).apply {
            DrawableCompat.setTint(this, color)
        }.let {
            setTrackerDrawable(it)
        }
    }

    /**
     * Rebuilds every label and dot for totalOptions; with 0 or less it leaves the old views in
     * place. initialized is not cleared, so the snap points captured at the first layout stay as
     * they were.
     */
    fun drawLabelsForOptions() {
        if (totalOptions>0) {
            // The labels container is emptied completely, but only the earlier dots are removed
            // from the track, leaving any other children of the track.
            findViewById<ConstraintLayout>(R.id.labelsContainer).removeAllViews()
            optionsIndicators.forEach { findViewById<ConstraintLayout>(R.id.sliderTrack).removeView(it[1]) }

            optionsIndicators = createIndicators(totalOptions)

            setupConstraints(optionsIndicators)

            // Dot positions depend on label positions, so this only posts work that runs after the
            // chain has been laid out.
            alignIndicatorsAndLabels(optionsIndicators)
        }
    }

    /**
     * Returns [label, dot] for one option; the label shows option + 1, so index 0 reads 1.
     */
    private fun createOptionIndicator(option: Int) : ArrayList<View> {

        val labelIndicator = TextViewWithTypeface(context, null,R.style.AppTheme_SDOHSliderLabelIndicator).apply {
            setTextColor(ContextCompat.getColor(context, R.color.light_purple0))
            text = (option+1).toString()
            setFontFace("manrope-extrabold.otf")
            id = labelsIDs[option]
        }

        val sliderIndicator = View(context, null, R.style.AppTheme_SDOHSliderIndicator).apply {
            id = indicatorsIDs[option]
            // Uses previousOption as it is at build time; dots built before setPrevousAnswer get
            // the previous-answer look only when setAsActive restyles them.
            background = getUnselectedDrawable(option, previousOption)
        }

        return arrayListOf(labelIndicator, sliderIndicator)
    }

    private fun createIndicators(totalOptions: Int) : ArrayList<ArrayList<View>> {
        // Fresh ids are generated for each build and must exist before createOptionIndicator runs.
        indicatorsIDs = (0 until totalOptions).map { View.generateViewId() }.let { ArrayList(it) }
        labelsIDs = (0 until totalOptions).map { View.generateViewId() }.let { ArrayList(it) }

        return (0 until totalOptions).map {
            var indicatorLabel = createOptionIndicator(it)

            // The label goes into the labels container and the dot into the track, so their x
            // values are in the coordinates of different parents.
            findViewById<ConstraintLayout>(R.id.labelsContainer).addView(indicatorLabel[0])
            findViewById<ConstraintLayout>(R.id.sliderTrack).addView(indicatorLabel[1])

            val indicator = indicatorLabel[1]
            val indicatorLayoutParams = indicator.layoutParams as LayoutParams
            // Each dot is a 6dp square; on a screen with 3x density that is 18 px.
            val indicatorPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
            indicatorLayoutParams.width = indicatorPx
            indicatorLayoutParams.height = indicatorPx
            indicator.layoutParams = indicatorLayoutParams

            indicatorLabel
           }.let { ArrayList(it) }
    }

    private fun setupConstraints(optionsIndicators: ArrayList<ArrayList<View>>) {
        val constraintsLabels = ConstraintSet()
        val constraintsIndicators = ConstraintSet()

        constraintsLabels.clone(findViewById<ConstraintLayout>(R.id.labelsContainer))
        constraintsIndicators.clone(findViewById<ConstraintLayout>(R.id.sliderTrack))

        optionsIndicators.forEachIndexed { i, indicator ->
            val label =  indicator[0]
            val circleIndicator = indicator[1]

            //Constraints Vertical
            constraintsLabels.connect(label.id, TOP,0,TOP)
            constraintsLabels.connect(label.id, BOTTOM,0,BOTTOM)

            // An id of 0 is PARENT_ID, so each dot is centered vertically and anchored to the
            // track's start, where its start margin sets its x.
            constraintsIndicators.connect(circleIndicator.id, TOP,0,TOP)
            constraintsIndicators.connect(circleIndicator.id, BOTTOM,0,BOTTOM)
            constraintsIndicators.connect(circleIndicator.id, START,0,START)


            //Constraints horizontal
            when (true) {
                (i==0) -> {
                    // Example with 3 options: label 0 is tied to the parent start and to label 1,
                    // label 1 to labels 0 and 2, and label 2 to label 1 and the parent end. This
                    // branch reads index i + 1, so building requires at least two options.
                    val nextLabel = optionsIndicators[i+1][0]
                    constraintsLabels.connect(label.id, START,0, START)
                    constraintsLabels.connect(label.id, END,nextLabel.id, START)

                }
                (i==totalOptions-1) -> {
                    val previousLabel = optionsIndicators[i-1][0]
                    constraintsLabels.connect(label.id, START,previousLabel.id, END)
                    constraintsLabels.connect(label.id, END,0, END)

                }
                else -> {
                    val nextLabel = optionsIndicators[i+1][0]
                    val previousLabel = optionsIndicators[i-1][0]
                    constraintsLabels.connect(label.id, START,previousLabel.id, END)
                    constraintsLabels.connect(label.id, END,nextLabel.id, START)
                }
            }

        }

        // CHAIN_SPREAD_INSIDE puts the first and last labels at the container edges and spaces the
        // rest evenly; for example, 5 labels leave four equal gaps.
        constraintsLabels.createHorizontalChain(
            PARENT_ID, LEFT,
            PARENT_ID, RIGHT,
            optionsIndicators.map { it[0].id }.toIntArray(),
            null, ConstraintSet.CHAIN_SPREAD_INSIDE)
        // Both sets were cloned from their containers, so applying them keeps each layout's
        // existing constraints and adds these.
        constraintsLabels.applyTo(findViewById<ConstraintLayout>(R.id.labelsContainer))

        constraintsIndicators.applyTo(findViewById<ConstraintLayout>(R.id.sliderTrack))
    }

    private fun alignIndicatorsAndLabels(optionsIndicators: ArrayList<ArrayList<View>>) {
        optionsIndicators.forEach { labelIndicator ->
            labelIndicator[1].post {
                // Example: a label at x 50 and 20 wide has center 60, so a dot 18 wide gets start
                // margin 60 - 9 = 51.
                val newCenter = labelIndicator[0].x + labelIndicator[0].width / 2
                val newXPos = (newCenter - labelIndicator[1].width / 2).toInt()
                val oldXPos = labelIndicator[1].x + labelIndicator[1].width / 2


                val layoutLabel = labelIndicator[1].layoutParams as LayoutParams
                // A dot already in place keeps its params, or each layout would start another.
                if (layoutLabel.marginStart == newXPos) return@post
                layoutLabel.marginStart = newXPos
                labelIndicator[1].layoutParams = layoutLabel
            }
        }
    }

    /**
     * Runs on every layout of this view, so the dots follow their labels after size changes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        alignIndicatorsAndLabels(optionsIndicators)
    }

    private fun handlerSliderButtonTouch(v : View, event : MotionEvent) : Boolean {
        // Keeps a scrolling parent from taking over the drag once the button is touched.
        parent.requestDisallowInterceptTouchEvent(true)

        // Both sizes are 44dp, so press and release set the same square size.
        val sizeSelected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()
        val sizeUnselected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val layoutLabel = v.layoutParams as LayoutParams
                layoutLabel.width = sizeUnselected
                layoutLabel.height = sizeUnselected
                v.layoutParams = layoutLabel
            }
            MotionEvent.ACTION_MOVE -> {
                this.moveSlider(event)
            }
            else -> {
                val layoutLabel = v.layoutParams as LayoutParams
                layoutLabel.width = sizeSelected
                layoutLabel.height = sizeSelected
                v.layoutParams = layoutLabel
                // Any other action, including up and cancel, snaps the button to the option last
                // found under it.
                if (selectedOption >= 0) this.moveToOption(selectedOption)
            }
        }

        // Consuming every event keeps the move and up events coming to this listener.
        return true
    }

    /**
     * Notifies and restyles only when the option changes, unless initSetup forces it, but
     * repositions the button in either case. option must be a valid index, and the centers must
     * already be captured.
     */
    private fun moveToOption(option: Int, initSetup: Boolean = false) {
        if (option!=selectedOption || initSetup) {
            selectedOption = option
            listener?.onOptionChanged(selectedOption, totalOptions)
            setAsActive(selectedOption)
        }


        val sliderLayoutParams = findViewById<ConstraintLayout>(R.id.sliderButton).layoutParams as LayoutParams

        val newCenter = indicatorsCenterPositions[option]

        // Example: center 112 with a 44 px button gives a left margin of 112 - 22 = 90.
        sliderLayoutParams.setMargins(
            (newCenter - findViewById<ConstraintLayout>(R.id.sliderButton).width / 2).toInt(),
            sliderLayoutParams.topMargin,
            sliderLayoutParams.marginEnd,
            sliderLayoutParams.bottomMargin
        )
    }

    fun selectOption(option : Int) {
        // Clamps only the upper end: with 5 options, 7 becomes 4. It stores the index without
        // notifying, restyling or moving the button.
        selectedOption = if (option>=this.totalOptions) this.totalOptions-1 else option
    }

    private fun setupSliderBtn() {
        // Centers the button on the labels container: a container at x 16 that is 300 wide, with a
        // 44 px button, gives 16 + 150 - 22 = 144.
        val xTouchAjustment = findViewById<ConstraintLayout>(R.id.labelsContainer).x + findViewById<ConstraintLayout>(R.id.labelsContainer).width/2 - findViewById<ConstraintLayout>(R.id.sliderButton).width/2
        val sliderLayoutParams = findViewById<ConstraintLayout>(R.id.sliderButton).layoutParams as LayoutParams
        sliderLayoutParams.setMargins(
            xTouchAjustment.toInt(),
            sliderLayoutParams.topMargin,
            sliderLayoutParams.rightMargin,
            sliderLayoutParams.bottomMargin
            )
        findViewById<ConstraintLayout>(R.id.sliderButton).layoutParams = sliderLayoutParams

    }

    private fun moveSlider(event: MotionEvent) {
        // Current margins of sliderBtn
        val sliderLayoutParams = findViewById<ConstraintLayout>(R.id.sliderButton).layoutParams as LayoutParams
        val topMargin = sliderLayoutParams.topMargin
        val bottomMargin = sliderLayoutParams.bottomMargin
        val endMargin = sliderLayoutParams.marginEnd
        val startMargin = sliderLayoutParams.marginStart

        // Touch x is relative to the button; when a second pointer is down, its x is subtracted
        // from the first pointer's x.
        val xAdustement = if (event.pointerCount>1) event.getX(1).toInt() else 0
        // Example: start margin 100, first pointer at 30 and one pointer gives a new start of 130;
        // with a 44 px button the center is 152.
        val newStart = startMargin + (event.getX(0).toInt() - xAdustement)

        //Calculated what in the screen was the new position of the center of the button
        val newCenter = (newStart + findViewById<ConstraintLayout>(R.id.sliderButton).width/2).toFloat()

        //Stops the movements of the button to the left or right side if out of bounds
        val newFinalPosition = when (true) {
            (newCenter >= indicatorsCenterPositions.last()) -> {
                (indicatorsCenterPositions.last() - findViewById<ConstraintLayout>(R.id.sliderButton).width / 2).toInt()
            }
            (newCenter <= indicatorsCenterPositions[0]) -> {
                (indicatorsCenterPositions[0] - findViewById<ConstraintLayout>(R.id.sliderButton).width / 2).toInt()
            }
            else -> {
                newStart
            }
        }
        // Only the start margin changes; the other margins are written back unchanged.
        sliderLayoutParams.setMargins(newFinalPosition, topMargin, endMargin, bottomMargin)
        findViewById<ConstraintLayout>(R.id.sliderButton).layoutParams = sliderLayoutParams

        // Reads the button's laid-out x, which the new params change only after the layout they
        // request has run.
        val optionUnderSlider = getOptionSelected(findViewById<ConstraintLayout>(R.id.sliderButton).x + findViewById<ConstraintLayout>(R.id.sliderButton).width / 2)
        // While dragging, the listener hears only real changes of option, not every move event.
        if (optionUnderSlider != selectedOption) {
            selectedOption = optionUnderSlider
            listener?.onOptionChanged(selectedOption, totalOptions)
            setAsActive(selectedOption)
        }
    }

    // Index of the last option whose center is not past the button center
    private fun getOptionSelected(buttonCenterXPosition:Float) : Int {
        // Example: centers 20, 80 and 140 with the button center at 100 give 1; a button center
        // left of 20 gives 0.
        var i = 0
        var selected = 0
        run ForEach@{
            for(optPosition in indicatorsCenterPositions) {
                if (optPosition> buttonCenterXPosition) break
                selected = i
                ++i
            }
        }
        return selected
    }

    /**
     * Resets every label and dot first, so only the chosen option looks selected afterwards.
     */
    private fun setAsActive(option: Int) {

        Log.d("SDOH", "option - $option")
        optionsIndicators.forEachIndexed { index, view ->
            val label = view[0] as TextView
            val circle = view[1]
            label.setTextColor(ContextCompat.getColor(context, R.color.light_purple0))
            label.textSize = 16f
            circle.background = getUnselectedDrawable(index, previousOption)
        }

        val selectedIndicatorLabel = optionsIndicators[option]
        val selectedIndicatorCircle = selectedIndicatorLabel[1]
        selectedIndicatorCircle.background = ContextCompat.getDrawable(context, R.drawable.sdoh_selected_indicator)

        val newColor = listener!!.getLabelColor(option, totalOptions)

        (selectedIndicatorLabel[0] as TextView).run {
            // The selected label takes the host's color at 24sp, against 16sp for the others.
            setTextColor(newColor)
            textSize = 24f
        }
        // A selection stops the pulse and returns the button to normal scale.
        slideButtonPulse(false)
    }

    /**
     * The previous-answer drawable marks only the dot whose index equals previousOption; with -1,
     * no dot matches.
     */
    private fun getUnselectedDrawable(currentOption: Int, previousOption: Int)  : Drawable {
        return if (previousOption!=currentOption) ContextCompat.getDrawable(context, R.drawable.sdoh_unselected_slider_indicator)!!
            else ContextCompat.getDrawable(context, R.drawable.sdoh_previous_indicator)!!
    }


    /**
     * Gives every dot the inactive drawable and every label the default style, then starts the
     * pulse.
     */
    private fun setAllAsInactive() {
        optionsIndicators.forEach {
            (it[0] as TextView).run {
                setTextColor(ContextCompat.getColor(context, R.color.light_purple0))
                textSize = 16f
            }
            it[1].background = ContextCompat.getDrawable(context, R.drawable.sdoh_inactive_slider_indicator)!!
        }
        slideButtonPulse(true)
    }

    private fun slideButtonPulse(on: Boolean) {
        // Each call builds a new animator that scales the button to 1.1 over 1000 ms and reverses
        // forever.
        val pvhX = PropertyValuesHolder.ofFloat ("scaleX", 1.1f)
        val pvhY = PropertyValuesHolder.ofFloat ("scaleY", 1.1f)
        val animationObjET = ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.sliderButton), pvhX, pvhY).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
        if (on) {
            // play adds this animator to the shared set before the set is started.
            sliderButtonAnimatorSet.play(animationObjET)
            sliderButtonAnimatorSet.start()
        } else {
            // Scale is reset by hand because cancelling leaves the button at its current animated
            // values.
            findViewById<ConstraintLayout>(R.id.sliderButton).scaleX = 1f
            findViewById<ConstraintLayout>(R.id.sliderButton).scaleY = 1f
            sliderButtonAnimatorSet.cancel()
        }
    }

    /**
     * Public so a host can replace the track background set by setupTrackColor.
     */
    fun setTrackerDrawable(drawable: Drawable) {
        findViewById<ConstraintLayout>(R.id.sliderTrack).background = drawable
    }

    companion object {
        /**
         * 0 means no options are drawn until a count is set and drawLabelsForOptions is called.
         */
        private const val DEFAULT_OPTIONS = 0
    }
}
