/*
 * Presenter contract for the consulting form: profile name and email, loading consultants and
 * sending a UserQuestionModel to a consultant.
 */
package hu.belnenia.miluklub.presentation.consulting

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.UserQuestionModel

interface IConsultingFormPresenter : IBasePresenter {
    fun getProfileName(): String
    fun getProfileEmail(): String
    fun getConsultants()
    fun sendMessageToConsultant(questionModel: UserQuestionModel, showLoader: Boolean)
}
