/*
 * Mutable image record for a conversation, typed as MAIN or SQUARE through ConversationImageType
 * and compared by id, type, URL and alt text.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class ConversationImageModel {
    /**
     * Part of equality, so two records with the same picture but different ids are unequal.
     */
    var id: Long? = null
    var imageType: ConversationImageType? = null
    var imageUrl: String? = null
    var alt: String? = null

    override fun toString(): String {
        return "ConversationImageModel(id=$id, imageType=$imageType, imageUrl=$imageUrl, alt=$alt)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ConversationImageModel) return false
        return id == other.id && imageType == other.imageType && imageUrl == other.imageUrl && alt == other.alt
    }

    override fun hashCode(): Int {
        return Objects.hash(id, imageType, imageUrl, alt)
    }
}
