/*
 * Callback for reacting to a horizontal menu item chosen by its string id.
 */
package hu.belnenia.miluklub.util

interface IHorizontalMenuItem {
    fun onHorizontalMenuItemSelected(id: String)
}
