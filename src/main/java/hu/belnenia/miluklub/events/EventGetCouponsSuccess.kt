/*
 * Wraps a coupon list; here null is a separate case from an empty list.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.CouponModel

data class EventGetCouponsSuccess(
    val coupons: ArrayList<CouponModel>?
)
