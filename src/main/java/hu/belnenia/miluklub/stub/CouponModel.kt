/*
 * Describes a coupon: its texts, image and barcode image URLs, a code, a link and optional begin
 * and end dates, all nullable.
 */
package hu.belnenia.miluklub.stub

import java.util.Date

data class CouponModel(
    var id: Long? = null,
    var name: String? = null,
    var description: String? = null,
    var imageURL: String? = null,
    var barCodeImageURL: String? = null,
    var code: String? = null,
    var link: String? = null,
    var termsOfUse: String? = null,
    var beginDate: Date? = null,
    var endDate: Date? = null,
)
