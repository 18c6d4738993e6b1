/*
 * Inflates a header bar layout that has a title and a left and a right slot, where each slot shows
 * either an icon or a text, set from XML attributes or at runtime. Attribute values pass through
 * readXmlAttrs into setupHeader, which calls showIcon or showText for each side; those methods
 * switch visibility and attach click handlers. The handlers read the shared headerButtonListener
 * and buttonsToListen fields only when a click happens, so the listener can be registered before
 * or after the slots are set up.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType

class HeaderView : ConstraintLayout {

    /**
     * Only the two- and three-argument constructors assign this, and nothing reads it after
     * construction.
     */
    private var attrs: AttributeSet? = null


    constructor(context: Context) : super(context) {
        // Inflation has to come before readXmlAttrs, because setupHeader finds the inflated child
        // views by id.
        inflate(getContext(), R.layout.component_header, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(getContext(), R.layout.component_header, this)
        this.attrs = attrs
        this.attrs?.let {
            readXmlAttrs(it)
        }
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.component_header, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }
        // This and the three-argument constructor store and apply the XML attributes. In the
        // one-argument constructor this.attrs is still null when checked, so readXmlAttrs does not
        // run there.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        val array =
            context.theme.obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0)
        // The indexes are passed by position into setupHeader's title, left icon, right icon, left
        // text and right text parameters, so this mapping depends on where each attribute sits in
        // R.styleable.HeaderView.
        setupHeader(
            array.getString(4),
            array.getDrawable(0),
            array.getDrawable(2),
            array.getString(1),
            array.getString(3)
        )
        // Recycled only after every value has been read, since the TypedArray must not be read
        // after recycle.
        array.recycle()
    }

    /**
     * Only the images are hidden; text views and click handlers set earlier stay as they are.
     */
    fun hideIcons() {
        findViewById<ImageView>(R.id.ivHeaderIconLeft).visibility = View.GONE
        findViewById<ImageView>(R.id.ivHeaderIconRight).visibility = View.GONE
    }

    /**
     * Hides the text on the same side, shows the icon, and makes the whole icon container
     * clickable.
     */
    fun showIcon(button: HeaderButtonType) {
        if (button == HeaderButtonType.LEFT) {
            findViewById<TextView>(R.id.tvHeaderTextLeft).visibility = View.GONE
            findViewById<ImageView>(R.id.ivHeaderIconLeft).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHeaderIconLeft).setOnClickListener {
                // The click is forwarded only when a listener exists and this side was passed to
                // setOnHeaderButtonClickedListener.
                if (headerButtonListener != null && buttonsToListen?.contains(button) == true) {
                    headerButtonListener?.onClick(button)
                }
            }
        } else {
            // Any value other than LEFT is handled as the right slot.
            findViewById<TextView>(R.id.tvHeaderTextRight).visibility = View.GONE
            findViewById<ImageView>(R.id.ivHeaderIconRight).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llHeaderIconRight).setOnClickListener {
                if (headerButtonListener != null && buttonsToListen?.contains(HeaderButtonType.RIGHT) == true) {
                    headerButtonListener?.onClick(HeaderButtonType.RIGHT)
                }
            }
        }
    }

    /**
     * Mirrors showIcon, but the click handler sits on the text view itself rather than on the icon
     * container.
     */
    private fun showText(button: HeaderButtonType) {
        if (button == HeaderButtonType.LEFT) {
            findViewById<ImageView>(R.id.ivHeaderIconLeft).visibility = View.GONE
            findViewById<TextView>(R.id.tvHeaderTextLeft).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHeaderTextLeft).setOnClickListener {
                if (headerButtonListener != null && buttonsToListen?.contains(button) == true) {
                    headerButtonListener?.onClick(button)
                }
            }
        } else {
            findViewById<ImageView>(R.id.ivHeaderIconRight).visibility = View.GONE
            findViewById<TextView>(R.id.tvHeaderTextRight).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHeaderTextRight).setOnClickListener {
                if (headerButtonListener != null && buttonsToListen?.contains(button) == true) {
                    headerButtonListener?.onClick(button)
                }
            }
        }
    }

    /**
     * Stays null until a listener is registered, so every click is ignored before then; an empty
     * vararg also forwards nothing.
     */
    private var buttonsToListen: Array<out HeaderButtonType>? = null
    private var headerButtonListener: HeaderButtonClickedListener? = null


    interface HeaderButtonClickedListener {
        fun onClick(button: HeaderButtonType)

    }

    /**
     * Replaces any earlier listener and button set; handlers already attached pick up the new
     * values on their next click.
     */
    fun setOnHeaderButtonClickedListener(
        listener: HeaderButtonClickedListener,
        vararg buttonsToListen: HeaderButtonType
    ) {
        this.buttonsToListen = buttonsToListen
        headerButtonListener = listener
    }

    /**
     * Sides are applied icon first, then text, so the text wins when both are set: with leftIcon
     * and leftText, showIcon makes the icon visible, then showText sets it back to GONE and shows
     * the text.
     */
    private fun setupHeader(
        title: String?,
        leftIcon: Drawable?,
        rightIcon: Drawable?,
        leftText: String?,
        rightText: String?
    ) {
        title?.let {
            findViewById<TextView>(R.id.tvHeaderTitle).text = it
        }
        leftIcon?.let {
            findViewById<ImageView>(R.id.ivHeaderIconLeft).setImageDrawable(it)
            showIcon(HeaderButtonType.LEFT)
        }
        rightIcon?.let {
            findViewById<ImageView>(R.id.ivHeaderIconRight).setImageDrawable(it)
            showIcon(HeaderButtonType.RIGHT)
        }
        leftText?.let {
            findViewById<TextView>(R.id.tvHeaderTextLeft).text = it
            showText(HeaderButtonType.LEFT)
        }
        rightText?.let {
            findViewById<TextView>(R.id.tvHeaderTextRight).text = it
            showText(HeaderButtonType.RIGHT)
        }
    }

    fun setTitle(value: String) {
        findViewById<TextView>(R.id.tvHeaderTitle).text = value
    }

    /**
     * Only the image is hidden; the text view and any click handler on the container are left
     * unchanged.
     */
    fun hideIcon(type: HeaderButtonType) {
        if (type == HeaderButtonType.LEFT)
            findViewById<ImageView>(R.id.ivHeaderIconLeft).visibility = View.GONE
        else if (type == HeaderButtonType.RIGHT)
            findViewById<ImageView>(R.id.ivHeaderIconRight).visibility = View.GONE
    }

    fun setRightTextEnabledState(isEnabled: Boolean) {
        setHeaderTextEnabledState(findViewById(R.id.tvHeaderTextRight), isEnabled)
    }

    /**
     * Also switches the left slot to text mode and attaches its click handler; a null value shows
     * an empty text view.
     */
    fun setLeftText(leftText: String?) {
        findViewById<TextView>(R.id.tvHeaderTextLeft).text = leftText
        showText(HeaderButtonType.LEFT)
    }

    fun setRightText(rightText: String?) {
        findViewById<TextView>(R.id.tvHeaderTextRight).text = rightText
        showText(HeaderButtonType.RIGHT)
    }

    fun setLeftTextEnabledState(isEnabled: Boolean) {
        setHeaderTextEnabledState(findViewById(R.id.tvHeaderTextLeft), isEnabled)
    }

    /**
     * A disabled view does not deliver clicks, so this also blocks the header callback for that
     * side, and the color change shows that state.
     */
    private fun setHeaderTextEnabledState(headerText: TextView, isEnabled: Boolean) {
        headerText.isEnabled = isEnabled
        if (isEnabled) {
            headerText.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.accentPrimary,
                    context.theme
                )
            )
        } else {
            headerText.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.secondary_inactive,
                    context.theme
                )
            )
        }
    }

    /**
     * INVISIBLE keeps the separator's space in the layout, unlike GONE.
     */
    fun hideSeparator() {
        findViewById<View>(R.id.vSeparator).visibility = View.INVISIBLE
    }
}
