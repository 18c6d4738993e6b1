/*
 * A three-segment selector view that inflates a fixed layout, fills the three labels from XML
 * attributes and keeps track of which segment is highlighted. readXmlAttrs also wires a click
 * handler on each segment container. A click stores that segment's value in selected, restyles
 * through setButtons, then forwards to the optional listener given to the matching
 * setOn...ClickListener. setButtons first resets all three segments to the plain look through
 * deselectEveryButton, then gives at most one of them the selected frame, white text and bold
 * font.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.TriButtonValue

class TriButton : ConstraintLayout {
    var textLeft: String = ""
    var textMiddle: String = ""
    var textRight: String = ""
    /**
     * Values written into selected when the matching segment is clicked. With these defaults a
     * left click stores LEFT, so setButtons highlights the left segment. If valueLeft were set to
     * RIGHT, a left click would highlight the right segment instead.
     */
    var valueLeft: TriButtonValue = TriButtonValue.LEFT
    var valueMiddle: TriButtonValue = TriButtonValue.MIDDLE
    var valueRight: TriButtonValue = TriButtonValue.RIGHT
    /**
     * NONE matches no styled branch in setButtons, so all three segments keep the plain look.
     */
    var selected: TriButtonValue = TriButtonValue.NONE
    /**
     * Optional callbacks that run only after the selection and styling have changed. They receive
     * the clicked container view.
     */
    private var leftClickListener: OnClickListener? = null
    private var middleClickListener: OnClickListener? = null
    private var rightClickListener: OnClickListener? = null
    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_tri_button, this)
        if (attrs != null) {
            readXmlAttrs(attrs!!)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_tri_button, this)
        if (this.attrs != null) {
            readXmlAttrs(this.attrs!!)
        }
        // The attributes are stored and read only after inflate, because readXmlAttrs looks up the
        // inflated child views by id.
        this.attrs = attrs
        readXmlAttrs(this.attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(context, R.layout.component_tri_button, this)
        if (this.attrs != null) {
            readXmlAttrs(this.attrs!!)
        }
        this.attrs = attrs
        readXmlAttrs(this.attrs!!)
    }

    /**
     * Copies non-empty label texts from the styled attributes and applies the initial selection.
     * It writes the texts into the label views and installs the three click handlers. Because it
     * calls findViewById, the layout must already be inflated.
     */
    private fun readXmlAttrs(it: AttributeSet) {
        val a: TypedArray =
            context.theme.obtainStyledAttributes(it, R.styleable.TriButton, 0, 0)
        // Indices within R.styleable.TriButton: 0 selected, 1 left text, 2 middle text, 3 right text
        if (a.getString(1).orEmpty().isNotEmpty()) {
            // A missing or empty attribute keeps the current text, so a label with no attribute
            // stays "".
            textLeft = a.getString(1)!!
        }
        if (a.getString(2).orEmpty().isNotEmpty()) {
            textMiddle = a.getString(2)!!
        }
        if (a.getString(3).orEmpty().isNotEmpty()) {
            textRight = a.getString(3)!!
        }
        // The integer is matched against the enum ordinals, and NONE's ordinal is the default when
        // the attribute is absent. For example, a value equal to MIDDLE's ordinal selects MIDDLE.
        // A value that equals none of the four ordinals leaves the selection unchanged.
        val selectedInt = a.getInt(0, TriButtonValue.NONE.ordinal)
        when (selectedInt) {
            TriButtonValue.NONE.ordinal -> selectButton(TriButtonValue.NONE)
            TriButtonValue.LEFT.ordinal -> selectButton(TriButtonValue.LEFT)
            TriButtonValue.MIDDLE.ordinal -> selectButton(TriButtonValue.MIDDLE)
            TriButtonValue.RIGHT.ordinal -> selectButton(TriButtonValue.RIGHT)
        }
        val tvLeft: TextView = findViewById(R.id.tvLeft)
        tvLeft.text = textLeft
        val tvMiddle: TextView = findViewById(R.id.tvMiddle)
        tvMiddle.text = textMiddle
        val tvRight: TextView = findViewById(R.id.tvRight)
        tvRight.text = textRight
        val clLeft: ConstraintLayout = findViewById(R.id.clLeft)
        val clMiddle: ConstraintLayout = findViewById(R.id.clMiddle)
        val clRight: ConstraintLayout = findViewById(R.id.clRight)
        // setOnClickListener replaces any earlier handler on the container. The order inside the
        // handler means a forwarded listener already sees the new selected value and styling.
        clLeft.setOnClickListener { view ->
            selected = valueLeft
            setButtons()
            leftClickListener?.onClick(view)
        }
        clMiddle.setOnClickListener { view ->
            selected = valueMiddle
            setButtons()
            middleClickListener?.onClick(view)
        }
        clRight.setOnClickListener { view ->
            selected = valueRight
            setButtons()
            rightClickListener?.onClick(view)
        }
        // The TypedArray is released only after every read from it, and it must not be used
        // afterwards.
        a.recycle()
    }

    fun setOnLeftClickListener(listener: OnClickListener) {
        leftClickListener = listener
    }

    fun setOnMiddleClickListener(listener: OnClickListener) {
        middleClickListener = listener
    }

    fun setOnRightClickListener(listener: OnClickListener) {
        rightClickListener = listener
    }

    /**
     * Restyles from the current selected value. The reset comes first so that a previously
     * highlighted segment loses its selected look before the new one is applied.
     */
    private fun setButtons() {
        deselectEveryButton()
        when (selected) {
            TriButtonValue.LEFT -> {
                val tvLeft: TextView = findViewById(R.id.tvLeft)
                setSelectedStyleForButton(tvLeft)
                val clLeft: ConstraintLayout = findViewById(R.id.clLeft)
                clLeft.background =
                    ContextCompat.getDrawable(context, R.drawable.tri_button_frame_left_selected)
            }
            TriButtonValue.MIDDLE -> {
                val tvMiddle: TextView = findViewById(R.id.tvMiddle)
                setSelectedStyleForButton(tvMiddle)
                val clMiddle: ConstraintLayout = findViewById(R.id.clMiddle)
                clMiddle.background =
                    ContextCompat.getDrawable(context, R.drawable.tri_button_frame_middle_selected)
            }
            TriButtonValue.RIGHT -> {
                val tvRight: TextView = findViewById(R.id.tvRight)
                setSelectedStyleForButton(tvRight)
                val clRight: ConstraintLayout = findViewById(R.id.clRight)
                clRight.background =
                    ContextCompat.getDrawable(context, R.drawable.tri_button_frame_right_selected)
            }
            else -> {
            }
        }
    }

    /**
     * Gives all three segments the unselected frame drawable, the accentPrimary text colour and
     * the regular font. The font is loaded from the asset file on every call.
     */
    private fun deselectEveryButton() {
        val fontRegular: Typeface =
            Typeface.createFromAsset(context.assets, "fonts/nunito_regular.ttf")
        val clLeft: ConstraintLayout = findViewById(R.id.clLeft)
        clLeft.background = ContextCompat.getDrawable(context, R.drawable.tri_button_frame_left)
        val clMiddle: ConstraintLayout = findViewById(R.id.clMiddle)
        clMiddle.background = ContextCompat.getDrawable(context, R.drawable.tri_button_frame_middle)
        val clRight: ConstraintLayout = findViewById(R.id.clRight)
        clRight.background = ContextCompat.getDrawable(context, R.drawable.tri_button_frame_right)

        val tvLeft: TextView = findViewById(R.id.tvLeft)
        tvLeft.setTextColor(
            ResourcesCompat.getColor(resources, R.color.accentPrimary, context.theme)
        )
        val tvMiddle: TextView = findViewById(R.id.tvMiddle)
        tvMiddle.setTextColor(
            ResourcesCompat.getColor(resources, R.color.accentPrimary, context.theme)
        )
        val tvRight: TextView = findViewById(R.id.tvRight)
        tvRight.setTextColor(
            ResourcesCompat.getColor(resources, R.color.accentPrimary, context.theme)
        )

        val tvLeftSelected: TextView = findViewById(R.id.tvLeft)
        tvLeftSelected.typeface = fontRegular
        val tvMiddleSelected: TextView = findViewById(R.id.tvMiddle)
        tvMiddleSelected.typeface = fontRegular
        val tvRightSelected: TextView = findViewById(R.id.tvRight)
        tvRightSelected.typeface = fontRegular
    }

    /**
     * Applies only the text part of the selected look, as bold font and white colour. The caller
     * sets the matching selected frame drawable.
     */
    private fun setSelectedStyleForButton(button: TextView) {
        val fontBold: Typeface = Typeface.createFromAsset(context.assets, "fonts/nunito_bold.ttf")
        button.typeface = fontBold
        button.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.white,
                context.theme
            )
        )
    }

    /**
     * Changes the highlight from code. Unlike a click, it never calls the segment listeners.
     */
    fun selectButton(button: TriButtonValue) {
        selected = button
        setButtons()
    }
}
