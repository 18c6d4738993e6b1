/*
 * Forwards a body-model upload from the add screen to the tracking interactor through the
 * presenter's executor. When the interactor's success event arrives, it tells the screen to handle
 * the completed upload.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.events.EventBasicBodyModelUploadSuccess
import hu.belnenia.miluklub.interactor.tracking.ITrackingInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.BasicBodyModel

import org.koin.core.inject

class TrackingMotherAddBodyModelPresenter: BasePresenter(), ITrackingMotherAddBodyModelPresenter {

    private val trackingInteractor: ITrackingInteractor by inject()

    override fun uploadBasicBodyModel(bbm: BasicBodyModel) {
        executor.execute {
            trackingInteractor.uploadBasicBodyModel(
                bbm = bbm
            )
        }
    }

    /**
     * Does nothing if the screen is gone or does not implement
     * ITrackingMotherAddBodyModelActivity.
     */
    fun onEventMainThread(event: EventBasicBodyModelUploadSuccess) {
        val cvScreen = (screen as? ITrackingMotherAddBodyModelActivity)
        cvScreen?.handleSuccessfulUpload()
    }

}
