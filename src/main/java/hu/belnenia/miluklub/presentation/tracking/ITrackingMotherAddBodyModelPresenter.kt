/*
 * Presenter contract with one call that uploads a BasicBodyModel.
 * ITrackingMotherAddBodyModelActivity declares the matching success callback.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.BasicBodyModel

interface ITrackingMotherAddBodyModelPresenter : IBasePresenter {
    fun uploadBasicBodyModel(bbm: BasicBodyModel)
}
