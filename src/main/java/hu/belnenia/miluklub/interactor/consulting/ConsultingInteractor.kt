/*
 * Fetches consultants and sends user questions through the inherited backendService, and reports
 * each outcome on the inherited eventBus instead of returning it. Each call runs synchronously. On
 * success it posts a typed event carrying the response. A MobileAppException is posted as the
 * event itself, so subscribers handle failures on the same bus.
 */
package hu.belnenia.miluklub.interactor.consulting

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.events.EventGetConsultantByIdSuccess
import hu.belnenia.miluklub.events.EventGetConsultantsSuccess
import hu.belnenia.miluklub.events.EventMessageToConsultantPostSuccess
import hu.belnenia.miluklub.interactor.base.BaseInteractor
import hu.belnenia.miluklub.stub.UserQuestionModel

class ConsultingInteractor : BaseInteractor(), IConsultingInteractor
{
    override fun getConsultants(showLoader: Boolean)
    {
        try
        {
            // The response body is wrapped as returned, with no status check in this method.
            eventBus.post(EventGetConsultantsSuccess(backendService.getConsultants(showLoader).body()))
        }
        catch (e : MobileAppException)
        {
            // Only MobileAppException is caught; any other exception propagates to the caller.
            eventBus.post(e)
        }
    }

    override fun getConsultantById(id: Long, showLoader: Boolean)
    {
        try
        {
            eventBus.post(EventGetConsultantByIdSuccess(backendService.getConsultantById(id, showLoader).body()))
        }
        catch (e : MobileAppException)
        {
            eventBus.post(e)
        }
    }

    override fun sendMessageToConsultant(questionModel: UserQuestionModel, showLoader: Boolean)
    {
        try
        {
            // A false result posts nothing, so subscribers receive neither a success event nor an
            // error.
            if(backendService.sendMessageToConsultant(questionModel, showLoader))
            {
                eventBus.post(EventMessageToConsultantPostSuccess())
            }
        }
        catch (e : MobileAppException)
        {
            eventBus.post(e)
        }
    }
}
