/*
 * Mutable category record holding an id, a name and a list of FoodModel entries; equality compares
 * that list element by element in order, so it relies on FoodModel's own equals.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class FoodCategoryModel {
    var id: Long? = null
    var categoryName : String? = null
    var food : ArrayList<FoodModel>? = null

    override fun toString(): String {
        return "FoodCategoryModel(id=$id, categoryName=$categoryName, food=$food)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is FoodCategoryModel) return false
        return id == other.id && categoryName == other.categoryName && food == other.food
    }

    override fun hashCode(): Int {
        return Objects.hash(id, categoryName, food)
    }
}
