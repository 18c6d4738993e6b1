/*
 * Holds one week's body weight next to an optimal minimum and maximum weight, all nullable and
 * mutable, and compares and hashes instances by all four fields.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class WeightCalculatorModel(
        var week: Int? = null,
        var optimalMinimumWeight: Double? = null,
        var optimalMaximumWeight: Double? = null,
        var bodyWeight: Double? = null
) {
    override fun toString(): String =
            "WeightCalculatorModel(week=$week, optimalMinimumWeight=$optimalMinimumWeight, optimalMaximumWeight=$optimalMaximumWeight, bodyWeight=$bodyWeight)"

    override fun equals(other: Any?): Boolean {
        other as WeightCalculatorModel
        return Objects.equals(week, other.week) && Objects.equals(optimalMinimumWeight, other.optimalMinimumWeight)
                && Objects.equals(optimalMaximumWeight, other.optimalMaximumWeight)
                && Objects.equals(bodyWeight, other.bodyWeight)
    }

    /**
     * Hashes the same four fields that equals compares; the Double fields hash by their bit
     * pattern, consistent with Double.equals treating 0.0 and -0.0 as different.
     */
    override fun hashCode(): Int = Objects.hash(week, optimalMinimumWeight, optimalMaximumWeight, bodyWeight)
}
