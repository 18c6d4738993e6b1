/*
 * A food item with an id, a name and an image URL, all nullable.
 */
package hu.belnenia.miluklub.stub

data class FoodModel(
    var id: Long? = null,
    var name: String? = null,
    var imageURL: String? = null,
)
