/*
 * Carries a single coupon result, which may be null.
 */
package hu.belnenia.miluklub.events

import hu.belnenia.miluklub.stub.CouponModel

data class EventGetCouponByIdSuccess(
    val coupon: CouponModel?
)
