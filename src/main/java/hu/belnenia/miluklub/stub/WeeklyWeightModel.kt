/*
 * Stores one weekly body-weight entry with its id, week number and begin and end dates, all
 * nullable and mutable.
 */
package hu.belnenia.miluklub.stub

import java.util.Date
import java.util.Objects

open class WeeklyWeightModel(
        var id: Long? = null,
        var bodyWeight: Double? = null,
        var week: Int? = null,
        var beginDate: Date? = null,
        var endDate: Date? = null
) {
    override fun toString(): String =
            "WeeklyWeightModel(id=$id, bodyWeight=$bodyWeight, week=$week, beginDate=$beginDate, endDate=$endDate)"

    override fun equals(other: Any?): Boolean {
        other as WeeklyWeightModel
        // bodyWeight is a boxed Double, so it is compared with Double.equals: 0.0 and -0.0 are
        // unequal, and NaN equals NaN.
        return Objects.equals(id, other.id) && Objects.equals(bodyWeight, other.bodyWeight)
                && Objects.equals(week, other.week) && Objects.equals(beginDate, other.beginDate)
                && Objects.equals(endDate, other.endDate)
    }

    override fun hashCode(): Int = Objects.hash(id, bodyWeight, week, beginDate, endDate)
}
