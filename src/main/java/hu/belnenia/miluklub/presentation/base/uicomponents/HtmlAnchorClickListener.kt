/*
 * Callback invoked with a name when a hyperlink is clicked.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

interface HtmlAnchorClickListener {
    fun onHyperLinkClicked(name: String)
}
