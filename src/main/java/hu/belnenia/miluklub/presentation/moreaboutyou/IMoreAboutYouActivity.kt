/*
 * Contract for the view side of the parent-role and children setup screen, including the
 * confirmation callback and the Next button state.
 */
package hu.belnenia.miluklub.presentation.moreaboutyou

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileRole

interface IMoreAboutYouActivity : IBaseScreen {
    fun onProfileConfirmed()

    fun getProfileRole(): ProfileRole?
    fun getChildrenStub(): ArrayList<ChildModel>
    fun showChildDeletionConfirmationDialogWithItemPosition(position: Int)
    /**
     * True disables the Next button; false enables it.
     */
    fun setNextButtonEnabledStateByChildList(isEmpty: Boolean)
}
