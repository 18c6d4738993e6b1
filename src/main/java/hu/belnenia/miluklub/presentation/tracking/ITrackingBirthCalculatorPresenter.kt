/*
 * Presenter contract for the birth calculator, which sets a fetus birth date by child id.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ITrackingBirthCalculatorPresenter : IBasePresenter {

    fun setFetusBirthDate(childId: Long)
}
