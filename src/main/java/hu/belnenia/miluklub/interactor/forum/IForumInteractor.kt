/*
 * Declares the forum operations. They cover paged and filtered conversation lists, single
 * conversations and comments, and category trees. They also cover posting, editing, liking,
 * reporting, deleting and reading comments, plus a temporary image upload. Every function returns
 * Unit, so results must reach callers through some channel other than a return value. The mutable
 * fields expose shared state, such as loaded lists and paging counters, that an implementation and
 * its callers can both read and write.
 */
package hu.belnenia.miluklub.interactor.forum

import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConversationModel
import okhttp3.MultipartBody

interface IForumInteractor {

    // Fields
    var conversations: ArrayList<ConversationModel>
    var comments: ArrayList<CommentModel>
    /**
     * Nullable, so code reading the main comment must handle the case where none has been loaded.
     */
    var mainComment: CommentModel?
    var currentCommentsPage: Int
    /**
     * Comments and conversations keep separate page counters, so paging one list does not move the
     * other.
     */
    var currentConversationsPage: Int
    var lastCommentsPage: Int
    var savedCommentContentCount: Int

    // Api
    fun getConversationsWithPaging(
        showLoader: Boolean,
        searchString: String?,
        categoryId: Long?,
        size: Int,
        type: ConversationType
    )

    fun getConversationById(
        id: Long,
        showLoader: Boolean
    )

    fun getCommentById(
        conversationId: Long?,
        commentId: Long?,
        showLoader: Boolean
    )

    fun getCommentsByParentIdWithPaging(
        id: Long?,
        parentId: Long?,
        showLoader: Boolean,
        direction: DirectionEnum
    )

    fun getLastCommentsByParentIdWithPaging(
        id: Long?,
        parentId: Long?,
        showLoader: Boolean
    )

    fun getRelatedCommentsByParentId(
        id: Long?,
        parentId: Long?,
        size: Int,
        showLoader: Boolean
    )

    fun getTopRelevantOrPopularConversations(
        showLoader: Boolean
    )

    fun getConversationCategories(
        depth: Int,
        showLoader: Boolean
    )

    fun getConversationCategoriesByParentCategoryId(
        parentCategoryId: Long?,
        showLoader: Boolean
    )

    /**
     * Unlike most comment calls here, posting requires a non-null conversation id.
     */
    fun postComment(
        conversationId: Long,
        commentModel: CommentModel
    )

    fun setConversationFavourite(
        id: Long?
    )

    /**
     * The three like functions share one signature, so picking the wrong one still compiles.
     */
    fun likeCommentMainComment(
        conversationId: Long?,
        id: Long?
    )

    fun likeCommentSubComments(
        conversationId: Long?,
        id: Long?
    )

    fun likeCommentDetails(
        conversationId: Long?,
        id: Long?
    )

    fun reportComment(
        conversationId: Long?,
        id: Long?
    )

    fun deleteComment(
        conversationId: Long?,
        id: Long?
    )
    fun editComment(
        conversationId: Long?,
        commentId: Long?,
        commentModel: CommentModel,
        showLoader: Boolean
    )
    fun readComment(
        conversationId: Long,
        commentId: Long,
        showLoader: Boolean
    )

    /**
     * Takes an already built OkHttp multipart part, so the caller is responsible for encoding the
     * image before calling.
     */
    fun uploadTemporaryImage(imagePreview: MultipartBody.Part)

    fun getTopFavouriteConversations(showLoader: Boolean)

    fun getTopCommentedConversations(showLoader: Boolean)

    fun getConversationsBySearchStringWithPaging(searchString: String?, showLoader: Boolean, size: Int)

    fun getFavouriteConversationsWithPaging(showLoader: Boolean, size: Int)

    fun getCommentedConversationsWithPaging(showLoader: Boolean, size: Int)

    fun getRelevantConversationsWithPaging(showLoader: Boolean, size: Int)

    fun getPopularConversationsWithPaging(showLoader: Boolean, size: Int)

    /**
     * Its categoryId is nullable, matching the nullable category filter of
     * getConversationsWithPaging.
     */
    fun getConversationsByCategoryIdWithPaging(categoryId: Long?, showLoader: Boolean, size: Int)

    fun getConversationsPreview(showLoader: Boolean)
}
