/*
 * Shows a section with an optional title, subtitle and formatted content, plus an action button.
 * Every constructor inflates the layout and makes links in tvContent tappable in the link colour.
 * setData hides each text view whose value is null or empty, and passes non-empty content through
 * the injected IFormatter before showing it.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.util.IFormatter
import kotlinx.android.synthetic.main.component_tracking_section.view.*
import org.koin.core.KoinComponent
import org.koin.core.inject

class TrackingSection : ConstraintLayout, KoinComponent {

    private var attrs: AttributeSet? = null
    /**
     * Koin resolves this lazily, on the first setData call with non-empty content.
     */
    private val formatter: IFormatter by inject()

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_tracking_section, this)
        // Without LinkMovementMethod, links in the content would be displayed but would not
        // respond to taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.setLinkTextColor(ContextCompat.getColor(context, R.color.link))
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_tracking_section, this)
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.setLinkTextColor(ContextCompat.getColor(context, R.color.link))
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        View.inflate(context, R.layout.component_tracking_section, this)
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.setLinkTextColor(ContextCompat.getColor(context, R.color.link))
        // Only this constructor stores attrs; the other two leave it null.
        this.attrs = attrs
    }

    fun setOnButtonClickListener(l: OnClickListener?) {
        pbAction.setOnClickListener(l)
    }

    /**
     * Each text part is handled on its own, so a reused section shows no stale text. The button
     * label is set on every call.
     */
    fun setData(title: String?, subtitle: String?, content: String?, buttonLabel: String) {

        if (title.isNullOrEmpty()) {
            tvTitle.isVisible = false
        } else {
            tvTitle.isVisible = true
            tvTitle.text = title
        }

        if (subtitle.isNullOrEmpty()) {
            tvSubtitle.isVisible = false
        } else {
            tvSubtitle.isVisible = true
            tvSubtitle.text = subtitle
        }

        if (content.isNullOrEmpty()) {
            tvContent.isVisible = false
        } else {
            val str = formatter.setHtmlText(content)
            tvContent.text = str
            tvContent.isVisible = true
        }

        pbAction.setText(buttonLabel)
    }
}
