/*
 * Declares presenter calls for requesting coupons and reading a stored per-coupon expiry date.
 */
package hu.belnenia.miluklub.presentation.profilecoupon

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import java.util.Date

interface IProfileCouponPresenter : IBasePresenter {

    fun getCoupons()

    fun getExpireDateFromPreference(couponId: Long): Date?

}
