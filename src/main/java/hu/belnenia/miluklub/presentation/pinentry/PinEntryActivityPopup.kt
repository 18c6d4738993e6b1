/*
 * Runs the PIN entry screen as a popup. Its hook runs at the end of initContent and registers the
 * screen with the auth interactor, so closeEveryPopupScreen can close it. It also resizes the root
 * form layout and swaps in a popup header.
 */
package hu.belnenia.miluklub.presentation.pinentry

import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import kotlinx.android.synthetic.main.activity_pin_entry.*
import org.koin.android.ext.android.inject

class PinEntryActivityPopup : PinEntryActivity(), IPopupBehavior {

	private val authInteractor: IAuthInteractor by inject()

	override fun setupPopupBehavior() {
		super.setupPopupBehavior()

		authInteractor.popupScreenList.add(this)

		val parent = findViewById<CvFormLayout>(R.id.cflParent)
		UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext, parent)

		UnregisteredPopupHelper.replaceHeader(applicationContext, headerSection, header)
				.setOnCloseClickListener {
					// Closes every registered popup, then ends the registration flow; the cast
					// needs the presenter to be a BasePresenter.
					authInteractor.closeEveryPopupScreen()

					(getPresenter() as BasePresenter).endPopupRegistrationFlow()
				}
	}
}
