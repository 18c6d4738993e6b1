/*
 * A meal record holding optional id, date, time, sequence and note, plus lists of feed entries and
 * foods; equality and hashing cover all seven fields.
 */
package hu.belnenia.miluklub.stub

import java.util.Date
import java.util.Objects

data class MealModel (
    var id: Long? = null,
    var date: Date? = null,
    var time: Date? = null,
    var sequence: Int? = null,
    var note: String? = null,
    var mealFeeds: ArrayList<MealFeedModel>? = null,
    var mealFoods: ArrayList<FoodModel>? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as MealModel
        // The lists are compared with ArrayList.equals, so element order matters and each element
        // uses its own equals; two null lists count as equal.
        return id == other.id && date == other.date && time == other.time && sequence == other.sequence &&
            note == other.note && mealFeeds == other.mealFeeds && mealFoods == other.mealFoods
    }

    override fun hashCode(): Int = Objects.hash(id, date, time, sequence, note, mealFeeds, mealFoods)
}
