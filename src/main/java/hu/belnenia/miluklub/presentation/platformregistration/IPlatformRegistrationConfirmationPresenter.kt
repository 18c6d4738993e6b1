/*
 * Presenter contract for the confirmation screen, which hands it the registration model,
 * newsletter opt-in, platform, email and name, and asks it to fetch the terms-of-use and privacy
 * documents.
 */
package hu.belnenia.miluklub.presentation.platformregistration

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ThirdPartyRegistrationModel
import hu.belnenia.miluklub.stub.ThirdPartyType

interface IPlatformRegistrationConfirmationPresenter : IBasePresenter {
    fun executeThirdPartyRegistration(thirdPartyRegistrationModel: ThirdPartyRegistrationModel, newsLetter: Boolean, thirdPartyType: ThirdPartyType, email: String?, name: String?)
    fun fetchASZF()
    fun fetchGDPR()
}
