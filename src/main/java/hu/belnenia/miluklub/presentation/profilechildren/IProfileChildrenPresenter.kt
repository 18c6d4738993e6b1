package hu.belnenia.miluklub.presentation.profilechildren

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ChildModel

/**
 * Profile child details presenter interface. This interface is a contract between the view and the presenter.
 *
 */
interface IProfileChildrenPresenter : IBasePresenter {

    /**
     * Get children.
     */
    fun getChildren()

    /**
     * Add children.
     * @param children to add
     */
    fun addChildren(children: ArrayList<ChildModel>)

    /**
     * Edit child.
     * @param child to edit
     * @param itemPosition to check
     */
    fun editChild(child: ChildModel, itemPosition: Int)

    /**
     * Delete child.
     * @param child to delete
     * @param itemPosition to delete
     */
    fun deleteChild(child: ChildModel, itemPosition: Int)
}
