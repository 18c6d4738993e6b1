/*
 * Wraps the backend's forum calls and reports each outcome on the event bus: a successful call
 * posts a success event carrying its result, and a MobileAppException is posted as the event
 * itself instead of being rethrown. Only that exception type is caught, so any other exception
 * thrown here goes back to the caller. Conversation and comment lists are loaded page by page, and
 * the page counters live on this instance, so paged calls must come one after another on the same
 * object. Comment paging reads the x-content-count response header to find how many pages of ten
 * exist, and later calls use the stored last page.
 */
package hu.belnenia.miluklub.interactor.forum

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.events.EventCommentDeleteSuccess
import hu.belnenia.miluklub.events.EventCommentEditSuccess
import hu.belnenia.miluklub.events.EventCommentReportSuccess
import hu.belnenia.miluklub.events.EventConversationAddedToFavourites
import hu.belnenia.miluklub.events.EventGetCommentByIdSuccess
import hu.belnenia.miluklub.events.EventGetCommentedConversationsSuccess
import hu.belnenia.miluklub.events.EventGetCommentsSuccessful
import hu.belnenia.miluklub.events.EventGetConversationByIdSuccess
import hu.belnenia.miluklub.events.EventGetConversationCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetConversationPreviewsSuccess
import hu.belnenia.miluklub.events.EventGetConversationSubCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetConversationsSuccess
import hu.belnenia.miluklub.events.EventGetFavouriteConversationsSuccess
import hu.belnenia.miluklub.events.EventGetLastCommentsSuccessful
import hu.belnenia.miluklub.events.EventLikeSentDetails
import hu.belnenia.miluklub.events.EventLikeSentMainComment
import hu.belnenia.miluklub.events.EventLikeSentSubComments
import hu.belnenia.miluklub.events.EventPostCommentSuccess
import hu.belnenia.miluklub.events.EventReadCommentSuccess
import hu.belnenia.miluklub.events.EventTemporaryImageUploadSuccess
import hu.belnenia.miluklub.interactor.base.BaseInteractor
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.stub.ConversationPreviewModel
import hu.belnenia.miluklub.stub.ViewType

import kotlin.math.floor

import okhttp3.MultipartBody

import retrofit2.Response

class ForumInteractor : BaseInteractor(), IForumInteractor {

	/**
	 * Nothing in this class reads or sets this; it is kept only as the interface property.
	 */
	override var mainComment: CommentModel? = null
	/**
	 * Total comment count from the most recent comment page response, stored by both
	 * comment-paging methods.
	 */
	override var savedCommentContentCount: Int = 0

	/**
	 * Every conversation page loaded through getConversationsWithPaging is appended here, whatever
	 * its type; nothing in this class clears it.
	 */
	override var conversations: ArrayList<ConversationModel> = ArrayList()
	override var comments: ArrayList<CommentModel> = ArrayList()
	/**
	 * Page number sent with the next paged conversation request; the public paging wrappers
	 * advance it after each call.
	 */
	override var currentConversationsPage: Int = 1
	/**
	 * Page number sent with the next getCommentsByParentIdWithPaging request, starting at 1.
	 */
	override var currentCommentsPage: Int = 1
	/**
	 * Stays at Int.MAX_VALUE until a comment page response gives a content count to compute the
	 * real last page from.
	 */
	override var lastCommentsPage = Integer.MAX_VALUE


	/**
	 * The depth value goes to the backend unchanged, and its result is placed in the event exactly
	 * as returned.
	 */
	override fun getConversationCategories(depth: Int, showLoader: Boolean) {
		try {
			eventBus.post(EventGetConversationCategoriesSuccess(backendService.getConversationCategories(depth, showLoader)))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun getConversationCategoriesByParentCategoryId(parentCategoryId: Long?, showLoader: Boolean) {
		try {
			eventBus.post(EventGetConversationSubCategoriesSuccess(backendService.getConversationCategoriesByParentCategoryId(parentCategoryId, showLoader)))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun getConversationById(conversationId: Long, showLoader: Boolean) {
		try {
			// A null body fails this cast, and that failure is not a MobileAppException, so the
			// catch below does not handle it.
			val result: ConversationModel = backendService.getConversationById(conversationId, showLoader).body() as ConversationModel
			eventBus.post(EventGetConversationByIdSuccess(result))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	/**
	 * Does not advance the page itself, since the wrappers do that after it returns. NORMAL uses
	 * the search endpoint when searchString is non-null, and otherwise the category endpoint,
	 * where categoryId may be null.
	 */
	override fun getConversationsWithPaging(showLoader: Boolean, searchString: String?, categoryId: Long?, size: Int, type: ConversationType) {
		try {
			var response: Response<ArrayList<ConversationModel>>? = null
			when (type) {
				ConversationType.NORMAL -> {
					if (searchString != null) {
						response = backendService.getConversationsWithSearchStringPageNumberAndSize(currentConversationsPage, size, showLoader, searchString)
					} else {
						response = backendService.getConversationsWithCategoryIdPageNumberAndSize(currentConversationsPage, size, showLoader, categoryId)
					}
				}
				ConversationType.COMMENTED -> response = backendService.getCommentedConversationsWithPageNumberAndSize(currentConversationsPage, size, showLoader)
				ConversationType.FAVOURITE -> response = backendService.getFavouriteConversationsWithPageNumberAndSize(currentConversationsPage, size, showLoader)
				ConversationType.RELEVANT -> response = backendService.getRelevantConversationsWithPageNumberAndSize(currentConversationsPage, size, showLoader)
				ConversationType.POPULAR -> response = backendService.getPopularConversationsWithPageNumberAndSize(currentConversationsPage, size, showLoader)
				else -> {}
			}
			val result: ArrayList<ConversationModel>? = response!!.body()
			// Total number of matching conversations on the server, or null when the header is
			// absent.
			val contentCount: Int? = response.raw().header("x-content-count")?.toInt()
			// Unrecognised or absent view types give null.
			val viewtype: ViewType? = response.raw().header("x-viewtype")?.let { convertViewTypeHeaderParamToViewTypeStub(it) }

			// The page is added to the shared list before the event is posted, so subscribers
			// already find it in conversations.
			conversations.addAll(result!!)

			// RELEVANT and POPULAR share the NORMAL event, which includes the view type. COMMENTED
			// and FAVOURITE have their own events, which carry no view type.
			when (type) {
				ConversationType.NORMAL -> eventBus.post(EventGetConversationsSuccess(result, contentCount, viewtype))
				ConversationType.COMMENTED -> eventBus.post(EventGetCommentedConversationsSuccess(result, contentCount))
				ConversationType.FAVOURITE -> eventBus.post(EventGetFavouriteConversationsSuccess(result, contentCount))
				ConversationType.RELEVANT -> eventBus.post(EventGetConversationsSuccess(result, contentCount, viewtype))
				ConversationType.POPULAR -> eventBus.post(EventGetConversationsSuccess(result, contentCount, viewtype))
				else -> {}
			}
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
			// This undoes the increment the calling wrapper makes after this method returns. For
			// example, if page 3 fails, the counter drops to 2 and the wrapper raises it back to
			// 3, so the same page is requested next time.
			if (currentConversationsPage > 1) {
				currentConversationsPage = currentConversationsPage.minus(1)
			}
		}
	}

	/**
	 * With no network it returns silently, posting no event and leaving the page counter
	 * unchanged.
	 */
	override fun getConversationsBySearchStringWithPaging(searchString: String?, showLoader: Boolean, size: Int) {
		if (!networkHelper.isNetworkAvailable) {
			return
		}

		getConversationsWithPaging(showLoader, searchString, null, size, ConversationType.NORMAL)
		// This also runs after a failed request, which is why the catch in
		// getConversationsWithPaging steps the counter back first.
		currentConversationsPage = currentConversationsPage.plus(1)
	}

	override fun getConversationsByCategoryIdWithPaging(categoryId: Long?, showLoader: Boolean, size: Int) {
		if (!networkHelper.isNetworkAvailable) {
			return
		}

		getConversationsWithPaging(showLoader, null, categoryId, size, ConversationType.NORMAL)
		currentConversationsPage = currentConversationsPage.plus(1)
	}

	/**
	 * Always requests the first page of three relevant conversations and posts no content count.
	 * It ignores the shared page counter and list.
	 */
	override fun getTopRelevantOrPopularConversations(showLoader: Boolean) {
		try {
			val response: Response<ArrayList<ConversationModel>> = backendService.getRelevantConversationsWithPageNumberAndSize(1, 3, showLoader)
			val result: ArrayList<ConversationModel>? = response.body()
			// The x-viewtype header is required here; if it is absent, !! throws an exception that
			// the catch does not handle.
			val viewType: ViewType? = convertViewTypeHeaderParamToViewTypeStub(response.raw().header("x-viewtype")!!)
			eventBus.post(EventGetConversationsSuccess(result!!, null, viewType))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	/**
	 * First three favourite conversations only, with no paging state touched.
	 */
	override fun getTopFavouriteConversations(showLoader: Boolean) {
		try {
			val response: Response<ArrayList<ConversationModel>> = backendService.getFavouriteConversationsWithPageNumberAndSize(1, 3, showLoader)
			eventBus.post(EventGetFavouriteConversationsSuccess(response.body()!!, null))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	/**
	 * First three commented conversations only, with no paging state touched.
	 */
	override fun getTopCommentedConversations(showLoader: Boolean) {
		try {
			val response: Response<ArrayList<ConversationModel>> = backendService.getCommentedConversationsWithPageNumberAndSize(1, 3, showLoader)
			eventBus.post(EventGetCommentedConversationsSuccess(response.body()!!, null))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun getFavouriteConversationsWithPaging(showLoader: Boolean, size: Int) {
		if (!networkHelper.isNetworkAvailable) {
			return
		}

		getConversationsWithPaging(showLoader, null, null, size, ConversationType.FAVOURITE)
		currentConversationsPage = currentConversationsPage.plus(1)
	}

	override fun getCommentedConversationsWithPaging(showLoader: Boolean, size: Int) {
		if (!networkHelper.isNetworkAvailable) {
			return
		}

		getConversationsWithPaging(showLoader, null, null, size, ConversationType.COMMENTED)
		currentConversationsPage = currentConversationsPage.plus(1)
	}

	override fun getRelevantConversationsWithPaging(showLoader: Boolean, size: Int) {
		if (!networkHelper.isNetworkAvailable) {
			return
		}

		getConversationsWithPaging(showLoader, null, null, size, ConversationType.RELEVANT)
		currentConversationsPage = currentConversationsPage.plus(1)
	}

	override fun getPopularConversationsWithPaging(showLoader: Boolean, size: Int) {
		if (!networkHelper.isNetworkAvailable) {
			return
		}

		getConversationsWithPaging(showLoader, null, null, size, ConversationType.POPULAR)
		currentConversationsPage = currentConversationsPage.plus(1)
	}

	/**
	 * Posts the preview list as returned; a null body throws outside the catch.
	 */
	override fun getConversationsPreview(showLoader: Boolean) {
		try {
			val response: Response<ArrayList<ConversationPreviewModel>> = backendService.getConversationsPreview(showLoader)
			eventBus.post(EventGetConversationPreviewsSuccess(response.body()!!))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}


	override fun getCommentById(conversationId: Long?, commentId: Long?, showLoader: Boolean) {
		try {
			// The backend result is posted without unwrapping.
			eventBus.post(EventGetCommentByIdSuccess(backendService.getCommentById(conversationId, commentId, showLoader)))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	/**
	 * Loads a page of ten comments at currentCommentsPage. After success, DOWNWARD advances the
	 * counter, while UPWARD steps it back but never below 1. The event carries the requested
	 * direction so the subscriber knows which end to extend.
	 */
	override fun getCommentsByParentIdWithPaging(id: Long?, parentId: Long?, showLoader: Boolean, direction: DirectionEnum) {
        if (!networkHelper.isNetworkAvailable) {
            return
        }

        try {
			val contentCount: Int?
			val response: Response<ArrayList<CommentModel>> = backendService.getCommentsByParentIdWithPageNumberAndSize(id, parentId, currentCommentsPage, 10, showLoader)
			// A null body yields an empty list rather than an error.
			val commentList: ArrayList<CommentModel> = ArrayList()

			response.body()?.let{
				commentList.addAll(it)
			}

			// The count header is mandatory here; if it is missing, the !! throws an exception
			// that the catch does not handle.
			contentCount = response.raw().header("x-content-count")?.toInt()!!
			savedCommentContentCount = contentCount
			// This is the ceiling of count divided by ten, with at least 1. For example, 25 gives
			// 2 + 1 = 3, while 30 gives 4, and the next line lowers it to 3. A count of 0 gives 1.
			lastCommentsPage = floor(contentCount.toDouble() / 10).toInt() + 1
			if (contentCount != 0 && contentCount % 10 == 0) lastCommentsPage--

			if (direction == DirectionEnum.DOWNWARD) currentCommentsPage = currentCommentsPage.plus(1) else if (direction == DirectionEnum.UPWARD && currentCommentsPage > 1) currentCommentsPage = currentCommentsPage.minus(1)
			// The event carries only this page, not the shared comments list, which this method
			// does not touch.
			eventBus.post(EventGetCommentsSuccessful(commentList, contentCount, direction))
		} catch (exc: MobileAppException) {
			// The page moves only after a successful response, so a failed page is asked for again.
			eventBus.post(exc)
		}
	}

	/**
	 * Requests the page stored in lastCommentsPage, then recomputes it from the fresh count in the
	 * same way as getCommentsByParentIdWithPaging.
	 */
	override fun getLastCommentsByParentIdWithPaging(id: Long?, parentId: Long?, showLoader: Boolean) {
		if (!networkHelper.isNetworkAvailable) return

		try {
			val contentCount: Int?
			val response: Response<ArrayList<CommentModel>> = backendService.getCommentsByParentIdWithPageNumberAndSize(id, parentId, lastCommentsPage, 10, showLoader)
			val commentList: ArrayList<CommentModel> = ArrayList()

			response.body()?.let{
				commentList.addAll(it)
			}

			contentCount = response.raw().header("x-content-count")?.toInt()!!
			savedCommentContentCount = contentCount
			lastCommentsPage = floor(contentCount.toDouble() / 10).toInt() + 1
			if (contentCount != 0 && contentCount % 10 == 0) lastCommentsPage--

			currentCommentsPage = if (lastCommentsPage == 1) 1 else lastCommentsPage - 1
			eventBus.post(EventGetLastCommentsSuccessful(commentList, contentCount))
		} catch (exc: MobileAppException) {
			// On failure the counter moves forward by one, but only while it is below the stored
			// last page.
			if (currentCommentsPage < lastCommentsPage) currentCommentsPage = currentCommentsPage.plus(1)
			eventBus.post(exc)
		}
	}

	/**
	 * Fetches the first page in descending order with a caller-chosen size, and leaves both
	 * comment page counters unchanged. Unlike the other comment loaders, it also appends the
	 * result to the shared comments list.
	 */
	override fun getRelatedCommentsByParentId(id: Long?, parentId: Long?, size: Int, showLoader: Boolean) {
		if (!networkHelper.isNetworkAvailable) return

		try {
			val contentCount: Int?
			val response: Response<ArrayList<CommentModel>> = backendService.getCommentsByParentIdWithPageNumberAndSizeDesc(id, parentId, 1, size, showLoader)
			val commentList: ArrayList<CommentModel> = ArrayList()

			response.body()?.let {
				comments.addAll(it)
				commentList.addAll(it)
			}

			contentCount = response.raw().header("x-content-count")?.toInt()

			// Reuses the paged-comments event with DOWNWARD. The content count is mandatory here
			// as well.
			eventBus.post(EventGetCommentsSuccessful(commentList, contentCount!!, DirectionEnum.DOWNWARD))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun postComment(conversationId: Long, commentModel: CommentModel) {
		try {
			// A false result posts nothing, so the caller sees neither success nor error. The
			// event carries the model that was submitted, not a copy from the server.
			if (backendService.postCommentWithConversationId(conversationId, commentModel)) eventBus.post(EventPostCommentSuccess(commentModel))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun readComment(conversationId: Long, commentId: Long, showLoader: Boolean) {
		try {
			// The event carries only the id, and only after the backend confirms with true.
			if (backendService.readComment(conversationId, commentId, showLoader)) eventBus.post(EventReadCommentSuccess(commentId))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun uploadTemporaryImage(imagePreview: MultipartBody.Part) {
		try {
			// The string returned by the backend is passed on in the event; a null result throws
			// outside the catch.
			val result: String? = backendService.uploadTemporaryImage(imagePreview)
			eventBus.post(EventTemporaryImageUploadSuccess(result!!))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun likeCommentDetails(conversationId: Long?, id: Long?) {
		try {
			// These three like methods make the same backend call and differ only in the event
			// type they post.
			if (backendService.likeComment(conversationId, id)) eventBus.post(EventLikeSentDetails())
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun likeCommentSubComments(conversationId: Long?, id: Long?) {
		try {
			if (backendService.likeComment(conversationId, id)) eventBus.post(EventLikeSentSubComments())
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun likeCommentMainComment(conversationId: Long?, id: Long?) {
		try {
			if (backendService.likeComment(conversationId, id)) eventBus.post(EventLikeSentMainComment())
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun setConversationFavourite(id: Long?) {
		try {
			// A false result from the backend posts no event.
			if (backendService.setConversationFavourite(id)) eventBus.post(EventConversationAddedToFavourites())
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun reportComment(conversationId: Long?, id: Long?) {
		try {
			// A false result from the backend posts no event.
			if (backendService.reportComment(conversationId, id)) eventBus.post(EventCommentReportSuccess())
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun deleteComment(conversationId: Long?, id: Long?) {
		try {
			// A false result from the backend posts no event.
			if (backendService.deleteComment(conversationId, id)) eventBus.post(EventCommentDeleteSuccess())
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}

	override fun editComment(conversationId: Long?, commentId: Long?, commentModel: CommentModel, showLoader: Boolean) {
		try {
			// The event carries the edited comment returned by the server. An empty body posts
			// nothing.
			val response: CommentModel? = backendService.editComment(conversationId, commentId, commentModel, showLoader).body()
			if (response != null) eventBus.post(EventCommentEditSuccess(response))
		} catch (exc: MobileAppException) {
			eventBus.post(exc)
		}
	}


	/**
	 * Matches the exact, case-sensitive strings POPULAR and RELEVANT; any other header value maps
	 * to null.
	 */
	private fun convertViewTypeHeaderParamToViewTypeStub(viewTypeHeaderParam: String): ViewType? {
		var viewType: ViewType? = null
		if (viewTypeHeaderParam == "POPULAR") {
			viewType =  ViewType.POPULAR
		} else if (viewTypeHeaderParam == "RELEVANT") {
			viewType = ViewType.RELEVANT
		}
		return viewType
	}
}
