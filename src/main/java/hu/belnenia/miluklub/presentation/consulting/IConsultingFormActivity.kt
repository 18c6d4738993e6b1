/*
 * Callbacks for the consulting form screen: profile icon, consultant list, sent confirmation, form
 * reset and logging. It doesn't extend IBaseScreen.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.stub.SpecialistModel

interface IConsultingFormActivity {
    fun showProfileIcon()
    fun hideProfileIcon()
    fun handleConsultantsResult(consultants: ArrayList<SpecialistModel>)
    fun showConsultingSentMessage()
    fun resetFormData()
    fun logFormDataSentToConsultant()
}
