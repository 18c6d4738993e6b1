/*
 * Shows the full forum category list as a two-level tree, with a search field, a header profile
 * button and tabs that switch to the recommended section. Setup asks the presenter for categories,
 * and the answer comes back asynchronously through loadCategoriesToAdapter, which groups
 * subcategories under their top-level parents and installs a fresh adapter. When the presenter
 * relays the adapter-bound event, handleAdapterCategoriesExpandedState runs. It expands only the
 * category id taken from the intent extras, or every category when no id is pending. That pending
 * id is the state shared between intent handling and this callback, and it is cleared after one
 * use.
 */
package hu.belnenia.miluklub.presentation.forum

import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.ktx.logEvent
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ForumSection
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.model.ConversationCategoryHelper
import hu.belnenia.miluklub.model.ConversationCategoryListItemModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.forum.adapter.ConversationCategoryListAdapter
import hu.belnenia.miluklub.presentation.forum.adapter.IConversationCategoryListAdapter
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.ConversationCategoryModel
import kotlinx.android.synthetic.main.activity_forum_full.*
import org.koin.android.ext.android.inject

class ForumFullActivity: BaseActivity(), IForumFullActivity, IConversationCategoryListAdapter {

    private val presenter: IForumFullPresenter by inject()
    /**
     * Filled from the intent extras and consumed once by handleAdapterCategoriesExpandedState,
     * which resets it to null so later binds expand every category.
     */
    private var categoryIdToExpandByAfterGettingToThisScreen: Long? = null
    /**
     * Built in init so handleIntentExtras can query isEveryItemBound before any categories arrive,
     * and replaced wholesale on each load.
     */
    private var adapter: ConversationCategoryListAdapter

    init {
        adapter = ConversationCategoryListAdapter(this)
    }

    override fun getPresenter(): ICvPresenter {
        return presenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_forum_full)

        forumBottomNavigation.initWithContext(this, presenter as BasePresenter)

        setupHeader()
        setupTabLayout()
        showLoader()
        // Depth 1 goes to the presenter, which loads on a background executor; the loader stays
        // visible until loadCategoriesToAdapter hides it.
        presenter.getCategories(1)
        setupSearchBar()
        hideKeyboardAndRemoveFocusFrom(etSearch)

        // If the adapter is not fully bound yet, the stored id waits for the presenter's bound
        // event instead of being applied here.
        handleIntentExtras()
    }

    private fun handleIntentExtras() {
        val extras = this.intent?.extras
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent, so any extras bundle leaves a
            // non-null id here.
            categoryIdToExpandByAfterGettingToThisScreen = extras.getLong("EXTRA_PARAM_PARENT_CATEGORY_ID")
            // This applies immediately only when the list is already bound, as when onNewIntent
            // reaches an existing screen.
            if (adapter.isEveryItemBound) {
                handleAdapterCategoriesExpandedState()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is stored so that handleIntentExtras reads its extras rather than the
        // launching intent's.
        setIntent(intent)
        handleIntentExtras()
    }

    private fun setupSearchBar() {
        // Returning true consumes every editor action, not only the search action.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ViewHelper.hideKeyboardOn(etSearch)
                navigate(ForumSearchActivity::class.java, Pair("EXTRA_PARAM_CONVERSATION_SEARCH_STRING", etSearch.text.toString()))
            }
            true
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                if (text.isNotEmpty()) {
                    // Non-empty text adds the arrow end drawable, which the touch listener below
                    // treats as a submit button.
                    etSearch.configureClearButton(R.drawable.ic_search_grey, R.drawable.ic_arrow_right_blue)
                } else {
                    etSearch.configureClearButton(R.drawable.ic_search_grey)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        etSearch.setOnTouchListener(View.OnTouchListener { v, event ->
            val DRAWABLE_END = 2
            if (event.action == MotionEvent.ACTION_UP) {
                if (etSearch.text.isNotEmpty()) {
                    val bounds : Rect = etSearch.compoundDrawables[DRAWABLE_END].bounds
                    // A tap counts as hitting the end drawable when rawX lies within the drawable
                    // width plus the end padding of the view's right edge. For example, with
                    // right=1000, a width of 48 and paddingEnd=16, any rawX of 936 or more submits
                    // the search.
                    if (event.rawX >= (etSearch.right - bounds.width() - etSearch.paddingEnd)) {
                        navigate(ForumSearchActivity::class.java,
                            Pair("EXTRA_PARAM_CONVERSATION_SEARCH_STRING", etSearch.text.toString()))

                        return@OnTouchListener true
                    }
                }
            }
            // Other touches are left unconsumed, so normal cursor placement and editing still
            // work.
            false
        })
    }

    private fun setupTabLayout() {
        // The FULL tab is selected manually and given a custom TextView with the selected style.
        val firstTab = tabLayout.getTabAt(ForumSection.FULL.ordinal)
        tabLayout.selectTab(firstTab)

        val textView = TextView(this)
        firstTab?.customView = textView
        textView.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        textView.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        textView.text = firstTab?.text
        // The setTextAppearance(int) overload exists only from API 23, so older devices go through
        // TextViewCompat.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(R.style.SelectedTabTextStyle)
        } else {
            TextViewCompat.setTextAppearance(textView, R.style.SelectedTabTextStyle)
        }

        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Picking the recommended tab replaces this screen with ForumRelatedActivity.
                if (tab!!.position == ForumSection.RECOMMENDED.ordinal) {
                    navigateWithFinish(ForumRelatedActivity::class.java, false)
                }
            }
        })
    }

    private fun setupHeader() {
        // Only the RIGHT button is registered, and it opens the profile screen.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    HeaderButtonType.RIGHT -> {
                        navigate(ProfileActivity::class.java)
                    }
                    else -> {}
                }
            }
        }, HeaderButtonType.RIGHT)
    }

    override fun showProfileIcon() {
        header.showIcon(HeaderButtonType.RIGHT)
    }

    override fun hideProfileIcon() {
        header.hideIcon(HeaderButtonType.RIGHT)
    }

    override fun loadCategoriesToAdapter(categories: ArrayList<ConversationCategoryModel>) {
        val tempCategories = arrayListOf<ConversationCategoryListItemModel>()
        for (category in categories) {
            tempCategories.add(ConversationCategoryHelper.convertConversationCategoryFromStub(category))
        }

        // A new adapter per load discards any earlier expanded or collapsed state.
        adapter = ConversationCategoryListAdapter(this)
        val itemsToAdd = arrayListOf<ConversationCategoryListItemModel>()
        //Adding the primary categories
        tempCategories.forEach {
            // Categories with a null parentId are top level, and each one starts with an empty
            // children list.
            if (it.parentId == null) {
                it.children = arrayListOf()
                itemsToAdd.add(it)
            }
        }

        //Adding subcategories to the parents
        tempCategories.forEach {
            // Each category joins the top-level category whose id equals its parentId. A category
            // whose parent is itself a subcategory is attached nowhere, and the matching costs
            // categories times top-level entries.
            itemsToAdd.forEach { mainCategory ->
                if (it.parentId == mainCategory.id) {
                    // The first pass set children to a non-null list for every entry in
                    // itemsToAdd.
                    mainCategory.children!!.add(it)
                }
            }
        }

        adapter.setAdapterList(itemsToAdd)

        //get rid of the item change animations
        val animator = rvCategories.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false

        rvCategories.layoutManager = LinearLayoutManager(this)
        rvCategories.adapter = adapter
        rvCategories.setHasFixedSize(true)
        hideLoader()
    }

    override fun subCategorySelected(parentCategoryId: Long, name: String, conversationCount: Int,
                                     mainCategoryName: String) {

        // Two events with the same name are logged, the first labelled with the subcategory name
        // and the second with its main category name.
        presenter.firebaseAnalytics.logEvent("conversation_category") {
            param("category", "Forum")
            param("label", name)
        }

        presenter.firebaseAnalytics.logEvent("conversation_category") {
            param("category", "Forum")
            param("label", mainCategoryName)
        }

        navigate(ForumSubConversationCategoryActivity::class.java,
            Pair("EXTRA_PARAM_PARENT_CATEGORY_ID", parentCategoryId),
            Pair("EXTRA_PARAM_PARENT_CATEGORY_NAME", name),
            Pair("EXTRA_PARAM_CONVERSATION_COUNT", conversationCount))
    }

    override fun handleAdapterCategoriesExpandedState() {
        // With a pending id, everything collapses, only that category expands and the id is
        // cleared. Otherwise every category expands.
        categoryIdToExpandByAfterGettingToThisScreen?.let {
            adapter.collapseEveryCategory()
            adapter.expandCategoryById(it, true)
            categoryIdToExpandByAfterGettingToThisScreen = null
        } ?: run {
            adapter.expandEveryCategory()
        }
    }
}
