/*
 * Presenter contract whose only addition to IBasePresenter is patchChild, which takes a whole
 * ChildModel.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ChildModel

interface ITrackingChildHasArrivedPresenter : IBasePresenter {
    fun patchChild(child: ChildModel)
}
