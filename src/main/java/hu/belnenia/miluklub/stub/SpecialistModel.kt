/*
 * A specialist's id, name, profession, specialization, description and image URL, each nullable.
 */
package hu.belnenia.miluklub.stub

data class SpecialistModel(
    var id: Long? = null,
    var name: String? = null,
    var profession: String? = null,
    var specialization: String? = null,
    var description: String? = null,
    var imageURL: String? = null,
)
