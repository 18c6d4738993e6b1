/*
 * Popup variant of the same screen. In setupPopupBehavior, which initContent runs after inflating
 * the layout, it adds itself to the auth interactor's popup screen list, resizes the parent layout
 * for popup display and swaps in a replacement header.
 */
package hu.belnenia.miluklub.presentation.moreaboutyou

import android.widget.LinearLayout
import hu.belnenia.cvframeworklibrary.presentation.component.CvFormLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.interactor.auth.IAuthInteractor
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.util.UnregisteredPopupHelper
import org.koin.android.ext.android.inject

class MoreAboutYouActivityPopup : MoreAboutYouActivity(), IPopupBehavior {

    private val authInteractor: IAuthInteractor by inject()

    override fun setupPopupBehavior() {
        super.setupPopupBehavior()
        authInteractor.popupScreenList.add(this)
        UnregisteredPopupHelper.resizeParentLayoutForPopup(applicationContext ,findViewById<CvFormLayout>(R.id.cflParent))
        UnregisteredPopupHelper.replaceHeader(applicationContext,
            findViewById<LinearLayout>(R.id.headerSection),
            findViewById<HeaderView>(R.id.header))
            .setOnCloseClickListener {
                (getPresenter() as IMoreAboutYouPresenter).confirmProfileSetup()
            }
    }

    /**
     * super is not called, so back and the header's close button both confirm the profile setup
     * instead of simply finishing.
     */
    override fun onBackPressed() {
        (getPresenter() as IMoreAboutYouPresenter).confirmProfileSetup()
    }
}
