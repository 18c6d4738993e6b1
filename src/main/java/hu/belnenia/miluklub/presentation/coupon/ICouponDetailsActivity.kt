/*
 * Screen contract for coupon details: it holds the coupon id and receives a fetched coupon, which
 * may be null.
 */
package hu.belnenia.miluklub.presentation.coupon

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.CouponModel

interface ICouponDetailsActivity : IBaseScreen {

    var couponId: Long

    fun getCouponByIdSuccess(coupon: CouponModel?)
}
