/*
 * Presenter contract for loading one consultant by its id, optionally with a loader.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IConsultantDetailsPresenter : IBasePresenter {
    fun getConsultantById(id: Long, showLoader: Boolean)
}
