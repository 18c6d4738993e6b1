/*
 * Declares the consulting operations; none returns a value, since ConsultingInteractor delivers
 * results as eventBus events.
 */
package hu.belnenia.miluklub.interactor.consulting

import hu.belnenia.miluklub.stub.UserQuestionModel

interface IConsultingInteractor
{
    fun getConsultants(showLoader: Boolean)
    fun getConsultantById(id: Long, showLoader: Boolean)
    fun sendMessageToConsultant(questionModel: UserQuestionModel, showLoader: Boolean)
}
