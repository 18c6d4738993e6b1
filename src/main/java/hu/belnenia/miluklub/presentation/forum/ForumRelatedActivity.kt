/*
 * Shows the forum's recommended tab: three blocks of conversations (favourites, most commented,
 * and recommended-or-popular) that are filled when the presenter calls the update methods.
 * initContent builds the navigation bar, the tab layout and the header, and choosing the
 * full-forum tab replaces this screen with ForumFullActivity. Each update call first switches the
 * block's more and no-data texts in handleConversationResults, then rebuilds its rows in
 * setupRelatedConversationBlock, and only then binds the row clicks, because
 * setOnItemClickListeners walks the rows that are already added.
 */
package hu.belnenia.miluklub.presentation.forum

import android.os.Build
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.enums.ForumSection
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.MainNavigationBar
import hu.belnenia.miluklub.presentation.base.uicomponents.RelatedConversationBlock
import hu.belnenia.miluklub.presentation.base.uicomponents.RelatedConversationListItem
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.util.ImageHelper

import org.koin.android.ext.android.inject

class ForumRelatedActivity : BaseActivity(), IForumRelatedActivity{

    /**
     * Resolved lazily through Koin. The same instance is returned by getPresenter and is cast to
     * BasePresenter for the navigation bar.
     */
    private val presenter by inject<IForumRelatedPresenter>()

    override fun getPresenter(): ICvPresenter {
        return presenter
    }

    /**
     * The content view must be set before the findViewById calls below; without it they find no
     * views and the non-null lookups fail.
     */
    override fun initContent() {
        setContentView(R.layout.activity_forum_related)

        // Init navigation bar
        findViewById<MainNavigationBar>(R.id.forumBottomNavigation).initWithContext(this, presenter as BasePresenter)

        // Setup tab layout
        setupTabLayout()

        // Setup header
        setupHeader()
    }

    private fun setupHeader() {
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(object :
            HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    HeaderButtonType.RIGHT -> {
                        // We don't need to check isLoggedIn(), because button is hidden in case of not logged in state.
                        navigate(ProfileActivity::class.java)
                    }
                    else -> {}
                }
            }
        }, HeaderButtonType.RIGHT) // We interested only in right button.

    }

    private fun setupTabLayout() {
        // The tab index comes from the enum ordinal, so the order of ForumSection must match the
        // tab order in the layout. The safe calls below tolerate a null tab from getTabAt.
        val recommendedTabView = findViewById<TabLayout>(R.id.tabLayout).getTabAt(ForumSection.RECOMMENDED.ordinal)
        findViewById<TabLayout>(R.id.tabLayout).selectTab(recommendedTabView)

        // customView is assigned before the width and height are set, because a new TextView has
        // null layoutParams until it is added to a parent.
        val textView = TextView(this)
        recommendedTabView?.customView = textView
        textView.layoutParams.width = WRAP_CONTENT
        textView.layoutParams.height = WRAP_CONTENT
        textView.text = recommendedTabView?.text
        // TextView.setTextAppearance(int) exists only from API 23 (M), so older devices go through
        // TextViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textView.setTextAppearance(R.style.SelectedTabTextStyle)
        else
            TextViewCompat.setTextAppearance(textView, R.style.SelectedTabTextStyle)

        // The listener is added after the selectTab call above, so that initial selection does not
        // trigger navigation.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Choosing the full tab finishes this activity and opens ForumFullActivity instead
                // of switching content in place. The other two callbacks do nothing.
                if (tab.position == ForumSection.FULL.ordinal) {
                    navigateWithFinish(ForumFullActivity::class.java, false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * Rebuilds one block's list. Existing rows are removed first so that repeated update calls do
     * not pile up duplicates, then one RelatedConversationListItem is created for each model, in
     * list order. With an empty list the loop never runs, so this call sets no more-text listener.
     */
    private fun setupRelatedConversationBlock(
        relatedConversationBlock: RelatedConversationBlock,
        conversations: ArrayList<ConversationModel>,
        type: ConversationType,
        moreTextOnClickListener: View.OnClickListener
    ) {
        relatedConversationBlock.findViewById<LinearLayout>(R.id.llConversationsList).removeAllViews()
        relatedConversationBlock.setHeaderIconTint(R.color.base_text)

        conversations.forEach { conversationModel ->
            val relatedConversationListItem = RelatedConversationListItem(this@ForumRelatedActivity)
            relatedConversationListItem.conversationModel = conversationModel
            // The title must be non-null; a model with a null title throws here and the rows after
            // it are not added.
            relatedConversationListItem.setTitle(conversationModel.title!!)
            relatedConversationListItem.setCommentCountText(
                conversationModel.commentCount,
                conversationModel.newComment
            )
            relatedConversationListItem.setType(type)

            val imageUrl = ImageHelper.getSquareImageUrlFromConversationModel(conversationModel)
            // Rows with no square image URL keep what the layout gives ivImage. For the others the
            // presenter loads the image with the rounded placeholder, using the screen width
            // passed through ViewHelper.pixelToDp as the target width.
            if(imageUrl != null) {
                presenter.getImageForImageView(
                    imageUrl,
                    relatedConversationListItem.findViewById<ShapeableImageView>(R.id.ivImage),
                    R.drawable.background_small_rounded_head_image,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this@ForumRelatedActivity)),
                    false
                )
            }

            relatedConversationBlock.addConversationListItem(relatedConversationListItem)

            // The same listener is set on every pass, so the block gets it whenever at least one
            // conversation exists.
            relatedConversationBlock.setMoreTextOnClickListener(moreTextOnClickListener)
        }
    }

    /**
     * Switches the block's footer texts. For example, an empty list hides tvMore and shows
     * tvNoData, and a list of two does the opposite. The block itself is made visible in both
     * cases.
     */
    private fun handleConversationResults(
        conversations: ArrayList<ConversationModel>,
        relatedConversationBlock: RelatedConversationBlock
    ) {
        if (conversations.isEmpty()) {
            relatedConversationBlock.findViewById<TextView>(R.id.tvMore).visibility = GONE
            relatedConversationBlock.findViewById<TextView>(R.id.tvNoData).visibility = VISIBLE
        } else {
            relatedConversationBlock.findViewById<TextView>(R.id.tvMore).visibility = VISIBLE
            relatedConversationBlock.findViewById<TextView>(R.id.tvNoData).visibility = GONE
        }

        relatedConversationBlock.visibility = VISIBLE
    }

    /**
     * The more text opens ForumSearchActivity with FAVOURITE's ordinal as an int extra, so the
     * receiving screen has to read it back through the same enum order.
     */
    override fun updateTopFavouriteConversations(conversations: ArrayList<ConversationModel>) {
        handleConversationResults(conversations, findViewById<RelatedConversationBlock>(R.id.rcbFavourites))

        setupRelatedConversationBlock(
            findViewById<RelatedConversationBlock>(R.id.rcbFavourites),
            conversations,
            ConversationType.FAVOURITE,
            View.OnClickListener {
                navigate(
                    ForumSearchActivity::class.java,
                    "EXTRA_PARAM_CONVERSATION_TYPE" to ConversationType.FAVOURITE.ordinal
                )
            }
        )

        setOnItemClickListeners(findViewById<RelatedConversationBlock>(R.id.rcbFavourites))
    }

    /**
     * Same flow as the favourites block, for rcbCommented and the COMMENTED type.
     */
    override fun updateTopCommentedConversations(conversations: ArrayList<ConversationModel>) {
        handleConversationResults(conversations, findViewById<RelatedConversationBlock>(R.id.rcbCommented))

        setupRelatedConversationBlock(
            findViewById<RelatedConversationBlock>(R.id.rcbCommented),
            conversations,
            ConversationType.COMMENTED,
            View.OnClickListener {
                navigate(
                    ForumSearchActivity::class.java,
                    "EXTRA_PARAM_CONVERSATION_TYPE" to ConversationType.COMMENTED.ordinal
                )
            }
        )

        setOnItemClickListeners(findViewById<RelatedConversationBlock>(R.id.rcbCommented))
    }

    /**
     * One block serves two lists, and isRelevant picks the title, the icon, the row type and the
     * search extra. For example, false gives the popular title, the thumbs-up icon, POPULAR rows
     * and POPULAR.ordinal in the extra.
     */
    override fun updateTopRelevantOrPopularConversations(
        conversations: ArrayList<ConversationModel>,
        isRelevant: Boolean
    ) {
        handleConversationResults(
            conversations,
            findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular)
        )

        val moreTextOnClickListener = View.OnClickListener {
            navigate(
                ForumSearchActivity::class.java,
                "EXTRA_PARAM_CONVERSATION_TYPE" to if (isRelevant) {
                    ConversationType.RELEVANT.ordinal
                } else {
                    ConversationType.POPULAR.ordinal
                }
            )
        }

        findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular).setTitle(
            getString(
                if (isRelevant) {
                    R.string.related_conversation_block_title_recommended
                } else {
                    R.string.related_conversation_block_title_popular
                }
            )
        )

        findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular).setHeaderIcon(
            if (isRelevant) {
                R.drawable.ic_user
            } else {
                R.drawable.ic_thumbs_up
            }
        )

        findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular).setHeaderIconTint(
            R.color.dark_grey
        )

        setupRelatedConversationBlock(
            findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular),
            conversations,
            if (isRelevant) {
                ConversationType.RELEVANT
            } else {
                ConversationType.POPULAR
            },
            moreTextOnClickListener
        )

        setOnItemClickListeners(findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular))

        // Only this update hides the loader. Logged-out users receive only this block, so it is
        // the one update that arrives in both login states.
        hideLoader()
    }

    /**
     * Binds navigation on every row currently in the block. The click reads the row's
     * conversationModel when it happens, so a row without a model does nothing, and a model with a
     * null id throws on click.
     */
    private fun setOnItemClickListeners(relatedConversationBlock: RelatedConversationBlock) {
        relatedConversationBlock.getConversationListItems().forEach { relatedConversationItem ->
            relatedConversationItem.addOnClickListener(View.OnClickListener {
                relatedConversationItem.conversationModel?.let { conversation ->
                    navigate(
                        ForumConversationDetailsActivity::class.java,
                        "EXTRA_PARAM_CONVERSATION_ID" to conversation.id!!
                    )
                }
            })
        }
    }

    /**
     * Called from the presenter's configureScreen. The right header icon is the profile button
     * handled in setupHeader.
     */
    override fun handleLoggedInState() {

        // Handle state for icon(s) in the header.
        findViewById<HeaderView>(R.id.header).showIcon(HeaderButtonType.RIGHT)
    }

    override fun handleNotLoggedInState() {

        // Handle state for icon(s) in the header.
        findViewById<HeaderView>(R.id.header).hideIcon(HeaderButtonType.RIGHT)
    }
}
