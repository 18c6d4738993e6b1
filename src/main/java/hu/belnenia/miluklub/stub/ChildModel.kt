package hu.belnenia.miluklub.stub

import java.util.Date

/**
 * A child, or a fetus when birthDate lies in the future (gender then stays null). Natural order is
 * by ascending birth date; a missing birth date comes first.
 */
data class ChildModel(
    var id: Long? = null,
    var name: String? = null,
    var gender: Gender? = null,
    var birthDate: Date? = null,
    var color: String? = null,
) : Comparable<ChildModel> {
    override fun compareTo(other: ChildModel): Int = compareValues(birthDate, other.birthDate)
}
