package hu.belnenia.miluklub.presentation.profilechildren

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ChildModel

/**
 * Profile child details activity interface. This interface is a contract between the presenter and the view.
 *
 */
interface IProfileChildrenActivity : IBaseScreen {

    /**
     * Load children.
     * @param children to load
     */
    fun loadChildren(children: ArrayList<ChildModel>)

    /**
     * Show child deletion confirmation dialog with item position.
     * @param position item
     */
    fun showChildDeletionConfirmationDialogWithItemPosition(position: Int)

    /**
     * Remove child from adapter by position.
     * @param position to remove from
     */
    fun removeChildFromAdapterByPosition(position: Int)

    /**
     * Edit child at adapter position.
     * @param child to edit
     * @param position of item
     */
    fun editChildAtAdapterPosition(child: ChildModel, position: Int)

    /**
     * Add children to list.
     * @param children to add
     */
    fun addChildrenToList(children: ArrayList<ChildModel>)
}
