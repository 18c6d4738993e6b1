/*
 * Fetches an article by its slug and wires the screen's actions to the injected presenter through
 * a chain of callbacks. initContent hides the scroll content and requests the article.
 * setArticleModel fills the views and, when the article has a conversation, requests it.
 * handleRelatedConversation stores that conversation's id and requests its comments, and
 * loadComments builds the comment rows. articleModel and conversationId hold the latest results,
 * so the read button, the comment actions and the edit result all depend on those callbacks having
 * run first.
 */
package hu.belnenia.miluklub.presentation.articledetails

import android.app.Activity
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView

import androidx.core.text.HtmlCompat

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.articledetails.adapter.RelatedArticleListItemAdapter
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.CategoryRouteListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.RelatedConversationListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.TextLabel
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.presentation.forum.ForumEditCommentActivity
import hu.belnenia.miluklub.presentation.forum.ICommentContextMenu
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchActivity
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.ImageHelper

import kotlinx.android.synthetic.main.activity_article_details.*

import org.koin.android.ext.android.inject

/**
 * One article, opened by its url slug (extra EXTRA_PARAM_ARTICLE_URL): content, route, labels,
 * read state, related articles and the related conversation with its latest comments.
 */
class ArticleDetailsActivity : BaseActivity(), IArticleDetailsActivity, ICommentContextMenu {

    /**
     * Resolved through Koin lazily, the first time it is read.
     */
    private val presenter: IArticleDetailsPresenter by inject()

    /**
     * Read from the intent in initContent; analytics events also send it as their label, or an
     * empty string when it is null.
     */
    override var articleUrl: String? = null
    /**
     * Latest article from the presenter; until setArticleModel runs it is null, and the read
     * button then sends a null id.
     */
    private var articleModel: ArticleModel? = null
    /**
     * Id of the related conversation, set in handleRelatedConversation. The comment actions pass
     * it to the presenter, and opening or editing asserts it is non-null.
     */
    private var conversationId: Long? = null

    override fun getPresenter(): ICvPresenter = presenter

    override fun initContent() {
        // The layout must be set before the synthetic view properties below are touched.
        setContentView(R.layout.activity_article_details)
        // The cast requires the injected presenter to be a BasePresenter; otherwise a
        // ClassCastException is thrown here.
        bottomNavigation.initWithContext(this, presenter as BasePresenter)
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                // Only LEFT and RIGHT are registered: LEFT goes back and RIGHT opens the profile.
                if (button == HeaderButtonType.LEFT) onBackPressed()
                if (button == HeaderButtonType.RIGHT) navigate(ProfileActivity::class.java)
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)

        // Without this extra the url stays null, so nothing is hidden or requested.
        articleUrl = intent.getStringExtra("EXTRA_PARAM_ARTICLE_URL")
        articleUrl?.let {
            // Content stays hidden until setArticleModel makes it visible, so no half-filled
            // article is shown.
            hideMainContent()
            presenter.getArticleByUrl(it)
        }
    }

    override fun hideMainContent() {
        svMainContent.visibility = View.GONE
    }

    override fun setArticleModel(am: ArticleModel) {
        articleModel = am
        svMainContent.visibility = View.VISIBLE

        // The header image is requested only when the article yields a main image url. The width
        // is the screen width in dp, e.g. 1080 px at density 3 gives 360.
        ImageHelper.getMainImageUrlFromArticleModel(am)?.let {
            presenter.getImageForImageView(it, ivArticleHeaderImage, R.drawable.background_head_image,
                ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this)), false)
        }

        // Depth 0 and 2 go through onRouteClicked; a depth 1 category lists its sub-categories.
        fblRoute.removeAllViews()
        // Sorting by depth makes the route read from the top level down; categories with a null
        // depth sort first.
        am.categories?.sortedBy { it.depth }?.forEach { category ->
            fblRoute.addView(CategoryRouteListItem(this).apply {
                setText(category.name ?: "")
                setOnClickListener {
                    if (category.depth == 1) {
                        // A missing article count reaches the presenter as 0.
                        presenter.onSubCategoryClicked(category.id, category.name, category.publishedArticleCount ?: 0)
                    } else {
                        // A null depth is sent as -1.
                        presenter.onRouteClicked(category.id, category.name, category.depth ?: -1)
                    }
                }
            })
        }

        tvTitle.text = am.title
        tvAuthor.text = am.author?.name
        // Formatting runs only when a publish date exists; otherwise the text is set to null.
        tvPublishDate.text = am.publishDate?.let { IDateHelper.formatDateToStringWithMonthName(it) }
        tvLead.text = am.lead
        // Content is HTML. The LinkMovementMethod on the next line makes its links respond to
        // taps.
        tvContent.text = HtmlCompat.fromHtml(am.content ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        tvContent.movementMethod = LinkMovementMethod.getInstance()

        // Old views are cleared so that a repeated call does not duplicate the labels; the same
        // applies to the route above.
        fblLabels.removeAllViews()
        am.labels?.forEach { label ->
            fblLabels.addView(TextLabel(this).apply {
                articleLabelModel = label
                setLabelText(label.label ?: "")
                setOnClickListener {
                    // !! throws when a label has no type. The type travels as its ordinal, and a
                    // child id is added only when the label has one.
                    val extras = arrayListOf<Pair<String, Any?>>(
                        "EXTRA_PARAM_LABEL_TYPE" to label.labelType!!.ordinal, "EXTRA_PARAM_LABEL_NAME" to label.label)
                    label.childId?.let { extras.add("EXTRA_PARAM_CHILD_ID" to it) }
                    navigate(KnowledgeBaseSearchActivity::class.java, *extras.toTypedArray())
                }
            })
        }
        // The label row is hidden when the list is null or empty.
        fblLabels.visibility = if (am.labels.isNullOrEmpty()) View.GONE else View.VISIBLE

        setupMarkAsReadButton()

        val relatedArticles = am.relatedArticles ?: arrayListOf()
        // Each call installs a new adapter; a null list becomes empty, which hides both the title
        // and the list.
        rvRelatedArticles.adapter = RelatedArticleListItemAdapter(this, presenter).apply { setAdapterList(relatedArticles) }
        tvRelatedArticlesTitle.visibility = if (relatedArticles.isEmpty()) View.GONE else View.VISIBLE
        rvRelatedArticles.visibility = tvRelatedArticlesTitle.visibility

        // Only articles with a conversation id trigger the request, and its answer arrives in
        // handleRelatedConversation.
        am.conversationId?.let { presenter.getConversationById(it) }
    }

    override fun setupMarkAsReadButton() {
        // The button is shown only to logged-in users, but its listener and text are set either
        // way.
        pbMarkAsRead.visibility = if (presenter.isLoggedIn()) View.VISIBLE else View.GONE
        // articleModel is read at click time, so the id is that of the article set most recently.
        pbMarkAsRead.setOnClickListener { presenter.markAsReadPressed(articleModel?.id, true) }
        refreshMarkedAsReadButtonText()
    }

    override fun setArticleModelReadState(isRead: Boolean) {
        // Before any article is set nothing is stored, and the label stays on mark-as-read.
        articleModel?.isRead = isRead
        refreshMarkedAsReadButtonText()
    }

    override fun refreshMarkedAsReadButtonText() {
        // A read state that is false or unknown (null) both show the mark-as-read text.
        pbMarkAsRead.setText(getString(if (articleModel?.isRead == true) R.string.article_mark_as_unread else R.string.article_mark_as_read))
    }

    override fun handleRelatedConversation(conversation: ConversationModel?) {
        // Old rows are cleared even for a null conversation; in that case the section's visibility
        // is left as it was.
        llRelatedConversation.removeAllViews()
        conversation?.let {
            conversationId = it.id
            val openConversation = View.OnClickListener {
                // conversationId is read at click time; !! throws if the conversation came without
                // an id.
                navigate(ForumConversationDetailsActivity::class.java, "EXTRA_PARAM_CONVERSATION_ID" to conversationId!!)
            }
            llRelatedConversation.addView(RelatedConversationListItem(this).apply {
                conversationModel = it
                setTitle(it.title ?: "")
                setCommentCountText(it.commentCount, it.newComment)
                addOnClickListener(openConversation)
            })
            // The conversation row and the more-comments link share the same listener.
            tvMoreComments.setOnClickListener(openConversation)
            tvRelatedConversationTitle.visibility = View.VISIBLE
            llRelatedConversation.visibility = View.VISIBLE
            // Comments are requested only after the row is built, and the results come back
            // through loadComments.
            presenter.loadComments(it.id, null, false)
        }
    }

    override fun loadComments(comments: ArrayList<CommentModel>?) {
        llComments.removeAllViews()
        comments?.forEach { comment ->
            llComments.addView(CommentView(this).apply {
                // init receives the current profile id, which is null when no profile is loaded.
                init(comment, presenter.getProfileModel()?.id)
                comment.imageUrl?.let {
                    // An attached image is loaded only for comments that have an image url.
                    presenter.getImageForImageView(it, findViewById(R.id.ivCommentAttachedImage), R.drawable.placeholder,
                        ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this@ArticleDetailsActivity)), false)
                }
                // The filled thumb is shown only when liked is true; null counts as not liked.
                findViewById<ImageView>(R.id.ivLike).setImageResource(
                    if (comment.liked == true) R.drawable.ic_thumbs_up_filled else R.drawable.ic_thumbs_up)
                setOnLikeClickListener { likeComment(this) }
                setOnMoreClickListener {
                    // Logged-out users get the registration popup, tagged with source
                    // "knowledgebase", instead of the context menu.
                    if (presenter.isLoggedIn()) showContextMenu(presenter.getProfileModel()?.id, this@ArticleDetailsActivity)
                    else presenter.startPopupRegistrationFlow(source = "knowledgebase")
                }
            })
        }
        // The title, the list and the more-comments link share one visibility: they are hidden
        // when the list is null or empty.
        val visibility = if (comments.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvCommentsTitle.visibility = visibility
        llComments.visibility = visibility
        tvMoreComments.visibility = visibility
    }

    override fun likeComment(commentView: CommentView?) {
        // The like request goes out only for logged-in users; everyone else gets the same
        // registration popup as the more button.
        if (presenter.isLoggedIn()) presenter.likeComment(conversationId, commentView)
        else presenter.startPopupRegistrationFlow(source = "knowledgebase")
    }

    /**
     * conversationId is null if no related conversation has arrived yet; the presenter receives it
     * as it is.
     */
    override fun reportComment(commentView: CommentView?) = presenter.reportComment(conversationId, commentView)

    override fun deleteComment(commentView: CommentView?) = presenter.deleteComment(conversationId, commentView)

    override fun editComment(commentView: CommentView?) {
        // Nothing happens for a view without a comment model. Both the conversation id and the
        // comment id are asserted non-null.
        commentView?.getCommentModel()?.let {
            // The presenter is told about the edit before the editor is started for a result under
            // FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE.
            presenter.startEditCommentFlow(commentView)
            startActivityForResult(Intent(this, ForumEditCommentActivity::class.java)
                .putExtra("EXTRA_PARAM_CONVERSATION_ID", conversationId!!)
                .putExtra("EXTRA_PARAM_COMMENT_ID", it.id!!), Globals.FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Globals.FORUM_EDIT_COMMENT_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Acts only on a successful edit that returned data. A missing comment id extra
            // becomes -1, and handleCommentEdited runs only if the presenter finds the comment.
            presenter.getCommentById(data.getLongExtra("EXTRA_PARAM_COMMENT_ID", -1))?.let { presenter.handleCommentEdited(it) }
        }
        // Other request codes and results go straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun logAnalyticsLikeSent() = logCommentEvent("like_comment")

    override fun logAnalyticsCommentReported() = logCommentEvent("report_comment")

    override fun logAnalyticsCommentDeleted() = logCommentEvent("delete_comment")

    override fun logAnalyticsCommentEdited() = logCommentEvent("edit_comment")

    private fun logCommentEvent(name: String) {
        presenter.firebaseAnalytics.logEvent(name) {
            param("category", "Knowledgebase")
            param("label", articleUrl ?: "")
            // When no profile is loaded the id is null, and its toString() is the text "null", so
            // that text is what gets hashed.
            param("id", CryptoHelper.convertToMD5(presenter.getProfileModel()?.id.toString()))
        }
    }
}
