/*
 * Two-segment toggle built on a ConstraintLayout that inflates component_switch_button, whose
 * buttonLeft and buttonRight TextViews act as the segments. readXmlAttrs reads the XML attributes
 * to set both labels and a shared height, and installs the click handlers on both segments. A
 * click or setSelectedButton stores a SwitchButtonValue in selected, and setButtons then repaints
 * both segments' backgrounds and text colours from it. After a click, the handler forwards to any
 * listener registered through setOnLeftClickListener or setOnRightClickListener; listeners are
 * read at click time, so they can be registered after construction.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.SwitchButtonValue

class SwitchButton : ConstraintLayout {

    /**
     * Optional extra callbacks that run after the segment's own click handling; while null, a
     * click only changes the selection and repaints.
     */
    private var leftClickListener: View.OnClickListener? = null
    private var rightClickListener: View.OnClickListener? = null
    var textLeft = ""
    var textRight = ""
    /**
     * Values written to selected when the left or right segment is tapped; setButtons paints by
     * this value, not by which segment was tapped, so setting valueLeft to RIGHT would make a tap
     * on the left segment highlight the right one.
     */
    var valueLeft = SwitchButtonValue.LEFT
    var valueRight = SwitchButtonValue.RIGHT
    /**
     * Starts as NONE, but no constructor calls setButtons, so the segments keep the inflated
     * layout's look until the first click or setSelectedButton call.
     */
    var selected = SwitchButtonValue.NONE
    /**
     * The property's own JVM getter is already getSelected(), so this function is renamed
     * getSelectedFn for Java callers to avoid a signature clash; from Kotlin both return selected.
     */
    @JvmName("getSelectedFn") fun getSelected() = selected

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.component_switch_button, this)
        attrs?.let { readXmlAttrs(it) }
    }

    /**
     * This constructor stores the AttributeSet and calls readXmlAttrs only after inflate, because
     * that method looks up buttonLeft and buttonRight, which exist only once the layout is
     * inflated.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(getContext(), R.layout.component_switch_button, this)
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    private var attrs: AttributeSet? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.component_switch_button, this)
        this.attrs?.let { readXmlAttrs(it) }
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        // Default style attribute and default style resource are both 0, so values come only from
        // the XML attributes and the theme; the typed array is recycled at the end of this method.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SwitchButton, 0, 0)

        // Styleable indices: 0 = size, 1 = left text, 2 = right text
        typedArray.getString(1)?.let {
            // A missing or empty label leaves textLeft as it was; the same rule applies to
            // textRight below.
            if (it.isEmpty()) return@let
            textLeft = typedArray.getString(1)!!
        }

        typedArray.getString(2)?.let {
            if (it.isEmpty()) return@let
            textRight = typedArray.getString(2)!!
        }

        val leftParams = findViewById<TextView>(R.id.buttonLeft).layoutParams
        val rightParams = findViewById<TextView>(R.id.buttonRight).layoutParams

        // A size value of 0, which is also the default when the attribute is absent, selects the
        // small height; any other value, such as 1, selects the large one.
        val height = when (typedArray.getInt(0, 0)) {
            0 -> resources.getDimension(R.dimen.switch_button_height_small)
            else -> resources.getDimension(R.dimen.switch_button_height_large)
        }

        // getDimension returns a float in pixels and toInt truncates it, so 47.9 becomes 47; both
        // segments always get the same height.
        leftParams.height = height.toInt()
        rightParams.height = height.toInt()

        // Reassigning layoutParams makes the view request a new layout, so the changed height
        // takes effect.
        findViewById<TextView>(R.id.buttonLeft).layoutParams = leftParams
        findViewById<TextView>(R.id.buttonRight).layoutParams = rightParams

        findViewById<TextView>(R.id.buttonLeft).text = textLeft
        findViewById<TextView>(R.id.buttonRight).text = textRight

        // Order matters: selected is updated and both segments repainted before the external
        // listener runs, so a listener that reads getSelected sees the new value.
        findViewById<TextView>(R.id.buttonLeft).setOnClickListener {
            selected = valueLeft
            setButtons()
            leftClickListener?.onClick(it)
        }

        findViewById<TextView>(R.id.buttonRight).setOnClickListener {
            selected = valueRight
            setButtons()
            rightClickListener?.onClick(it)
        }

        typedArray.recycle()
    }

    fun setOnLeftClickListener(listener: OnClickListener) {
        leftClickListener = listener
    }

    fun setOnRightClickListener(listener: OnClickListener) {
        rightClickListener = listener
    }

    /**
     * Only the selected segment gets its selected drawable, with accentPrimary text on the left or
     * white text on the right; NONE paints both segments as deselected.
     */
    private fun setButtons() {
        when (selected) {
            SwitchButtonValue.NONE -> {
                findViewById<TextView>(R.id.buttonLeft).setBackgroundResource(R.drawable.switch_button_red_deselected)
                findViewById<TextView>(R.id.buttonLeft).setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.switch_button_red_deselected_text,
                        context.theme
                    )
                )
                findViewById<TextView>(R.id.buttonRight).setBackgroundResource(R.drawable.switch_button_blue_deselected)
                findViewById<TextView>(R.id.buttonRight).setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.switch_button_green_deselected_text,
                        context.theme
                    )
                )
            }
            SwitchButtonValue.LEFT -> {
                findViewById<TextView>(R.id.buttonLeft).setBackgroundResource(R.drawable.switch_button_red_selected)
                findViewById<TextView>(R.id.buttonLeft).setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.accentPrimary,
                        context.theme
                    )
                )
                findViewById<TextView>(R.id.buttonRight).setBackgroundResource(R.drawable.switch_button_blue_deselected)
                findViewById<TextView>(R.id.buttonRight).setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.switch_button_green_deselected_text,
                        context.theme
                    )
                )
            }
            SwitchButtonValue.RIGHT -> {
                findViewById<TextView>(R.id.buttonLeft).setBackgroundResource(R.drawable.switch_button_red_deselected)
                findViewById<TextView>(R.id.buttonLeft).setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.switch_button_red_deselected_text,
                        context.theme
                    )
                )
                findViewById<TextView>(R.id.buttonRight).setBackgroundResource(R.drawable.switch_button_blue_selected)
                findViewById<TextView>(R.id.buttonRight).setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.white,
                        context.theme
                    )
                )
            }
        }
    }


    /**
     * Programmatic selection repaints the segments as a click would but calls neither the left nor
     * the right listener.
     */
    fun setSelectedButton(button: SwitchButtonValue) {
        selected = button
        setButtons()
    }
}
