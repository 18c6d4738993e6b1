/*
 * Wraps a checkbox (accb) from an inflated layout, exposing its checked state and forwarding click
 * listeners to it. XML construction sets the checkbox text from the CheckboxWithLink styleable.
 * addClickableSpan rewrites the anchors of an HTML string on a given TextView into colored,
 * underlined spans whose taps pass the URL to a HtmlAnchorClickListener.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_checkbox_with_link.view.*

class CheckboxWithLink : ConstraintLayout {

    private var attrs: AttributeSet? = null
    private var referenceClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_checkbox_with_link, this)
        // attrs is still null here, since only the two-argument constructor assigns it, so no
        // label is read.
        attrs?.let { readXmlAttrs(it) }
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_checkbox_with_link, this)
        attrs.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_checkbox_with_link, this)
        attrs.let { readXmlAttrs(it) }
        this.attrs = attrs
    }


    // Uses the string at index 0 as checkbox text; when the attribute is absent it is null and the
    // layout's text stays.
    private fun readXmlAttrs(attrs: AttributeSet) {
        val a =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CheckboxWithLink,
                0, 0
            )

        val label: String? = a.getString(0)

        label?.let {
            accb.text = it
        }

        a.recycle()
    }

    fun setOnReferenceClickListener(listener: OnClickListener) {
        this.referenceClickListener = listener
    }

    // The checkbox consumes its own taps, so the listener is set on it too.
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        accb.setOnClickListener(l)
    }

    // The getter and the function below would both compile to isCheckboxTicked(), so the getter
    // gets another JVM name.
    val isCheckboxTicked: Boolean @JvmName("isCheckboxTickedValue") get() = isCheckboxTicked()

    fun isCheckboxTicked(): Boolean {
        return accb.isChecked
    }

    fun setChecked(value: Boolean) {
        accb.isChecked = value
    }

    // Does nothing for a null view. The text is only assigned inside the loop, so HTML without
    // anchors leaves the view unchanged.
    fun addClickableSpan(
        linkableTextView: TextView?,
        htmlString: String,
        listener: HtmlAnchorClickListener
    ) {
        linkableTextView?.let { textView ->
            val spanned = HtmlCompat.fromHtml(htmlString, 0)
            val spannableString = SpannableStringBuilder(spanned)
            val spans =
                spannableString.getSpans(0, spanned.length, URLSpan::class.java)
            for (span in spans) {
                val start = spannableString.getSpanStart(span)
                val end = spannableString.getSpanEnd(span)

                val linkTextColor: Int =
                    ContextCompat.getColor(
                        context,
                        R.color.link
                    )

                spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(view: View) {
                            // Drops input events already posted for this view, such as a pending
                            // click or long press.
                            linkableTextView.cancelPendingInputEvents()
                            removeRippleEffectFromCheckBox(linkableTextView)
                            // The closure keeps the URLSpan, so its URL is still readable after
                            // removeSpan.
                            val url: String = span.url
                            listener.onHyperLinkClicked(url)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = linkTextColor
                            ds.isUnderlineText = true
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannableString.setSpan(
                    ForegroundColorSpan(linkTextColor),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Otherwise URLSpan's own onClick, which opens the URL through an intent, could
                // handle the tap.
                spannableString.removeSpan(span)

                textView.text = spannableString
                textView.linksClickable = true
                // ClickableSpan taps are only delivered through a movement method such as this
                // one.
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    // Swaps a ripple background for its layer with id 0, or null if no layer has that id; other
    // backgrounds are kept.
    fun removeRippleEffectFromCheckBox(textView: TextView) {
        if (textView.background is RippleDrawable) {
            textView.background = (textView.background as RippleDrawable).findDrawableByLayerId(0)
        }
    }
}
