/*
 * One point of a percentile curve: an integer label, a numeric value and the band it belongs to.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class PercentileDataModel(
    var label: Int? = null,
    var value: Double? = null,
    var type: PercentileDataType? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as PercentileDataModel
        // The value uses Objects.equals so that equality agrees with Double.hashCode inside
        // Objects.hash.
        return label == other.label && Objects.equals(value, other.value) && type == other.type
    }

    override fun hashCode(): Int = Objects.hash(label, value, type)
}
