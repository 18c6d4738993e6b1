/*
 * Callback receiving the MemoryExpandableRow whose row was just expanded.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

interface IMemoryRowClickListener {
    fun onRowExpanded(memoryExpandableRow: MemoryExpandableRow)
}
