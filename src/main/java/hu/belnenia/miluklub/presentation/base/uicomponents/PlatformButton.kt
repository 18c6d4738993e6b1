/*
 * Compound view that inflates a layout holding one image button and dresses that button with the
 * icon and background of a sign-in platform chosen in XML. Every constructor inflates the layout
 * before any attribute reading, because readXmlAttrs looks up the inner button by id and needs it
 * to exist. Click listeners are passed on to the inner button so taps on it reach the caller.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.PlatformType

class PlatformButton : ConstraintLayout {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_platform_button, this)
        attrs?.let {
            readXmlAttrs(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_platform_button, this)
        this.attrs = attrs
        this.attrs?.let {
            readXmlAttrs(it)
        }
    }

    private var attrs: AttributeSet? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_platform_button, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }

        // Keep the XML attributes on the view, then apply them to the inner button.
        this.attrs = attrs

        readXmlAttrs(attrs)
    }


    /**
     * The listener goes on both the container and the inner image button, because the inner button
     * handles its own touches and would otherwise consume taps without reaching the listener.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)

        findViewById<AppCompatImageButton>(R.id.acib).setOnClickListener(listener)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        val xmlAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.PlatformButton, 0, 0)

        // Index 0 is the platform attribute. The default of -1 matches no PlatformType ordinal, so
        // an unset attribute leaves the layout's own image and background. Each XML value must
        // equal the ordinal of the matching PlatformType constant for its branch to be taken.
        val platformType = xmlAttrs.getInt(0, -1)

        if (platformType == PlatformType.FACEBOOK.ordinal) {
            // The !! makes a missing icon drawable throw here instead of leaving the button
            // without an image.
            findViewById<AppCompatImageButton>(R.id.acib).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_platform_facebook, context.theme)!!)
            findViewById<AppCompatImageButton>(R.id.acib).setBackground(ResourcesCompat.getDrawable(resources, R.drawable.background_platform_button_facebook, context.theme))
        } else if (platformType == PlatformType.APPLE.ordinal) {
            findViewById<AppCompatImageButton>(R.id.acib).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_platform_apple, context.theme)!!)
            findViewById<AppCompatImageButton>(R.id.acib).setBackground(ResourcesCompat.getDrawable(resources, R.drawable.background_platform_button_apple, context.theme))
        } else if (platformType == PlatformType.GOOGLE.ordinal) {
            findViewById<AppCompatImageButton>(R.id.acib).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_platform_google, context.theme)!!)
            findViewById<AppCompatImageButton>(R.id.acib).setBackground(ResourcesCompat.getDrawable(resources, R.drawable.background_platform_button_google, context.theme))
        }

        // Return the TypedArray to the framework; it must not be read after this.
        xmlAttrs.recycle()
    }
}
