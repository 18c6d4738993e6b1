/*
 * Shows the knowledge base as a list of root categories that expand into their direct
 * subcategories, with a search box and a tab that leads to recommended articles. initContent
 * builds the views, shows the loader and asks the presenter for categories at depth 1. The
 * presenter answers through loadCategoriesToAdapter, which groups the flat list and installs a new
 * adapter. A category id from the launching intent is kept in a field and applied by
 * handleAdapterCategoriesExpandedState, at once if the adapter reports every item bound, or on a
 * later call.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.KnowledgeBaseSection
import hu.belnenia.miluklub.model.KnowledgeBaseCategoryHelper
import hu.belnenia.miluklub.model.KnowledgeBaseCategoryListItemModel
import hu.belnenia.miluklub.presentation.articlesubcategories.ArticleSubCategoriesActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.knowledgebase.adapter.IKnowledgeBaseCategoryListAdapter
import hu.belnenia.miluklub.presentation.knowledgebase.adapter.KnowledgeBaseCategoryListAdapter
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.ArticleCategoryModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_knowledge_base_full.*

import org.koin.android.ext.android.inject

class KnowledgeBaseFullActivity : BaseActivity(), IKnowledgeBaseFullActivity, IKnowledgeBaseCategoryListAdapter {

    /**
     * Category to expand alone once the list is ready; null means the next call expands every
     * category.
     */
    private var categoryIdToExpandByAfterGettingToThisScreen: Long? = null
    private val presenter: IKnowledgeBaseFullPresenter by inject()
    /**
     * Replaced by a new instance on each loadCategoriesToAdapter call, so later checks and expand
     * calls go to the latest list.
     */
    private var adapter: KnowledgeBaseCategoryListAdapter = KnowledgeBaseCategoryListAdapter(this)

    override fun getPresenter(): ICvPresenter = presenter

    override fun initContent() {
        // The layout must be set first, because every synthetic view reference used below resolves
        // against it.
        setContentView(R.layout.activity_knowledge_base_full)
        bottomNavigation.initWithContext(this, presenter as BasePresenter)
        setupHeader()
        setupTabLayout()
        // The loader stays up until loadCategoriesToAdapter hides it after the presenter delivers
        // the categories.
        showLoader()
        presenter.getCategories(1)
        setupKeyboardSearchButton()
        setupSearchIcons()
        hideKeyboardAndRemoveFocusFrom(etSearch)
        // Runs last, after the request has been sent, so the id is stored before any category
        // result comes back through this screen.
        handleIntentExtras()
    }

    private fun handleIntentExtras() {
        intent?.extras?.let {
            // Bundle.getLong returns 0 for a missing key, so any extras bundle, even one without
            // this key, sets a non-null id.
            categoryIdToExpandByAfterGettingToThisScreen = it.getLong("EXTRA_PARAM_ARTICLE_CATEGORY_ID")
            if (adapter.isEveryItemBound) {
                handleAdapterCategoriesExpandedState()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first, otherwise handleIntentExtras would read the extras of the old
        // intent.
        setIntent(intent)
        handleIntentExtras()
    }

    private fun setupTabLayout() {
        // The FULL tab is selected before the listener is added below, so this selection never
        // triggers navigation.
        val tab = tabLayout.getTabAt(KnowledgeBaseSection.FULL.ordinal)
        tabLayout.selectTab(tab)

        val tabTextView = TextView(this)
        tab?.customView = tabTextView
        tabTextView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.text = tab?.text
        // setTextAppearance(int) on TextView exists from API 23; older devices go through the
        // compat helper with the same style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabTextView.setTextAppearance(R.style.SelectedTabTextStyle)
        } else {
            TextViewCompat.setTextAppearance(tabTextView, R.style.SelectedTabTextStyle)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
                //ignored
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                //ignored
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Picking the recommended tab replaces this screen rather than stacking on top of
                // it; any other tab is ignored.
                if (tab!!.position == KnowledgeBaseSection.RECOMMENDED.ordinal) {
                    navigateWithFinish(KnowledgeBaseRecommendedActivity::class.java, false)
                }
            }

        })
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object: HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    // The left button has no action on this screen.
                    HeaderButtonType.LEFT -> {}

                    HeaderButtonType.RIGHT -> navigate(ProfileActivity::class.java)
                }
            }
        }, HeaderButtonType.RIGHT)
    }

    private fun setupKeyboardSearchButton() {
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ViewHelper.hideKeyboardOn(etSearch)
                navigate(KnowledgeBaseSearchActivity::class.java, Pair("EXTRA_PARAM_ARTICLE_SEARCH_STRING", etSearch.text.toString()))
            }
            true
        }
    }

    private fun setupSearchIcons() {
        etSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(text: Editable) {
                // With text present, a second drawable is passed along with the search icon; empty
                // text passes only the search icon.
                if (text.isNotEmpty()) {
                    etSearch.configureClearButton(R.drawable.ic_search_grey, R.drawable.ic_arrow_right_blue)
                } else {
                    etSearch.configureClearButton(R.drawable.ic_search_grey)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //nothing
            }

        })

        etSearch.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (etSearch.text.isNotEmpty()) {
                    // A touch-up landing in the rightmost band (the end arrow's width plus end
                    // padding) starts a search. It only counts when text is present.
                    if (event.rawX >= etSearch.right - etSearch.compoundDrawables[2].bounds.width() - etSearch.paddingEnd) {
                        navigate(KnowledgeBaseSearchActivity::class.java, Pair("EXTRA_PARAM_ARTICLE_SEARCH_STRING", etSearch.text.toString()))
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning false lets the EditText handle every other touch normally, such as placing
            // the cursor.
            return@setOnTouchListener false
        }
    }

    override fun loadCategoriesToAdapter(categories: ArrayList<ArticleCategoryModel>) {
        val knowledgeCategories = categories.map { KnowledgeBaseCategoryHelper.convertKnowledgeCategoryFromStub(it) }
        // A new adapter, so isEveryItemBound starts over for the new list.
        adapter = KnowledgeBaseCategoryListAdapter(this)
        //group the categories under their root categories
        val newCategories = ArrayList<KnowledgeBaseCategoryListItemModel>()
        // First pass: each category with no parent becomes a top-level row with a new, empty child
        // list.
        knowledgeCategories.forEach { category ->
            if (category.parentId == null) {
                category.children = ArrayList()
                newCategories.add(category)
            }
        }
        // Second pass: a category is attached only if its parent is a root. Example: A(1, no
        // parent), B(2, parent 1), C(3, parent 2) gives [A] with children [B], and C is not shown.
        // Children keep their input order.
        knowledgeCategories.forEach { category ->
            newCategories.forEach { newCategory ->
                if (category.parentId == newCategory.id) {
                    // children is non-null here because the first pass gave every root its own
                    // list.
                    newCategory.children!!.add(category)
                }
            }
        }
        adapter.setAdapterList(newCategories)
        (rvCategories.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvCategories.layoutManager = LinearLayoutManager(this)
        rvCategories.adapter = adapter
        rvCategories.setHasFixedSize(true)
        hideLoader()
    }

    override fun subCategorySelected(id: Long, name: String, publishedArticleCount: Int) {
        // Logs the chosen name under a fixed category before navigating, so the event is recorded
        // even if navigation fails.
        presenter.firebaseAnalytics.logEvent("article_category") {
            param("category", "Knowledgebase")
            param("label", name)
        }
        // Passes the category's id, name and published article count on to the subcategory screen.
        navigate(
            ArticleSubCategoriesActivity::class.java,
            Pair("EXTRA_PARAM_PARENT_CATEGORY_ID", id),
            Pair("EXTRA_PARAM_PARENT_CATEGORY_NAME", name),
            Pair("EXTRA_PARAM_PUBLISHED_ARTICLE_COUNT", publishedArticleCount)
        )
    }

    override fun handleAdapterCategoriesExpandedState() {
        if (categoryIdToExpandByAfterGettingToThisScreen != null) {
            // Collapses every category first, so only the requested one stays open.
            adapter.collapseEveryCategory()
            adapter.expandCategoryById(categoryIdToExpandByAfterGettingToThisScreen!!, true)
            // Cleared after use, so the next call, for example after a reload, expands every
            // category. Example: arriving with id 7 opens only 7, and a later call opens all.
            categoryIdToExpandByAfterGettingToThisScreen = null
        } else {
            adapter.expandEveryCategory()
        }
    }

    override fun showProfileIcon() {
        header.showIcon(HeaderButtonType.RIGHT)
    }

    override fun hideProfileIcon() {
        header.hideIcon(HeaderButtonType.RIGHT)
    }
}
