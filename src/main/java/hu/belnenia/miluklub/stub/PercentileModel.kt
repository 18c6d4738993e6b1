/*
 * A percentile table for one measure type and month: its list of band points plus an optional
 * growth diary value to compare against them.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class PercentileModel(
    var type: PercentileType? = null,
    var month: Int? = null,
    var values: ArrayList<PercentileDataModel>? = null,
    var growthDiaryValue: Double? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as PercentileModel
        // The values list is compared in order, and growthDiaryValue goes through Objects.equals
        // to agree with its hash.
        return type == other.type && month == other.month && values == other.values &&
            Objects.equals(growthDiaryValue, other.growthDiaryValue)
    }

    override fun hashCode(): Int = Objects.hash(type, month, values, growthDiaryValue)
}
