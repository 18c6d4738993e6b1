/*
 * Drives the coupon details screen. getCouponById runs the profile interactor's fetch on the
 * executor, and onEventMainThread passes the coupon from EventGetCouponByIdSuccess to a screen
 * implementing ICouponDetailsActivity. configureScreen reads the date stored for the activity's
 * couponId and leaves the screen through onBackPressed when that date already lies in the past.
 */
package hu.belnenia.miluklub.presentation.coupon

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.events.EventGetCouponByIdSuccess
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import org.koin.core.inject
import java.util.Date

class CouponDetailsPresenter : BasePresenter(), ICouponDetailsPresenter {

    private val profileInteractor: IProfileInteractor by inject()
    private val preferences: IPreferences by inject()

    override fun configureScreen() {
        super.configureScreen()
        val activity = screen as? CouponDetailsActivity
        val expireDate = getExpireDateFromPreference(activity!!.couponId)
        expireDate?.let {
            if (it.before(Date())){
                screen?.onBackPressed()
            }
        }
    }

    override fun getCouponById(couponId: Long) {
        executor.execute { profileInteractor.getCouponById(couponId) }
    }

    override fun saveDateToPreference(couponId: Long, date: Date) {
        // The key is the coupon id, a literal plus sign and the profile id, so coupon 42 and
        // profile 7 give "42+7"; getExpireDateFromPreference reads the same key.
        preferences.saveDate("$couponId+${getProfileModel()?.id}", date)
    }

    override fun getExpireDateFromPreference(couponId: Long) : Date? {
        return preferences.getDate("$couponId+${getProfileModel()?.id}")
    }

    fun onEventMainThread(event: EventGetCouponByIdSuccess) {
        (screen as? ICouponDetailsActivity)?.getCouponByIdSuccess(event.coupon)
    }
}
