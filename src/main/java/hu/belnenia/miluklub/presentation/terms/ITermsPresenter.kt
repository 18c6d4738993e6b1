/*
 * Contract for the terms screen's presenter: it accepts a given consent, or logs out when the user
 * declines.
 */
package hu.belnenia.miluklub.presentation.terms

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ConsentType

interface ITermsPresenter : IBasePresenter {
    fun acceptConsent(consentType: ConsentType, isAfterPopupRegistration: Boolean)
    fun logout()
}
