/*
 * Builds the "Actual" dashboard screen, filling its sections from calls made by the injected
 * presenter: the header, knowledge base articles and categories, four community conversation
 * blocks, tracking circles, calculators and one coupon. Each section method clears its container
 * before adding new views, so the presenter can call it again to redraw. The conversation blocks
 * and the mother circle are created once, kept in fields and re-added on each update. The loader
 * shown in initContent is hidden only by the relevant-or-popular and preview conversation updates.
 * Each click logs a Firebase "actual_navigating" event, with the user's logged-in status as its
 * value, before it navigates.
 */
package hu.belnenia.miluklub.presentation.actual

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.imageview.ShapeableImageView

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ActualHeaderType
import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.model.KnowledgeBaseCategoryHelper
import hu.belnenia.miluklub.model.KnowledgeBaseCategoryModel
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.ActualHeader
import hu.belnenia.miluklub.presentation.base.uicomponents.ArticleCollapsed
import hu.belnenia.miluklub.presentation.base.uicomponents.ArticleExpanded
import hu.belnenia.miluklub.presentation.base.uicomponents.CalculatorListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.CircleItemBig
import hu.belnenia.miluklub.presentation.base.uicomponents.CouponCard
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.MainCategoryItem
import hu.belnenia.miluklub.presentation.base.uicomponents.MainNavigationBar
import hu.belnenia.miluklub.presentation.base.uicomponents.RelatedConversationBlock
import hu.belnenia.miluklub.presentation.base.uicomponents.RelatedConversationListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.TextLabel
import hu.belnenia.miluklub.presentation.coupon.CouponDetailsActivity
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.presentation.forum.ForumSearchActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseFullActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchActivity
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.presentation.profilecoupon.ProfileCouponActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsChildActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsFetusActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsMotherActivity
import hu.belnenia.miluklub.stub.ArticleCategoryModel
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.stub.ConversationPreviewModel
import hu.belnenia.miluklub.stub.CouponModel
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.ImageHelper

import java.util.ArrayList
import java.util.Date

import org.koin.android.ext.android.inject

/**
 * Activity of Actual screen
 */
class ActualActivity : BaseActivity(), IActualActivity {

    /**
     * The view and model of the first article from the latest showActualArticles call. Both are
     * replaced each time that method runs, and they are used to load the large header image into
     * that view.
     */
    private var firstArticleExpanded: ArticleExpanded? = null
    private var firstArticleModel: ArticleModel? = null

    /**
     * Conversation blocks, each created on the first call of its update method and reused after
     * that. Because the same view is added to llConversationsSection again on every update,
     * clearConversationsLayout must run before an update repeats. Otherwise addView fails with an
     * IllegalStateException, since the child already has a parent.
     */
    private var topFavouriteConversationBlock: RelatedConversationBlock? = null
    private var topCommentedConversationBlock: RelatedConversationBlock? = null
    private var topPopularConversationBlock: RelatedConversationBlock? = null
    private var topRelevantOrPopularConversationBlock: RelatedConversationBlock? = null

    /**
     * The Koin inject() delegate is lazy, so the presenter is resolved on first use.
     */
    private val actualPresenter: IActualPresenter by inject()

    /**
     * The single mother tracking circle, created once by addMotherTrackingCircleIfNeeded and
     * re-added each time the circles are rebuilt.
     */
    private var circleItemBigMother: CircleItemBig? = null

    /**
     * Sets the layout and header, wires the bottom navigation and shows the loader. The loader
     * stays up until a conversation update method calls hideLoader.
     */
    override fun initContent() {
        setContentView(R.layout.activity_actual)
        setupHeader()

        // The navigation bar takes a BasePresenter, so this cast throws if the injected presenter
        // is not one.
        findViewById<MainNavigationBar>(R.id.bottomNavigation).initWithContext(this, actualPresenter as BasePresenter)
        showLoader()

        // onMoreClickListener for More button
        val onMoreClickListener = View.OnClickListener {
            // The same event shape is used throughout this screen: category "Actual", a label for
            // the target section and the logged-in status as the value.
            actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                this.putString("category", "Actual")
                this.putString("label", "knowledgebase")
                this.putString("value", getLoggedInStatusForAnalytics())
            })
            navigate(KnowledgeBaseFullActivity::class.java)
        }
        findViewById<TextView>(R.id.tvMoreArticles).setOnClickListener(onMoreClickListener)
    }

    /**
     * Hands the injected presenter to the base activity.
     */
    override fun getPresenter(): ICvPresenter = actualPresenter

    /**
     * Setup header buttons
     */
    private fun setupHeader() {
        // Only the RIGHT header button is registered, and it opens the profile. Any other button
        // value falls into the empty branch and does nothing.
        val headerView = findViewById<HeaderView>(R.id.header)
        headerView.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    HeaderButtonType.RIGHT -> {
                        navigate(ProfileActivity::class.java)
                    }
                    else -> {
                    }
                }
            }
        }, HeaderButtonType.RIGHT)
    }

    /**
     * Header for logged-out users. It hides the profile icon and shows two buttons, whose clicks
     * go to the presenter's "already a member" and "want to be a member" handlers.
     */
    override fun setHeaderUnathorized() {
        findViewById<HeaderView>(R.id.header).hideIcon(HeaderButtonType.RIGHT)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerTitle = getString(R.string.actual_header_unathorized_title)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerSubtitle = getString(R.string.actual_header_unathorized_subtitle)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerDetails = getString(R.string.actual_header_unathorized_details)
        findViewById<ActualHeader>(R.id.dashboardHeader).setHeaderType(ActualHeaderType.DOUBLE_BUTTON)
        findViewById<ActualHeader>(R.id.dashboardHeader).leftButtonString = getString(R.string.landing_page_button_i_am_a_member)
        findViewById<ActualHeader>(R.id.dashboardHeader).rightButtonString = getString(R.string.landing_page_button_i_will_be_a_member)
        findViewById<ActualHeader>(R.id.dashboardHeader).setOnLeftButtonClickListener {
            actualPresenter.onAlreadyAMemberButtonClicked()
        }
        findViewById<ActualHeader>(R.id.dashboardHeader).setOnRightButtonClickListener {
            actualPresenter.onWantToBeAMemberButtonClicked()
        }
        findViewById<ActualHeader>(R.id.dashboardHeader).reloadComponent()
    }

    /**
     * Header for a logged-in user whose profile is incomplete. The name is put into the title
     * format string, and the single button opens MoreAboutYouActivity.
     */
    override fun setHeaderAuthorizedNotComplete(name: String?) {
        findViewById<HeaderView>(R.id.header).showIcon(HeaderButtonType.RIGHT)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerTitle = getString(R.string.actual_header_authorized_title, name)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerSubtitle = getString(R.string.actual_header_authorized_not_complete_subtitle)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerDetails = getString(R.string.actual_header_authorized_not_complete_details)
        findViewById<ActualHeader>(R.id.dashboardHeader).setHeaderType(ActualHeaderType.SIMPLE_BUTTON)
        findViewById<ActualHeader>(R.id.dashboardHeader).mainButtonString = getString(R.string.actual_header_authorized_not_complete_button)
        findViewById<ActualHeader>(R.id.dashboardHeader).reloadComponent()
        findViewById<ActualHeader>(R.id.dashboardHeader).setOnMainButtonClickListener {
            navigate(MoreAboutYouActivity::class.java)
        }
    }

    /**
     * Logged-in header with only the greeting title and the image. Subtitle, details and buttons
     * are not set here.
     */
    override fun setHeaderAuthorizedSimple(name: String?) {
        findViewById<HeaderView>(R.id.header).showIcon(HeaderButtonType.RIGHT)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerTitle = getString(R.string.actual_header_authorized_title, name)
        findViewById<ActualHeader>(R.id.dashboardHeader).setHeaderType(ActualHeaderType.IMAGE_ONLY)
        findViewById<ActualHeader>(R.id.dashboardHeader).reloadComponent()
    }

    /**
     * Logged-in header in CHILDREN mode, showing the given child.
     */
    override fun setHeaderAuthorizedBabySoon(child: ChildModel, name: String?) {
        findViewById<HeaderView>(R.id.header).showIcon(HeaderButtonType.RIGHT)
        findViewById<ActualHeader>(R.id.dashboardHeader).headerTitle = getString(R.string.actual_header_authorized_title, name)
        findViewById<ActualHeader>(R.id.dashboardHeader).setHeaderType(ActualHeaderType.CHILDREN)
        findViewById<ActualHeader>(R.id.dashboardHeader).setChild(child)
        findViewById<ActualHeader>(R.id.dashboardHeader).reloadComponent()
    }

    /**
     * Renders the article list. Index 0 gets an ArticleExpanded card with image, lead, labels and
     * recommended flag, and each later article gets an ArticleCollapsed row. For example, with
     * three articles, item 0 is expanded, item 1 is collapsed and item 2 is collapsed with extra
     * bottom padding. With an empty list the section is made visible but stays empty.
     */
    override fun showActualArticles(articles: ArrayList<ArticleModel>) {
        findViewById<ConstraintLayout>(R.id.clKnowledgeBase).visibility = View.VISIBLE
        // Clears the rows from any earlier call, so repeated calls replace the list rather than
        // append to it.
        findViewById<LinearLayout>(R.id.llArticlesList).removeAllViews()

        for (i in articles.indices) {
            if (i == 0) {
                val articleModel = articles[i]
                firstArticleModel = articleModel
                val articleItem = ArticleExpanded(applicationContext)
                firstArticleExpanded = articleItem

                // The title, author name, isRead, isRelevant, labels and url of the first article
                // must be non-null, or these !! operators throw.
                articleItem.setTitleName(articleModel.title!!)
                articleItem.setAuthorName(articleModel.author!!.name!!)

                if (!articleModel.lead.isNullOrEmpty()) {
                    articleItem.setDetailsText(articleModel.lead!!)
                }

                articleItem.setRead(articleModel.isRead!!)
                articleItem.addLabelList(setupLabels(articleModel))
                articleItem.setRecommended(articleModel.isRelevant!!)
                // The button opens the article by its url, passed as EXTRA_PARAM_ARTICLE_URL.
                articleItem.setOnButtonClickedListener {
                    actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                        this.putString("category", "Actual")
                        this.putString("label", "knowledgebase")
                        this.putString("value", getLoggedInStatusForAnalytics())
                    })
                    navigate(ArticleDetailsActivity::class.java, Pair("EXTRA_PARAM_ARTICLE_URL", articleModel.url!!))
                }
                // The image loads only when ImageHelper finds a main image URL. The target width
                // is the screen width converted by ViewHelper.pixelToDp, and background_head_image
                // is passed as the placeholder drawable.
                val recommendedArticleImageURL = ImageHelper.getMainImageUrlFromArticleModel(firstArticleModel!!)
                if (recommendedArticleImageURL != null) {
                    actualPresenter.getImageForImageView(
                            recommendedArticleImageURL,
                            firstArticleExpanded!!.findViewById<ShapeableImageView>(R.id.ivArticleHeaderImage),
                            R.drawable.background_head_image,
                            ViewHelper.pixelToDp(ViewHelper.getScreenWidth(applicationContext)),
                            false)
                }
                findViewById<LinearLayout>(R.id.llArticlesList).addView(articleItem)
            } else {
                val articleModel = articles[i]
                // Show rest of articles in a smaller version
                val articleItem = ArticleCollapsed(applicationContext)
                // Collapsed rows show only the title. Title and url must be non-null.
                articleItem.setTitle(articleModel.title!!)

                articleItem.setOnClickListener {
                    actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                        this.putString("category", "Actual")
                        this.putString("label", "knowledgebase")
                        this.putString("value", getLoggedInStatusForAnalytics())
                    })
                    navigate(ArticleDetailsActivity::class.java, Pair("EXTRA_PARAM_ARTICLE_URL", articleModel.url!!))
                }

                // Only the last row gets a bottom padding of margin_large. With a single article
                // no collapsed row exists, so no padding is added.
                if (i == articles.size - 1) {
                    articleItem.setPadding(0, 0, 0, resources.getDimension(R.dimen.margin_large).toInt())
                }

                findViewById<LinearLayout>(R.id.llArticlesList).addView(articleItem)
            }
        }
    }

    /**
     * Add labels to articles
     * @param articleModel
     */
    private fun setupLabels(articleModel: ArticleModel): ArrayList<TextLabel> {
        // Clicking a label logs two events and opens the label search. The profile id is sent only
        // as its MD5 hash.
        val labelList = arrayListOf<TextLabel>()
        // Builds one clickable TextLabel per label of the article. labels, label text and
        // labelType must be non-null.
        articleModel.labels!!.forEach {
            val textLabelItem = TextLabel(applicationContext)
            textLabelItem.articleLabelModel = it
            textLabelItem.setLabelText(it.label!!)
            textLabelItem.setOnClickListener {
                actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                    this.putString("category", "Actual")
                    this.putString("label", "knowledgebase")
                    this.putString("value", getLoggedInStatusForAnalytics())
                })
                actualPresenter.firebaseAnalytics.logEvent("search_label", Bundle().apply {
                    this.putString("category", "Knowledgebase")
                    // When no profile model is loaded, the nullable id turns into the string
                    // "null", and that string is what gets hashed.
                    this.putString("id", CryptoHelper.convertToMD5(actualPresenter.getProfileModel()?.id.toString()))
                })
                // Label type is sent as the enum ordinal. The child id extra is added only when
                // the label belongs to a child, and the label name is read back from the label's
                // apcLabel button text.
                if (textLabelItem.articleLabelModel!!.childId != null) {
                    navigate(KnowledgeBaseSearchActivity::class.java, Pair("EXTRA_PARAM_LABEL_TYPE", textLabelItem.articleLabelModel!!.labelType!!.ordinal),
                            Pair("EXTRA_PARAM_CHILD_ID", textLabelItem.articleLabelModel!!.childId!!),
                            Pair("EXTRA_PARAM_LABEL_NAME", textLabelItem.findViewById<AppCompatButton>(R.id.apcLabel).text))
                } else {
                    navigate(KnowledgeBaseSearchActivity::class.java, Pair("EXTRA_PARAM_LABEL_TYPE", textLabelItem.articleLabelModel!!.labelType!!.ordinal),
                            Pair("EXTRA_PARAM_LABEL_NAME", textLabelItem.findViewById<AppCompatButton>(R.id.apcLabel).text))
                }
            }
            labelList.add(textLabelItem)
        }
        return labelList
    }

    /**
     * Lists the top-level categories, those with a null parentId and a non-empty name, as "name
     * (count)" rows. A category named "Nutrition" with 12 published articles shows "Nutrition
     * (12)". Subcategories and unnamed categories are skipped.
     */
    override fun loadCategories(categories: ArrayList<ArticleCategoryModel>) {
        // clear previous category list items
        findViewById<LinearLayout>(R.id.llKnowledgeCategories).removeAllViews()

        // The title is only ever made visible here, and an empty list leaves its current
        // visibility unchanged.
        if (categories.isNotEmpty()) {
            findViewById<TextView>(R.id.tvCategoriesTitle).visibility = View.VISIBLE
        }
        // One LayoutParams instance is shared by every category row: normal margins left and
        // right, none on top, and extra-small at the bottom.
        val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        param.setMargins(
                resources.getDimensionPixelSize(R.dimen.margin_normal), 0,
                resources.getDimensionPixelSize(R.dimen.margin_normal),
                resources.getDimensionPixelSize(R.dimen.margin_extra_small)
        )
        val knowledgeBaseCategoryModelArrayList = arrayListOf<KnowledgeBaseCategoryModel>()
        for (k in categories.indices) {
            if (categories[k].parentId == null) {
                val i = k
                if (!categories[i].name.isNullOrEmpty()) {
                    knowledgeBaseCategoryModelArrayList.add(KnowledgeBaseCategoryHelper.convertKnowledgeCategoryFromStub(categories[i]))

                    val mainCategoryItem = MainCategoryItem(this)

                    // Set margin not full width
                    mainCategoryItem.setSeparatorMarginNotFullWidth()
                    mainCategoryItem.setText(categories[i].name!! + " (" + categories[i].publishedArticleCount + ")")
                    mainCategoryItem.showSeparator(false)
                    mainCategoryItem.setOnClickListener {
                        actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                            this.putString("category", "Actual")
                            this.putString("label", "knowledgebase")
                            this.putString("value", getLoggedInStatusForAnalytics())
                        })
                        actualPresenter.firebaseAnalytics.logEvent("article_category", Bundle().apply {
                            this.putString("category", "Knowledgebase")
                            this.putString("label", categories[i].name!!)
                        })
                        // Opens the full knowledge base filtered to this category, passing its
                        // non-null id and name.
                        navigateWithFinish(KnowledgeBaseFullActivity::class.java, true, false,
                                Pair("EXTRA_PARAM_ARTICLE_CATEGORY_ID", categories[i].id!!),
                                Pair("EXTRA_PARAM_ARTICLE_CATEGORY_NAME", categories[i].name!!))
                    }

                    mainCategoryItem.layoutParams = param
                    findViewById<LinearLayout>(R.id.llKnowledgeCategories).addView(mainCategoryItem)
                }
            }
        }
    }

    /**
     * Empties the conversation section, so the reused blocks can be added to it again by the
     * update methods.
     */
    override fun clearConversationsLayout() {
        findViewById<LinearLayout>(R.id.llConversationsSection).apply { removeAllViews() }
    }

    /**
     * Setup RelatedConversationBlock component
     * @param relatedConversationBlock Main RelatedConversationBlock component
     * @param conversations ArrayList of Conversation Model
     * @param conversationType Type of the conversation for ListItem
     * @param moreTextOnClickListener onClickLitener method for More section
     */
    private fun setupRelatedConversationBlock(
        relatedConversationBlock: RelatedConversationBlock?,
        conversations: ArrayList<ConversationModel>,
        conversationType: ConversationType,
        moreTextOnClickListener: View.OnClickListener
    ) {
        // Clears the block's previous rows, then adds one RelatedConversationListItem per
        // conversation, carrying its model, title, comment counts, type and an optional square
        // image.
        relatedConversationBlock!!.findViewById<LinearLayout>(R.id.llConversationsList).removeAllViews()
        // The More listener is set inside this loop, so for an empty list it is not set here. In
        // that case handleConversationResults has already hidden tvMore.
        conversations.forEach {
            val conversationItem = RelatedConversationListItem(this)
            conversationItem.conversationModel = it
            conversationItem.setTitle(it.title!!)
            conversationItem.setCommentCountText(it.commentCount, it.newComment)
            conversationItem.type = conversationType
            val recommendedArticleImageURL = ImageHelper.getSquareImageUrlFromConversationModel(it)
            if (recommendedArticleImageURL != null) {
                actualPresenter.getImageForImageView(
                        recommendedArticleImageURL,
                        conversationItem.findViewById<ShapeableImageView>(R.id.ivImage),
                        R.drawable.background_head_image_small_border,
                        ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this)),
                        false)
            }
            relatedConversationBlock.addConversationListItem(conversationItem)
            relatedConversationBlock.setMoreTextOnClickListener(moreTextOnClickListener)
        }
    }

    /**
     * There are some common work when handling the conversation data. This is their place.
     * @param conversations List of conversations.
     * @param relatedConversationBlock The displayer block. It is made visible here.
     */
    private fun handleConversationResults(conversations: ArrayList<ConversationModel>, relatedConversationBlock: RelatedConversationBlock?) {
        // With no conversations, the block shows tvNoData instead of the More link. The section
        // and community title are made visible only when some block has data. The block itself is
        // made visible in both cases.
        if (conversations.isEmpty()) {
            relatedConversationBlock!!.findViewById<TextView>(R.id.tvMore).visibility = View.GONE
            relatedConversationBlock.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llConversationsSection).apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tvCommunityTitle).apply { visibility = View.VISIBLE }

            relatedConversationBlock!!.findViewById<TextView>(R.id.tvMore).visibility = View.VISIBLE
            relatedConversationBlock.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        relatedConversationBlock.visibility = View.VISIBLE
    }

    /**
     * Configures the favourites block with a star icon, fills it and appends it to the
     * conversation section. Its More link opens the forum search with the FAVOURITE type ordinal.
     */
    override fun updateTopFavouriteConversations(conversations: ArrayList<ConversationModel>) {
        if (topFavouriteConversationBlock == null) {
            topFavouriteConversationBlock = RelatedConversationBlock(this)
        }
        topFavouriteConversationBlock!!.setTitle(getString(R.string.related_conversation_block_title_favourites))
        topFavouriteConversationBlock!!.setHeaderIcon(R.drawable.ic_star)
        topFavouriteConversationBlock!!.setHeaderIconTint(R.color.dark_grey)
        topFavouriteConversationBlock!!.setTitleTextColor(R.color.dark_grey)
        // Runs before setupRelatedConversationBlock. The visibility it sets does not depend on the
        // rows added later.
        handleConversationResults(conversations, topFavouriteConversationBlock)
        val moreTextOnClickListener = View.OnClickListener {
            actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                this.putString("category", "Actual")
                this.putString("label", "forum")
                this.putString("value", getLoggedInStatusForAnalytics())
            })
            navigate(ForumSearchActivity::class.java, Pair("EXTRA_PARAM_CONVERSATION_TYPE", ConversationType.FAVOURITE.ordinal))
        }
        setupRelatedConversationBlock(topFavouriteConversationBlock, conversations, ConversationType.FAVOURITE, moreTextOnClickListener)
        // Must run after the rows are added, because it attaches listeners only to the items
        // already in the block.
        setOnItemClickListeners(topFavouriteConversationBlock)
        findViewById<LinearLayout>(R.id.llConversationsSection).addView(topFavouriteConversationBlock)
    }

    /**
     * Same flow as the favourites block, with the commented title and icon and the COMMENTED type.
     */
    override fun updateTopCommentedConversations(conversations: ArrayList<ConversationModel>) {
        if (topCommentedConversationBlock == null) {
            topCommentedConversationBlock = RelatedConversationBlock(this)
        }
        topCommentedConversationBlock!!.setTitle(getString(R.string.related_conversation_block_title_commented))
        topCommentedConversationBlock!!.setHeaderIcon(R.drawable.ic_message_circle_grey)
        topCommentedConversationBlock!!.setHeaderIconTint(R.color.dark_grey)
        topCommentedConversationBlock!!.setTitleTextColor(R.color.dark_grey)
        handleConversationResults(conversations, topCommentedConversationBlock)
        val moreTextOnClickListener = View.OnClickListener {
            actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                this.putString("category", "Actual")
                this.putString("label", "forum")
                this.putString("value", getLoggedInStatusForAnalytics())
            })
            navigate(ForumSearchActivity::class.java, Pair("EXTRA_PARAM_CONVERSATION_TYPE", ConversationType.COMMENTED.ordinal))
        }
        setupRelatedConversationBlock(topCommentedConversationBlock, conversations, ConversationType.COMMENTED, moreTextOnClickListener)
        setOnItemClickListeners(topCommentedConversationBlock)
        findViewById<LinearLayout>(R.id.llConversationsSection).addView(topCommentedConversationBlock)
    }

    /**
     * isRelevant picks the title, the icon (user or thumbs-up), the forum search type and the item
     * type together: RELEVANT when true, POPULAR when false. This block is separate from the
     * preview-based popular block.
     */
    override fun updateTopRelevantOrPopularConversations(conversations: ArrayList<ConversationModel>, isRelevant: Boolean) {
        if (topRelevantOrPopularConversationBlock == null) {
            topRelevantOrPopularConversationBlock = RelatedConversationBlock(this)
        }
        topRelevantOrPopularConversationBlock!!.setTitle(
                if (isRelevant) getString(R.string.related_conversation_block_title_relevant)
                else getString(R.string.related_conversation_block_title_popular))
        topRelevantOrPopularConversationBlock!!.setHeaderIcon(if (isRelevant) R.drawable.ic_user
        else R.drawable.ic_thumbs_up)

        topRelevantOrPopularConversationBlock!!.setHeaderIconTint(R.color.dark_grey)
        topRelevantOrPopularConversationBlock!!.setTitleTextColor(R.color.dark_grey)
        handleConversationResults(conversations, topRelevantOrPopularConversationBlock)
        val moreTextOnClickListener = View.OnClickListener {
            actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                this.putString("category", "Actual")
                this.putString("label", "forum")
                this.putString("value", getLoggedInStatusForAnalytics())
            })
            navigate(
                    ForumSearchActivity::class.java,
                    Pair("EXTRA_PARAM_CONVERSATION_TYPE",
                            if (isRelevant) ConversationType.RELEVANT.ordinal
                            else ConversationType.POPULAR.ordinal)
            )
        }
        setupRelatedConversationBlock(
                topRelevantOrPopularConversationBlock,
                conversations,
                if (isRelevant) ConversationType.RELEVANT
                else ConversationType.POPULAR,
                moreTextOnClickListener)
        setOnItemClickListeners(topRelevantOrPopularConversationBlock)
        findViewById<LinearLayout>(R.id.llConversationsSection).addView(topRelevantOrPopularConversationBlock)

        // This is one of the two places that hide the loader shown in initContent.
        hideLoader()
    }

    /**
     * Flattens the conversations of all previews, in order, into the popular block. For example,
     * previews holding [a, b] and [c] give [a, b, c]. Each preview's conversations list must be
     * non-null.
     */
    override fun updatePreviewConversations(conversationPreviews: ArrayList<ConversationPreviewModel>) {
        if (topPopularConversationBlock == null) {
            topPopularConversationBlock = RelatedConversationBlock(this)
        }
        topPopularConversationBlock!!.setTitle(getString(R.string.forum_title_popular_conversations))
        topPopularConversationBlock!!.setHeaderIcon(R.drawable.ic_comment_like)
        topPopularConversationBlock!!.setHeaderIconTint(R.color.dark_grey)
        topPopularConversationBlock!!.setTitleTextColor(R.color.dark_grey)
        val allConversations = arrayListOf<ConversationModel>()
        conversationPreviews.forEach {
            it.conversations!!.forEach { conversationModel ->
                allConversations.add(conversationModel)
            }
        }
        handleConversationResults(allConversations, topPopularConversationBlock)
        val moreTextOnClickListener = View.OnClickListener {
            actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                this.putString("category", "Actual")
                this.putString("label", "forum")
                this.putString("value", getLoggedInStatusForAnalytics())
            })
            navigate(ForumSearchActivity::class.java, Pair("EXTRA_PARAM_CONVERSATION_TYPE", ConversationType.POPULAR.ordinal))
        }
        setupRelatedConversationBlock(topPopularConversationBlock, allConversations, ConversationType.POPULAR, moreTextOnClickListener)
        setOnItemClickListeners(topPopularConversationBlock)
        findViewById<LinearLayout>(R.id.llConversationsSection).addView(topPopularConversationBlock)

        // Hides the loader. This also runs when setEmptyRelevantArticleViews passes an empty list.
        hideLoader()
    }

    /**
     * Rebuilds the tracking circles. It clears and hides the flex layout and its title first, then
     * adds the child circles in display order and, for mothers, the mother circle after them.
     */
    override fun initTrackingCircles() {
        findViewById<FlexboxLayout>(R.id.flTrackingCircles).removeAllViews()
        findViewById<TextView>(R.id.tvHappenedToday).visibility = View.GONE
        findViewById<FlexboxLayout>(R.id.flTrackingCircles).visibility = View.GONE

        val oldChildToAdd = arrayListOf<ChildModel>()
        var newChildToAdd: ChildModel? = null
        val children = actualPresenter.getChildren()
        // With no children, only the mother circle can appear, and fathers get the bigger
        // knowledge base top margin instead.
        if (children.isEmpty()) {
            addMotherTrackingCircleIfNeeded()
            if (actualPresenter.getProfileModel()?.role == ProfileRole.FATHER) {
                addKnowledgebaseSectionMargin()
            }
            return
        }
        // Sorts in place using ChildModel's natural ordering before splitting.
        children.sort()

        findViewById<TextView>(R.id.tvHappenedToday).visibility = View.VISIBLE
        findViewById<FlexboxLayout>(R.id.flTrackingCircles).visibility = View.VISIBLE

        // A child whose birthDate is after now counts as a fetus. Only the last such child in
        // sorted order is kept, and it is moved to the front. For example, sorted [A (born), F
        // (due), B (born)] is shown as [F, A, B]. birthDate must be non-null.
        for (k in children.indices) {
            if (children[k].birthDate!!.after(Date())) {
                newChildToAdd = children[k]
            } else {
                oldChildToAdd.add(children[k])
            }
        }
        if (newChildToAdd != null) {
            oldChildToAdd.add(0, newChildToAdd)
        }
        oldChildToAdd.forEachIndexed { index: Int, childModel: ChildModel ->
            val circleItemBig = CircleItemBig(this)
            circleItemBig.setLabelWithSubtitle(childModel.name, getString(R.string.diary_of_subtitle))
            circleItemBig.setOnClickListener {
                // For mothers the first tab is the mother's, so the child tabs are shifted by one
                var tabIndex = index
                // Example: for a mother, the circle at display index 0 opens tab 1.
                if (actualPresenter.getProfileModel()?.role == ProfileRole.MOTHER) {
                    tabIndex++
                }

                // The fetus-or-child check runs again at click time, against the current date.
                if (childModel.birthDate!!.after(Date())) {
                    // It is a fetus
                    actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                        this.putString("category", "Actual")
                        this.putString("label", "fetus_diary")
                        this.putString("value", getLoggedInStatusForAnalytics())
                    })
                    navigate(TrackingSymptomsFetusActivity::class.java, Pair("EXTRA_PARAM_TRACKING_TABINDEX", tabIndex),
                            Pair("EXTRA_PARAM_CHILD_ID", childModel.id!!))
                } else {
                    // It is a child
                    actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                        this.putString("category", "Actual")
                        this.putString("label", "baby_diary")
                        this.putString("value", getLoggedInStatusForAnalytics())
                    })
                    navigate(TrackingSymptomsChildActivity::class.java, Pair("EXTRA_PARAM_TRACKING_TABINDEX", tabIndex),
                            Pair("EXTRA_PARAM_CHILD_ID", childModel.id!!))
                }
            }
            // The right padding spaces the circles apart. The circle's background color comes from
            // the child's color string, which must be non-null.
            circleItemBig.setPadding(0, resources.getDimension(R.dimen.margin_small).toInt(), resources.getDimension(R.dimen.margin_extra_large_actual_screen_people_between).toInt(), 0)
            circleItemBig.setTextColor(R.color.link)
            circleItemBig.setEllipsize()
            circleItemBig.setBackgroundColorFromString(childModel.color!!)

            findViewById<FlexboxLayout>(R.id.flTrackingCircles).addView(circleItemBig)
        }
        // The mother circle is appended after the child circles.
        addMotherTrackingCircleIfNeeded()
        // Children are always non-empty at this point, since the empty case returned earlier, so
        // the reduced margin is applied.
        if (children.isNotEmpty()) {
            reduceKnowledgebaseSectionMargin()
        } else {
            if (actualPresenter.getProfileModel()?.role == ProfileRole.FATHER) {
                addKnowledgebaseSectionMargin()
                findViewById<FlexboxLayout>(R.id.flTrackingCircles).visibility = View.GONE
                findViewById<TextView>(R.id.tvHappenedToday).visibility = View.GONE
            }
        }
    }

    /**
     * Use the global circle if we need it.
     */
    private fun addMotherTrackingCircleIfNeeded() {
        // Adds or removes the shared mother circle based on the profile role. For a MOTHER, the
        // given name and color must be non-null.
        val profileModel = actualPresenter.getProfileModel()
        if (profileModel?.role == ProfileRole.MOTHER) {
            // Reusing the instance only works because initTrackingCircles removes all views first.
            // Adding a circle that is still attached would throw.
            if (circleItemBigMother == null) {
                circleItemBigMother = CircleItemBig(this)
            }
            circleItemBigMother!!.setLabelWithSubtitle(profileModel.givenName!!, getString(R.string.diary_of_subtitle))
            circleItemBigMother!!.setOnItemClickListener {
                navigate(TrackingSymptomsMotherActivity::class.java)
            }
            circleItemBigMother!!.setTextColor(R.color.link)
            circleItemBigMother!!.setBackgroundColorFromString(actualPresenter.getProfileModel()!!.color!!)

            circleItemBigMother!!.setPadding(0, resources.getDimension(R.dimen.margin_small).toInt(), 0, 0)

            // Showing the circle also shows the section and its title and reduces the knowledge
            // base margin.
            findViewById<FlexboxLayout>(R.id.flTrackingCircles).addView(circleItemBigMother)
            findViewById<TextView>(R.id.tvHappenedToday).visibility = View.VISIBLE
            findViewById<FlexboxLayout>(R.id.flTrackingCircles).visibility = View.VISIBLE
            reduceKnowledgebaseSectionMargin()
        } else {
            // For any other role, a circle left from an earlier call is detached.
            if (circleItemBigMother != null) {
                findViewById<FlexboxLayout>(R.id.flTrackingCircles).removeView(circleItemBigMother)
            }
        }
    }

    /**
     * Sets the knowledge base section's top margin to margin_large, its smaller spacing, used when
     * tracking circles are shown. The cast requires that section to sit in a ConstraintLayout.
     */
    override fun reduceKnowledgebaseSectionMargin() {
        val clAnyIllness = findViewById<ConstraintLayout>(R.id.clKnowledgeBase)
        // The margin is changed on the existing params, and these are assigned back so the view is
        // laid out again.
        val params = clAnyIllness.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, resources.getDimension(R.dimen.margin_large).toInt(), 0, 0)
        clAnyIllness.layoutParams = params
    }

    /**
     * Shows three calculator entries (mother, fetus, child) only to logged-out users. Each one
     * opens its tracking activity with no extras. For logged-in users the list is emptied and its
     * title is hidden.
     */
    override fun setCalculatorsVisibility(isLoggedIn: Boolean) {
        findViewById<LinearLayout>(R.id.llCalculatorsSection).removeAllViews()
        // If the user is not logged it, then calculators are visible, and vice-versa.
        findViewById<TextView>(R.id.tvCalculatorsTitle).apply { visibility = if (isLoggedIn) View.GONE else View.VISIBLE }
        if (!isLoggedIn) {
            val recyclerView = findViewById<LinearLayout>(R.id.llCalculatorsSection)

            // Each entry follows the same pattern: title, details and icon, then a click that logs
            // the matching diary label and navigates.
            val motherCalculatorListItem = CalculatorListItem(this)
            motherCalculatorListItem.setTitle(getString(R.string.actual_calculator_mother_title))
            motherCalculatorListItem.setDetails(getString(R.string.actual_calculator_mother_details))
            motherCalculatorListItem.setIcon(R.drawable.ic_hexagon)
            motherCalculatorListItem.setOnClickListener {
                actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                    this.putString("category", "Actual")
                    this.putString("label", "mother_diary")
                    this.putString("value", getLoggedInStatusForAnalytics())
                })
                navigate(TrackingSymptomsMotherActivity::class.java)
            }
            recyclerView.addView(motherCalculatorListItem)

            val fetusCalculatorListItem = CalculatorListItem(this)
            fetusCalculatorListItem.setTitle(getString(R.string.actual_calculator_fetus_title))
            fetusCalculatorListItem.setDetails(getString(R.string.actual_calculator_fetus_details))
            fetusCalculatorListItem.setIcon(R.drawable.ic_calendar)
            fetusCalculatorListItem.setOnClickListener {
                actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                    this.putString("category", "Actual")
                    this.putString("label", "fetus_diary")
                    this.putString("value", getLoggedInStatusForAnalytics())
                })
                navigate(TrackingSymptomsFetusActivity::class.java)
            }
            recyclerView.addView(fetusCalculatorListItem)

            val childCalculatorListItem = CalculatorListItem(this)
            childCalculatorListItem.setTitle(getString(R.string.actual_calculator_child_title))
            childCalculatorListItem.setDetails(getString(R.string.actual_calculator_child_details))
            childCalculatorListItem.setIcon(R.drawable.ic_trending_up)
            childCalculatorListItem.setOnClickListener {
                actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                    this.putString("category", "Actual")
                    this.putString("label", "baby_diary")
                    this.putString("value", getLoggedInStatusForAnalytics())
                })
                navigate(TrackingSymptomsChildActivity::class.java)
            }
            recyclerView.addView(childCalculatorListItem)

            findViewById<TextView>(R.id.tvCalculatorsTitle).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llCalculatorsSection).visibility = View.VISIBLE
        }
    }

    /**
     * Set the header image by the profile role
     */
    override fun setHeaderImage(role: ProfileRole?) {
        // A null role gets the mother image. Any other non-mother role gets the father image. If
        // the drawable cannot be loaded, the header is left unchanged.
        if (role == ProfileRole.MOTHER || role == null) {
            ContextCompat.getDrawable(this, R.drawable.actual_header_mother)?.apply {
                findViewById<ActualHeader>(R.id.dashboardHeader).setHeaderImage(this)
            }
        } else {
            ContextCompat.getDrawable(this, R.drawable.actual_header_father)?.apply {
                findViewById<ActualHeader>(R.id.dashboardHeader).setHeaderImage(this)
            }
        }
    }

    /**
     * Fills three conversation blocks with empty lists, so each shows its no-data text. The
     * preview update also hides the loader. The relevant-or-popular block is not touched.
     */
    override fun setEmptyRelevantArticleViews() {
        updatePreviewConversations(ArrayList())
        updateTopCommentedConversations(ArrayList())
        updateTopFavouriteConversations(ArrayList())
    }

    /**
     * Shows at most one coupon card. It uses the first coupon whose stored expiry date is missing
     * or still in the future. If none qualify, the whole coupon section is hidden.
     */
    override fun getCouponsSuccess(coupons: ArrayList<CouponModel>?) {
        findViewById<LinearLayout>(R.id.llCoupons).removeAllViews()
        // The More listener is set before the null check, so it is wired even when no coupon list
        // arrives.
        findViewById<TextView>(R.id.tvCouponMore).setOnClickListener { navigate(ProfileCouponActivity::class.java) }
        // A null list returns after clearing the cards and leaves the section's visibility as it
        // was.
        if (coupons == null) {
            return
        }
        // Exactly one of the two description texts is shown, depending on the presenter's
        // logged-in state.
        findViewById<LinearLayout>(R.id.llCoupons).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCouponTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCouponMore).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCouponLogInDesc).visibility = View.GONE
        findViewById<TextView>(R.id.tvCouponLogOutDesc).visibility = View.GONE
        if (!actualPresenter.isLoggedIn()) {
            findViewById<TextView>(R.id.tvCouponLogOutDesc).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvCouponLogInDesc).visibility = View.VISIBLE
        }
        for (coupon in coupons) {
            // The expiry date is read from preferences by coupon id, which must be non-null. For
            // example, with [c1 expired yesterday, c2 no stored date, c3], c1 is skipped, c2 is
            // shown and the loop stops.
            val date = actualPresenter.getExpireDateFromPreference(coupon.id!!)
            // Display the coupon if it has no stored expire date or that date has not passed yet
            if (date == null || date.after(Date())) {
                val couponCard = CouponCard(this)
                couponCard.setCouponTitle(coupon.name.toString())
                // A date range is shown as "begin - end" only when both dates exist. Otherwise the
                // R.string.constant text is used.
                if (coupon.beginDate != null && coupon.endDate != null) {
                    couponCard.setValidationDateVisibility()
                    val beginDate = IDateHelper.formatDateToStringWithMonthName(coupon.beginDate!!)
                    val endDate = IDateHelper.formatDateToStringWithMonthName(coupon.endDate!!)
                    couponCard.setValidationDate("${beginDate} - $endDate")
                } else {
                    couponCard.setValidationDate(getString(R.string.constant))
                }
                // The image URL must be non-null.
                couponCard.setImagePreview(coupon.imageURL!!)
                couponCard.setOnButtonClickedListener {
                    navigate(CouponDetailsActivity::class.java, Pair("EXTRA_PARAM_COUPON_ID", coupon.id!!))
                }
                findViewById<LinearLayout>(R.id.llCoupons).addView(couponCard)
                // Only add one coupon to the view
                if (findViewById<LinearLayout>(R.id.llCoupons).childCount == 1) {
                    break
                }
            }
        }
        // No coupon qualified, so the title, More link and both descriptions are hidden along with
        // the empty container.
        if (findViewById<LinearLayout>(R.id.llCoupons).childCount == 0) {
            findViewById<LinearLayout>(R.id.llCoupons).visibility = View.GONE
            findViewById<TextView>(R.id.tvCouponMore).visibility = View.GONE
            findViewById<TextView>(R.id.tvCouponTitle).visibility = View.GONE
            findViewById<TextView>(R.id.tvCouponLogOutDesc).visibility = View.GONE
            findViewById<TextView>(R.id.tvCouponLogInDesc).visibility = View.GONE
        }
    }

    /**
     * Scrolls the main ScrollView to its top.
     */
    override fun smoothScrollToTheTop() {
        // post defers the scroll until the message queue reaches it, after the layout work already
        // queued from views just added, so fullScroll uses the updated content height.
        findViewById<ScrollView>(R.id.svMainContent).post {
            findViewById<ScrollView>(R.id.svMainContent).fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Sets a bigger top margin on the knowledge base section.
     */
    private fun addKnowledgebaseSectionMargin() {
        // Sets the knowledge base section's top margin to margin_big. This is used for fathers
        // with no tracking circles, in place of the reduced margin.
        val clAnyIllness = findViewById<ConstraintLayout>(R.id.clKnowledgeBase)
        val params = clAnyIllness.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, resources.getDimension(R.dimen.margin_big).toInt(), 0, 0)
        clAnyIllness.layoutParams = params
    }

    /**
     * Adds navigation to every row currently in the block. The rows must already be there, so this
     * must run after setupRelatedConversationBlock.
     */
    private fun setOnItemClickListeners(relatedConversationBlock: RelatedConversationBlock?) {
        relatedConversationBlock!!.getConversationListItems().forEach { item ->
            item.addOnClickListener {
                actualPresenter.firebaseAnalytics.logEvent("actual_navigating", Bundle().apply {
                    this.putString("category", "Actual")
                    this.putString("label", "forum")
                    this.putString("value", getLoggedInStatusForAnalytics())
                })
                // Items without a conversation model log only the navigation event and do not
                // navigate. Otherwise a "conversation_read" event is logged with title and id, and
                // the details screen opens with the non-null id.
                item.conversationModel?.let { model ->
                    actualPresenter.firebaseAnalytics.logEvent("conversation_read", Bundle().apply {
                        this.putString("category", "Forum")
                        this.putString("label", model.title.toString())
                        this.putString("value", model.id.toString())
                    })
                    navigate(ForumConversationDetailsActivity::class.java, Pair("EXTRA_PARAM_CONVERSATION_ID", model.id!!))
                }
            }
        }
    }
}
