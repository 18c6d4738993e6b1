/*
 * Presenter contract for the consultant list screen; the flag says whether to show a loader.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IConsultingListPresenter : IBasePresenter {
    fun getConsultants(showLoader: Boolean)
}
