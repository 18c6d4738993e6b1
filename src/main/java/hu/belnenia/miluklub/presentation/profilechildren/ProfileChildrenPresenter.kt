/*
 * Runs each children request on the executor through the profile interactor and turns the
 * resulting events back into view calls on the main thread. Item positions travel with each
 * request and return in the success event, so the view updates the same row. Each view call casts
 * screen and does nothing if it is not an IProfileChildrenActivity.
 */
package hu.belnenia.miluklub.presentation.profilechildren

import hu.belnenia.miluklub.events.EventAddChild
import hu.belnenia.miluklub.events.EventAddChildrenSuccess
import hu.belnenia.miluklub.events.EventChildDeleteRequest
import hu.belnenia.miluklub.events.EventEditChild
import hu.belnenia.miluklub.events.EventEditChildSuccess
import hu.belnenia.miluklub.events.EventGetChildrenSuccess
import hu.belnenia.miluklub.events.EventRemoveChildSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ChildModel

import org.koin.core.inject

/**
 * Profile child details presenter.
 *
 */
class ProfileChildrenPresenter : BasePresenter(), IProfileChildrenPresenter {

    private val profileInteractor: IProfileInteractor by inject()

    /*
     ********************************** Public part **********************************
     */

    override fun getChildren() {
        executor.execute { profileInteractor.getChildren(false) }
    }

    override fun addChildren(children: ArrayList<ChildModel>) {
        executor.execute { profileInteractor.addChildren(children, false, true) }
    }

    override fun editChild(child: ChildModel, itemPosition: Int) {
        executor.execute { profileInteractor.editChild(child, itemPosition) }
    }

    override fun deleteChild(child: ChildModel, itemPosition: Int) {
        // The child must have an id, or the !! throws inside the executor task.
        executor.execute { profileInteractor.removeChild(child.id!!, itemPosition) }
    }

    /**
     * On event main thread.
     * @param event to handle
     */
    fun onEventMainThread(event: EventGetChildrenSuccess) {
        (screen as? IProfileChildrenActivity)?.loadChildren(event.children)
        (screen as? IProfileChildrenActivity)?.hideLoader()
    }

    fun onEventMainThread(event: EventAddChildrenSuccess) {
        // The new children are inserted at once, then the whole list is fetched again and replaced
        // through loadChildren.
        sendChildChangeStatistics(event.children)
        (screen as? IProfileChildrenActivity)?.addChildrenToList(event.children)
        getChildren();
    }


    fun onEventMainThread(event: EventEditChildSuccess) {
        // The single edited child is wrapped in a list because the statistics call takes a list.
        val children = ArrayList<ChildModel>()
        children.add(event.child)
        sendChildChangeStatistics(children)
        (screen as? IProfileChildrenActivity)?.editChildAtAdapterPosition(event.child, event.itemPosition)
    }

    /**
     * An edit request from the list goes straight on to the interactor with its position.
     */
    fun onEventMainThread(event: EventEditChild) {
        editChild(event.child, event.itemPosition)
    }

    /**
     * Nothing is deleted here. The dialog waits for the user to confirm, then calls deleteChild.
     */
    fun onEventMainThread(event: EventChildDeleteRequest) {
        (screen as? IProfileChildrenActivity)?.showChildDeletionConfirmationDialogWithItemPosition(event.position)
    }

    fun onEventMainThread(event: EventRemoveChildSuccess) {
        (screen as? IProfileChildrenActivity)?.removeChildFromAdapterByPosition(event.itemPosition)
    }

    fun onEventMainThread(event: EventAddChild) {
        // A single child takes the same path as a batch, wrapped in a one-item list.
        val children = ArrayList<ChildModel>()
        children.add(event.child)
        addChildren(children)
    }
}
