/*
 * A named product filter with a description, a filter type and the ids of the products it selects.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class ProductFilterModel(
    var name: String? = null,
    var description: String? = null,
    var type: FilterType? = null,
    var productIds: ArrayList<Long>? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as ProductFilterModel
        // productIds is compared as an ordered list, so the same ids in a different order do not
        // match.
        return name == other.name && description == other.description && type == other.type &&
            productIds == other.productIds
    }

    override fun hashCode(): Int = Objects.hash(name, description, type, productIds)
}
