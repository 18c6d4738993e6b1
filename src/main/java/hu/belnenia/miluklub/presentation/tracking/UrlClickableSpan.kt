package hu.belnenia.miluklub.presentation.tracking

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

/**
 * Clickable span that passes the url of the wrapped span to the callback
 */
class UrlClickableSpan (private val onClicked: ((String) -> Unit)?, private val span: URLSpan): ClickableSpan() {

    /**
     * A null callback makes clicks do nothing. The url is read from the wrapped span at click
     * time, not when this span is built.
     */
    override fun onClick(widget: View) {
        onClicked?.invoke(span.url)
    }
}
