/*
 * Shows text taken from XML attributes and turns one range of it into an underlined link. Taps on
 * the link go to a listener set through setOnReferenceClickListener. Attributes are read only by
 * the constructors that receive an AttributeSet, so the one-argument constructor reads none.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R

class TextViewWithLink : ConstraintLayout {

    private var attrs: AttributeSet? = null
    private var referenceClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.component_textview_with_link, this)

        this.attrs?.let {
            readXmlAttrs(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        inflate(getContext(), R.layout.component_textview_with_link, this)

        this.attrs = attrs
        this.attrs?.let {
            this.readXmlAttrs(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.component_textview_with_link, this)

        this.attrs?.let {
            this.readXmlAttrs(it)
        }
        this.attrs = attrs
        // This path and the three-argument one read the XML attributes, so text, alignment and link
        // come only from layout inflation with attrs.
        readXmlAttrs(attrs)
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        // Passing 0 for both defaults means no default style attribute or style resource is
        // applied.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable
            .TextViewWithLink, 0, 0)

        // styleable indices: 0 text alignment, 2 text, 3 link end, 4 link start
        typedArray.getString(2)?.let {
            findViewById<TextView>(R.id.tvTextViewWithLink).text = it
        }

        // A value of -1 marks the attribute as unset, here and for both link indices below.
        val textAlignment = typedArray.getInt(0, -1)
        if (textAlignment != -1) {
            findViewById<TextView>(R.id.tvTextViewWithLink).textAlignment = textAlignment
        }

        val linkStartIndex = typedArray.getInt(4, -1)
        val linkEndIndex = typedArray.getInt(3, -1)
        // The link needs both indices and a range that is not reversed. The end is clamped to the
        // text length below but the start is not, so the start must lie within the text.
        if (linkStartIndex != -1 && linkEndIndex != -1 && linkEndIndex >= linkStartIndex) {
            val clickable = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    referenceClickListener?.onClick(widget)
                }

                // Keeps the default link drawing and turns the underline on.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = true
                }
            }

            // The text is read after it may have been set above, so the range applies to the text
            // from XML.
            var text = findViewById<TextView>(R.id.tvTextViewWithLink).text
            val endIndex = if (linkEndIndex > text.length) text.length else linkEndIndex
            val substring = text.subSequence(linkStartIndex, endIndex).toString()
            val spannableString = SpannableString(substring)
            spannableString.setSpan(clickable, 0, spannableString.length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE)
            // Rebuilds the text with a ^1 placeholder where the link was, and expandTemplate swaps
            // in the spanned copy so the span survives. For example, "Read the terms here" with
            // start 9 and end 14 becomes "Read the ^1 here" and then shows "terms" as the link.
            text = text.subSequence(0, linkStartIndex).toString() + "^1" + text
                .subSequence(linkStartIndex + spannableString.length, text.length).toString()
            findViewById<TextView>(R.id.tvTextViewWithLink)
                .text = TextUtils.expandTemplate(text, spannableString)
            val textView = findViewById<TextView>(R.id.tvTextViewWithLink)
            // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

        // Every read happens before recycle, which hands the TypedArray back for reuse.
        typedArray.recycle()
    }

    /**
     * The span reads this field when it is tapped, so the listener may be set after inflation.
     */
    fun setOnReferenceClickListener(listener: OnClickListener) {
        this.referenceClickListener = listener
    }
}
