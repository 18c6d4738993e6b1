/*
 * A memory entry with a nullable id and name, both defaulting to null.
 */
package hu.belnenia.miluklub.stub

data class MemoryModel(
    var id: Long? = null,
    var name: String? = null,
)
