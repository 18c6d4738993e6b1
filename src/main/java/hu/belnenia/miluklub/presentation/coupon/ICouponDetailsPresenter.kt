/*
 * Presenter contract for coupon details: it starts a coupon fetch by id and saves or reads a date
 * stored per coupon.
 */
package hu.belnenia.miluklub.presentation.coupon

import hu.belnenia.miluklub.presentation.base.IBasePresenter
import java.util.Date

interface ICouponDetailsPresenter : IBasePresenter {

    fun getCouponById(couponId: Long)

    fun saveDateToPreference(couponId: Long, date: Date)

    fun getExpireDateFromPreference(couponId: Long) : Date?
}
