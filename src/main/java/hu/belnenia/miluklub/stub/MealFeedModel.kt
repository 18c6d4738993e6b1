/*
 * One fed item within a meal: an optional quantity, its unit and its feed type, all compared and
 * hashed field by field.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class MealFeedModel (
    var quantity: Double? = null,
    var unit: Unit? = null,
    var feedType: FeedType? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as MealFeedModel
        // Objects.equals uses Double.equals, matching the hash: NaN equals NaN and 0.0 differs
        // from -0.0, unlike Kotlin == on Double?.
        return Objects.equals(quantity, other.quantity) && unit == other.unit && feedType == other.feedType
    }

    override fun hashCode(): Int = Objects.hash(quantity, unit, feedType)
}
