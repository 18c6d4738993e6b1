/*
 * Records one diary entry: the profile and child ids, the date, a free-text note and the symptoms
 * noted, each field nullable and mutable.
 */
package hu.belnenia.miluklub.stub

import java.util.Date
import java.util.Objects

open class SymptomDiaryModel(
        var id: Long? = null,
        var profileId: Long? = null,
        var childId: Long? = null,
        var date: Date? = null,
        var note: String? = null,
        var symptoms: ArrayList<SymptomModel>? = null
) {
    override fun toString(): String =
            "SymptomDiaryModel(id=$id, profileId=$profileId, childId=$childId, date=$date, note=$note, symptoms=$symptoms)"

    override fun equals(other: Any?): Boolean {
        other as SymptomDiaryModel
        // All six fields must match, id included, so two entries with the same content but
        // different ids are unequal, and an entry with a null id equals only another null-id entry
        // with the same other fields.
        return Objects.equals(id, other.id) && Objects.equals(profileId, other.profileId)
                && Objects.equals(childId, other.childId) && Objects.equals(date, other.date)
                && Objects.equals(note, other.note) && Objects.equals(symptoms, other.symptoms)
    }

    override fun hashCode(): Int = Objects.hash(id, profileId, childId, date, note, symptoms)
}
