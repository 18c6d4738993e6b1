/*
 * Mutable record of weight, height and a twins flag, equal only when all three fields match.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class BasicBodyModel {
    /**
     * Nullable, so an unset weight is null and never equals a weight of 0.0 in equals.
     */
    var weight: Double? = null
    var height: Double? = null
    var twins: Boolean? = null

    override fun toString(): String {
        return "BasicBodyModel(weight=$weight, height=$height, twins=$twins)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BasicBodyModel) return false
        return weight == other.weight && height == other.height && twins == other.twins
    }

    override fun hashCode(): Int {
        return Objects.hash(weight, height, twins)
    }
}
