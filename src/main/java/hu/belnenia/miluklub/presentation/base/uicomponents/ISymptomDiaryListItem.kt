/*
 * Callback for a clicked history item, passing its optional id and date.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import java.util.Date

interface ISymptomDiaryListItem{
    fun historyItemClicked(id: Long?, date: Date?)
}
