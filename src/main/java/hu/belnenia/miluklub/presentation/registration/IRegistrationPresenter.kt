/*
 * Declares the registration actions a presenter offers: submitting sign-up data with the
 * newsletter choice, checking the credentials, and requesting the ASZF and GDPR consent texts.
 */
package hu.belnenia.miluklub.presentation.registration

import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface IRegistrationPresenter : IBasePresenter {
    fun onRegisterClicked(firstName: String, email: String, password: String, newsLetter: Boolean)

    fun validateRegistrationCredentials(firstName: String, email: String, password: String): Boolean

    fun fetchASZF()

    fun fetchGDPR()
}
