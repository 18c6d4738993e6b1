package hu.belnenia.miluklub.presentation.login

import hu.belnenia.miluklub.presentation.base.IBasePresenter

/**
 * [ILoginPresenter] for [LoginActivity].
 */
interface ILoginPresenter : IBasePresenter {

    /**
     * Called when login button clicked.
     *
     * @param email the email
     * @param password the password
     */
    fun onLoginClicked(email: String, password: String)

    /**
     * Validate login credentials.
     *
     * @param email the email
     * @param password the password
     */
    fun validateLoginCredentials(email: String?, password: String?): Boolean
}
