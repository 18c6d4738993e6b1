/*
 * Loads coupons through the profile interactor on the executor and reads expiry dates stored in
 * preferences. The result returns as an EventGetCouponsSuccess to onEventMainThread, which
 * forwards it only if the screen is an IProfileCouponActivity.
 */
package hu.belnenia.miluklub.presentation.profilecoupon

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.events.EventGetCouponsSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import java.util.Date
import org.koin.core.inject

class ProfileCouponPresenter : BasePresenter(), IProfileCouponPresenter {

    private val profileInteractor: IProfileInteractor by inject()

    private val preferences: IPreferences by inject()

    override fun getCoupons() {
        executor.execute { profileInteractor.getCoupons() }
    }

    override fun configureScreen() {
        super.configureScreen()
        // Coupons are reloaded unless the lifecycle observer reports this screen as the last
        // opened activity.
        if (lifecycleObserver.getLastOpenedActivity() !is ProfileCouponActivity)
            getCoupons()
    }

    fun onEventMainThread(event: EventGetCouponsSuccess) {
        (screen as? IProfileCouponActivity)?.getCouponsSuccess(event.coupons)
    }

    override fun getExpireDateFromPreference(couponId: Long): Date? {
        // The key joins the coupon id, a literal "+" and the profile id, e.g. coupon 7 and profile
        // 3 give "7+3"; with no profile it becomes "7+null".
        return preferences.getDate("$couponId+${getProfileModel()?.id}")
    }
}
