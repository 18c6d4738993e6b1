/*
 * Deletes a temporary image through the backend service and reports the outcome on the event bus.
 * A success posts a success event, and a failure posts the caught MobileAppException itself.
 */
package hu.belnenia.miluklub.interactor.image

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.events.EventTemporaryImageDeleteSuccess
import hu.belnenia.miluklub.interactor.base.BaseInteractor

class ImageInteractor : BaseInteractor(), IImageInteractor {

    override fun deleteTemporaryImage(url: String) {
        try {
            backendService.deleteTemporaryImage(url)

            eventBus.post(EventTemporaryImageDeleteSuccess())
        } catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

}
