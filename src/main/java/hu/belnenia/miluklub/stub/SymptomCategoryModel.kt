/*
 * Groups a list of symptoms under one category id and name.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class SymptomCategoryModel(
        var id: Long? = null,
        var name: String? = null,
        var symptoms: ArrayList<SymptomModel>? = null
) {
    override fun toString(): String = "SymptomCategoryModel(id=$id, name=$name, symptoms=$symptoms)"

    override fun equals(other: Any?): Boolean {
        other as SymptomCategoryModel
        // The symptoms list is compared element by element through SymptomModel.equals, so both
        // order and each symptom's three fields count.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(symptoms, other.symptoms)
    }

    override fun hashCode(): Int = Objects.hash(id, name, symptoms)
}
