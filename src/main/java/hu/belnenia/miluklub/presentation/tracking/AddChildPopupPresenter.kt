/*
 * Runs add and edit requests on the base executor, off the main thread, then reacts to the
 * matching success events on the main thread. For each event it sends change statistics and, when
 * the attached screen is the add-child popup, passes that screen the resulting child.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.events.EventAddChildrenSuccess
import hu.belnenia.miluklub.events.EventEditChildSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.stub.ChildModel
import org.koin.core.inject

class AddChildPopupPresenter : BasePresenter(), IAddChildPopupPresenter {

    val profileInteractor by inject<IProfileInteractor>()

    override fun addChild(childAsList: ArrayList<ChildModel>) {
        executor.execute { profileInteractor.addChildren(childAsList, true, true) }
    }

    override fun editChild(childModel: ChildModel) {
        executor.execute { profileInteractor.editChild(childModel, 0) }
    }

    @Suppress("UNUSED")
    fun onEventMainThread(event: EventAddChildrenSuccess) {
        sendChildChangeStatistics(event.children)

        // Only the first returned child is handed to the screen; a null or empty list still sends
        // statistics but produces no result.
        if (!event.children.isNullOrEmpty()) {
            screen?.let {
                if (it is IAddChildActivityPopup) {
                    it.handleChildResult(event.children[0])
                }
            }
        }
    }

    @Suppress("UNUSED")
    fun onEventMainThread(event: EventEditChildSuccess) {
        sendChildChangeStatistics(arrayListOf(event.child))

        // With no attached screen, only the statistics are sent.
        screen?.let {
            if (it is IAddChildActivityPopup) {
                it.handleChildResult(event.child)
            }
        }
    }
}
