/*
 * Mutable growth entry with a month plus weight, height and headcircum as nullable doubles, hashed
 * over all five fields including id.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class GrowthDiaryModel {
    var id: Long? = null
    /**
     * Nullable Int; an entry with no month still hashes, because Objects.hash counts a null as
     * zero.
     */
    var month: Int? = null
    var weight: Double? = null
    var height: Double? = null
    var headcircum: Double? = null

    override fun toString(): String {
        return "GrowthDiaryModel(id=$id, month=$month, weight=$weight, height=$height, headcircum=$headcircum)"
    }

    override fun equals(other: Any?): Boolean {
        other as GrowthDiaryModel
        return id == other.id && month == other.month && weight == other.weight && height == other.height &&
                headcircum == other.headcircum
    }

    override fun hashCode(): Int {
        return Objects.hash(id, month, weight, height, headcircum)
    }
}
