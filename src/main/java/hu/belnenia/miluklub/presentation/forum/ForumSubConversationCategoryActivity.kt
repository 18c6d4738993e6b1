/*
 * Shows the subcategories of one parent category as tappable rows, under a header that has back
 * and "all" buttons. The parent id, name and conversation count come from intent extras, which
 * fill the fields and the header. The activity then asks the presenter for subcategories, and the
 * presenter answers through loadSubCategories(). Tapping a row, or the header's right button,
 * opens ForumSearchActivity with the same extra keys that this activity reads.
 */
package hu.belnenia.miluklub.presentation.forum

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.model.ConversationCategoryHelper
import hu.belnenia.miluklub.model.ConversationCategoryListItemModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.stub.ConversationCategoryModel
import org.koin.android.ext.android.inject

class ForumSubConversationCategoryActivity : BaseActivity(), IForumSubConversationCategoryActivity {

    private val forumPresenter: IForumSubConversationCategoryPresenter by inject()
    /**
     * Stays null only if no extras ever arrived, and then the force-unwrap in initContent throws.
     */
    private var categoryId: Long? = null
    private var categoryName = ""
    private var conversationCount = 0

    override fun getPresenter(): ICvPresenter {
        return forumPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_forum_sub_conversation_category)
        handleIntentExtras(intent.extras)
        // Must follow handleIntentExtras, because categoryId is only set there.
        forumPresenter.getCategoriesWithParentCategoryId(categoryId!!)
    }

    private fun handleIntentExtras(extras: Bundle?) {
        extras?.let {
            // getLong returns 0 when the key is missing, so extras without an id yield 0, not
            // null.
            categoryId = extras.getLong("EXTRA_PARAM_PARENT_CATEGORY_ID")
            categoryName = extras.getString("EXTRA_PARAM_PARENT_CATEGORY_NAME", "")
            conversationCount = extras.getInt("EXTRA_PARAM_CONVERSATION_COUNT")
            setupHeader(categoryName, conversationCount)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The fields and header are refreshed here, and the subcategories are requested again.
        handleIntentExtras(intent!!.extras)
        // When the new intent has no extras, the previous parent's subcategories are requested
        // again, because categoryId still holds the old value.
        categoryId?.let { forumPresenter.getCategoriesWithParentCategoryId(it) }
    }

    private fun setupHeader(title: String, conversationCount: Int) {
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }
                if (button == HeaderButtonType.RIGHT) {
                    // Reads the fields when clicked, not the setup arguments, so it uses the
                    // latest values after onNewIntent.
                    navigateToSearchActivityWithCategoryIdAndName(categoryId, categoryName)
                }
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)

        findViewById<HeaderView>(R.id.header).setTitle(title)
        // Formats conversationCount into the all_categories_with_number string resource.
        findViewById<HeaderView>(R.id.header).setRightText(String.format(getString(R.string.all_categories_with_number), conversationCount))
    }

    override fun loadSubCategories(subCategories: ArrayList<ConversationCategoryModel>) {
        val categories: ArrayList<ConversationCategoryListItemModel> = ArrayList()

        subCategories.forEach { model ->
            categories.add(ConversationCategoryHelper.convertConversationCategoryFromStub(model))
        }

        // Removes old rows first, so a second response, for example after onNewIntent, replaces
        // the list instead of appending to it.
        findViewById<LinearLayout>(R.id.llMainContent).removeAllViews()
        categories.forEach { category ->
            if (!category.name.isNullOrEmpty()) {
                val item = HorizontalMenuItem(this)
                // Example: name "Books" with count 7 gives the label "Books (7)".
                item.setText(category.name + " (" + category.count + ")")
                item.showSeparator(true)
                item.setOnClickListener {
                    // The id is force-unwrapped, so a named category with a null id throws on tap.
                    navigateToSearchActivityWithCategoryIdAndName(category.id!!, category.name!!)
                }
                findViewById<LinearLayout>(R.id.llMainContent).addView(item)
            }
        }
    }

    private fun navigateToSearchActivityWithCategoryIdAndName(categoryId: Long?, categoryName: String) {
        // Sends the id under the parent-category key, so the search screen treats a subcategory as
        // its category; a null id throws here.
        navigate(ForumSearchActivity::class.java, Pair("EXTRA_PARAM_PARENT_CATEGORY_ID", categoryId!!), Pair("EXTRA_PARAM_PARENT_CATEGORY_NAME", categoryName))
    }
}
