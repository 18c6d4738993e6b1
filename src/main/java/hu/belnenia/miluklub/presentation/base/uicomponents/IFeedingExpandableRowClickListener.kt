/*
 * Callback reporting whether a food row became selected or deselected.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

interface IFeedingExpandableRowClickListener {
    fun onFoodSelected(isSelected: Boolean)
}
