/*
 * Declares the screen callback that receives a loaded coupon list, which may be null.
 */
package hu.belnenia.miluklub.presentation.profilecoupon

import hu.belnenia.miluklub.presentation.base.IBaseScreen
import hu.belnenia.miluklub.stub.CouponModel

interface IProfileCouponActivity : IBaseScreen {

    fun getCouponsSuccess(coupons: ArrayList<CouponModel>?)
}
