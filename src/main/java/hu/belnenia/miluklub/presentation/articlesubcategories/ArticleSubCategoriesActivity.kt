/*
 * Lists the subcategories of one knowledge-base category as tappable rows and opens the search
 * screen for whichever category the user picks. initContent and onNewIntent both read the parent
 * category's id, name and article count from the intent extras, set up the header, and then ask
 * the presenter for the child categories. The presenter answers later through loadSubCategories,
 * which rebuilds the rows. The fields written from the extras are shared with the header's right
 * button, which reads them when it is clicked, so it follows the latest intent.
 */
package hu.belnenia.miluklub.presentation.articlesubcategories

import android.content.Intent
import android.os.Bundle

import com.google.firebase.analytics.ktx.ParametersBuilder

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.model.KnowledgeBaseCategoryHelper
import hu.belnenia.miluklub.model.KnowledgeBaseCategoryListItemModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchActivity
import hu.belnenia.miluklub.stub.ArticleCategoryModel

import kotlinx.android.synthetic.main.activity_article_subcategories.*

import org.koin.android.ext.android.inject

class ArticleSubCategoriesActivity : BaseActivity(), IArticleSubCategoriesActivity {

    /**
     * Stays null until extras are read. Both load calls assert it is non-null, so the screen needs
     * extras to start. Bundle.getLong gives 0 when the key is absent.
     */
    private var categoryId: Long? = null
    private var publishedArticleCount: Int = 0
    private val presenter: IArticleSubCategoriesPresenter by inject()
    private var parentCategoryName: String = ""

    override fun getPresenter(): ICvPresenter = presenter

    override fun initContent() {
        setContentView(R.layout.activity_article_subcategories)

        handleIntentExtras(intent.extras)

        // Only starts the request. The rows appear when the presenter calls loadSubCategories.
        presenter.getCategoriesWithParentCategoryId(categoryId!!)
    }

    private fun handleIntentExtras(extras: Bundle?) {
        if (extras != null) {
            categoryId = extras.getLong("EXTRA_PARAM_PARENT_CATEGORY_ID")
            // Falls back to an empty title when no name was passed.
            parentCategoryName = extras.getString("EXTRA_PARAM_PARENT_CATEGORY_NAME", "")
            publishedArticleCount = extras.getInt("EXTRA_PARAM_PUBLISHED_ARTICLE_COUNT")

            // The header is configured only when extras exist, so without them it keeps its
            // default title and has no listener.
            setupHeader(parentCategoryName, publishedArticleCount)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Reuses this screen for another parent: it reapplies the header and reloads the list for
        // the new id.
        handleIntentExtras(intent!!.extras)
        presenter.getCategoriesWithParentCategoryId(categoryId!!)
    }

    private fun setupHeader(title: String, publishedArticleCount: Int) {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }

                if (button == HeaderButtonType.RIGHT) {
                    navigateToSearchActivityWithCategoryIdAndName(
                        categoryId,
                        parentCategoryName
                    )
                }
            }

        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)
        header.setTitle(title)
        // Puts the parent's published article count into the localized string, and labels the
        // right button with it.
        header.setRightText(String.format(getString(R.string.all_categories_with_number), publishedArticleCount))
    }

    override fun loadSubCategories(subCategories: ArrayList<ArticleCategoryModel>) {
        val realCategories = ArrayList<KnowledgeBaseCategoryListItemModel>()

        for (stubCategory in subCategories) {
            realCategories.add(KnowledgeBaseCategoryHelper.convertKnowledgeCategoryFromStub(stubCategory))
        }

        // Clears earlier rows so that a reload, for example after onNewIntent, replaces the list
        // instead of appending to it.
        llMainContent.removeAllViews()

        for (switcherCategory in realCategories) {
            // Categories with a null or empty name get no row.
            if (switcherCategory.name.isNullOrEmpty()) {
                continue
            }

            val menuItem = HorizontalMenuItem(this)
            // Shows the name with its count, e.g. name "A" and count 3 become "A (3)".
            menuItem.setText("${switcherCategory.name} (${switcherCategory.count})")
            menuItem.showSeparator(true)

            menuItem.setOnClickListener {
                navigateToSearchActivityWithCategoryIdAndName(
                    switcherCategory.id!!,
                    switcherCategory.name!!
                )
            }

            llMainContent.addView(menuItem)
        }
    }

    /**
     * Records the chosen category in analytics before navigating, so every path to search from
     * this screen logs one event.
     */
    private fun navigateToSearchActivityWithCategoryIdAndName(
        categoryId: Long?,
        categoryName: String
    ) {
        val builder = ParametersBuilder()
        builder.param("category", "Knowledgebase")
        builder.param("label", categoryName)
        // Logs an "article_category" event whose "category" parameter is always "Knowledgebase"
        // and whose "label" is the picked name.
        presenter.firebaseAnalytics.logEvent("article_category", builder.bundle)

        navigate(
            KnowledgeBaseSearchActivity::class.java,
            *arrayOf<Pair<String, Any>>(
                "EXTRA_PARAM_ARTICLE_CATEGORY_ID" to categoryId!!,
                "EXTRA_PARAM_ARTICLE_CATEGORY_NAME" to categoryName
            )
        )
    }

}
