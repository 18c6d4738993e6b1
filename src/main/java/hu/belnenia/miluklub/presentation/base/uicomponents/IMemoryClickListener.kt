/*
 * Callback receiving the MemoryListItem that was clicked in a list.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

interface IMemoryClickListener {
    fun onMemoryListItemClicked(memoryListItem: MemoryListItem)
}
