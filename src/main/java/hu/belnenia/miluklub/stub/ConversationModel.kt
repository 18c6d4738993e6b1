/*
 * Mutable conversation record that holds counts, an ArticleModel and a list of
 * ConversationImageModel entries, with two fields annotated for Jackson. Equality and hashing
 * cover all nine fields, including the nested article and the image list, so two conversations
 * differing only in one image are unequal.
 */
package hu.belnenia.miluklub.stub

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Objects

open class ConversationModel {
    var id: Long? = null
    var title: String? = null
    /**
     * Pins the JSON key to isClosed on the backing field, so Jackson does not derive the name from
     * the is-prefixed accessor.
     */
    @field:JsonProperty("isClosed")
    var isClosed: Boolean? = null
    var commentCount: Int? = null
    var newComment: Int? = null
    var article: ArticleModel? = null
    /**
     * Compared in order within equals, like the other list-holding models.
     */
    var images: ArrayList<ConversationImageModel>? = null
    var setFavourite : Boolean? = null
    /**
     * Same pinning as isClosed, keeping the JSON key as isPrimary.
     */
    @field:JsonProperty("isPrimary")
    var isPrimary : Boolean? = null

    override fun toString(): String {
        return "ConversationModel(id=$id, title=$title, isClosed=$isClosed, commentCount=$commentCount, " +
                "newComment=$newComment, article=$article, images=$images, setFavourite=$setFavourite, " +
                "isPrimary=$isPrimary)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ConversationModel) return false
        return id == other.id && title == other.title && isClosed == other.isClosed &&
                commentCount == other.commentCount && newComment == other.newComment &&
                article == other.article && images == other.images && setFavourite == other.setFavourite &&
                isPrimary == other.isPrimary
    }

    override fun hashCode(): Int {
        return Objects.hash(id, title, isClosed, commentCount, newComment, article, images, setFavourite, isPrimary)
    }
}
