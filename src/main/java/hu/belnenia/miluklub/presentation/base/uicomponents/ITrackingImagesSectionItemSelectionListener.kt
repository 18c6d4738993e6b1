/*
 * Callback reporting an item's new selection state and whether a selected item exists.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

interface ITrackingImagesSectionItemSelectionListener {
    fun onCircleItemSelectionChanged(isSelected: Boolean, hasSelectedItem: Boolean)
}
