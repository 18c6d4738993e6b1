/*
 * Shows the birth calculator as a popup: it keeps all of the parent's flow and only changes the
 * setup hook. The hook adds this screen to authInteractor.popupScreenList, resizes the parent
 * layout for popup display, and replaces the header with one whose close button cancels the
 * screen.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.util.UnregisteredPopupHelper

import kotlinx.android.synthetic.main.activity_tracking_birth_calculator.*

import org.koin.android.ext.android.inject

class TrackingBirthCalculatorActivityPopup : TrackingBirthCalculatorActivity(), IPopupBehavior {

    private val authInteractor: IAuthInteractor by inject()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()

        authInteractor.popupScreenList.add(this)
        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext, cflParent)

        UnregisteredPopupHelper.replaceHeader(applicationContext, headerSection, header)
            .setOnCloseClickListener {
                // Closing goes through the null branch, which finishes with RESULT_CANCELED.
                setChildResult(null)
            }
    }
}
