package hu.belnenia.miluklub.presentation.base.uicomponents

/**
 * Listener for CircleMenuItem item selected.
 *
 * @property onCircleItemClicked : Triggers when the item is clicked.
 */
interface ICircleItemClickListener {
    /**
     * One callback per click, carrying the item's selection flag.
     */
    fun onCircleItemClicked(isSelected: Boolean)
}
