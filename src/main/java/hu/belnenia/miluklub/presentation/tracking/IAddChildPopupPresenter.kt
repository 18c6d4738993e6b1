/*
 * Presenter contract for the add-child popup: adding takes a list, editing takes a single child.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ChildModel

interface IAddChildPopupPresenter : IBasePresenter {

    fun addChild(childAsList: ArrayList<ChildModel>)
    fun editChild(childModel: ChildModel)
}
