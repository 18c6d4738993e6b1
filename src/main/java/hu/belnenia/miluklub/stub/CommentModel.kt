/*
 * Mutable record of one comment and its reply tree, where subComments holds nested CommentModel
 * instances that each carry their own subComments. Equality and hashing use every one of the
 * sixteen fields, including the profile and the full nested list. Comparing or hashing a comment
 * therefore visits every reply beneath it, so the cost grows with the size of the tree.
 */
package hu.belnenia.miluklub.stub

import java.util.Date
import java.util.Objects

open class CommentModel {
    var id: Long? = null
    var parentId: Long? = null
    var content: String? = null
    var insertDate: Date? = null
    var profile: ProfileModel? = null
    var sequence: Int? = null
    var imageUrl: String? = null
    var likeCount: Int? = null
    var reportCount: Int? = null
    var subCommentCount: Int? = null
    var newSubCommentCount: Int? = null
    /**
     * Nested replies; list equality compares them in order, so two comments with the same replies
     * in a different order are unequal.
     */
    var subComments: ArrayList<CommentModel>? = null
    var liked: Boolean? = null
    var reported: Boolean? = null
    var readComment: Boolean? = null
    /**
     * One of the CommentState values, or null when unset; it takes part in equality like any other
     * field.
     */
    var state: CommentState? = null

    override fun toString(): String {
        return "CommentModel(id=$id, parentId=$parentId, content=$content, insertDate=$insertDate, " +
                "profile=$profile, sequence=$sequence, imageUrl=$imageUrl, likeCount=$likeCount, " +
                "reportCount=$reportCount, subCommentCount=$subCommentCount, " +
                "newSubCommentCount=$newSubCommentCount, subComments=$subComments, liked=$liked, " +
                "reported=$reported, readComment=$readComment, state=$state)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CommentModel) return false
        return id == other.id && parentId == other.parentId && content == other.content &&
                insertDate == other.insertDate && profile == other.profile && sequence == other.sequence &&
                imageUrl == other.imageUrl && likeCount == other.likeCount &&
                reportCount == other.reportCount && subCommentCount == other.subCommentCount &&
                newSubCommentCount == other.newSubCommentCount && subComments == other.subComments &&
                liked == other.liked && reported == other.reported && readComment == other.readComment &&
                state == other.state
    }

    /**
     * Every field feeds the hash, so changing any of them, for example raising likeCount from 3 to
     * 4, after the comment is stored in a HashSet or used as a HashMap key leaves it filed under
     * the old hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(id, parentId, content, insertDate, profile, sequence, imageUrl, likeCount, reportCount,
                subCommentCount, newSubCommentCount, subComments, liked, reported, readComment, state)
    }
}
