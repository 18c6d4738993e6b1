/*
 * A named memory category with an id, a relevance type (EMBRYO or BABY) and its list of memories,
 * compared and hashed on all four fields.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

data class MemoryCategoryModel(
    var id: Long? = null,
    var name: String? = null,
    var relevantType: MemoryRelevantType? = null,
    var memories: ArrayList<MemoryModel>? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as MemoryCategoryModel
        // The memories lists must hold equal elements in the same order.
        return id == other.id && name == other.name && relevantType == other.relevantType &&
            memories == other.memories
    }

    override fun hashCode(): Int = Objects.hash(id, name, relevantType, memories)
}
