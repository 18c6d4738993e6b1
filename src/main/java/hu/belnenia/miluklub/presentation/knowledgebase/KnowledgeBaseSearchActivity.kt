/*
 * Shows a paged list of knowledge-base articles found by free text, by a category id, or by a
 * label (basic or tied to a child id), chosen from the launching intent's extras or typed into the
 * search field. The injected presenter does the loading and calls back into
 * showArticlesSearchResult, the loader and no-data methods, while the adapter holds the rows on
 * screen. The private search fields remember which mode is active, so the scroll listener can ask
 * the presenter for the next page of the same query when the list reaches its bottom. Typed text
 * is debounced through a java.util.Timer whose task switches back to the UI thread before touching
 * views or the presenter.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.knowledgebase.adapter.ArticleModelRecyclerViewAdapter
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.LabelType
import hu.belnenia.miluklub.util.Globals

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_knowledge_base_search.*

import org.koin.android.ext.android.inject

class KnowledgeBaseSearchActivity : BaseActivity(), IKnowledgeBaseSearchActivity {
    private val presenter: IKnowledgeBaseSearchPresenter by inject()
    /**
     * Built at construction with the lazily injected presenter; resetRecyclerViewAdapter later
     * replaces it, so other code must go through this field rather than keep its own reference.
     */
    private var adapter: ArticleModelRecyclerViewAdapter = ArticleModelRecyclerViewAdapter(this, presenter)
    /**
     * These four fields record the active search mode, and null means a mode is unused; the scroll
     * listener checks them in order (category, text, label) to decide which paging call to repeat.
     */
    private var categoryIdToSearchBy: Long? = null
    private var stringToSearchBy: String? = null
    private var labelTypeToSearchBy: LabelType? = null
    private var childIdToSearchBy: Long? = null
    private var categoryName: String? = null
    /**
     * stopTimer recreates this on every accepted keystroke, because a cancelled Timer cannot
     * schedule new tasks.
     */
    private var inputCheckTimer: Timer? = null
    /**
     * Milliseconds of typing pause before an automatic search; typing "abcd" with gaps under 500
     * ms yields a single search, for "abcd".
     */
    private val inputCheckDelay: Long = 500


    public override fun getStringToSearchBy(): String? {
        return stringToSearchBy
    }

    public override fun setStringToSearchBy(stringToSearchBy: String?) {
        this.stringToSearchBy = stringToSearchBy
    }

    /**
     * The layout must be set first, since every later step uses synthetic view references that
     * resolve against it; intent extras are read before the text watcher is attached, so
     * etSearch.setText in handleIntentExtras does not trigger the debounced search.
     */
    override fun initContent() {
        setContentView(R.layout.activity_knowledge_base_search)
        resetSearchResults()
        setupRecyclerViewWithPaging()
        resetRecyclerViewAdapter()
        setupHeader()
        setupKeyboardSearchButton()
        handleIntentExtras()
        setupAutoCompleteSearch()
    }

    /**
     * setIntent is needed because handleIntentExtras reads the activity's intent property, which
     * would otherwise still hold the first intent's extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        presenter.resetPaging()
        handleIntentExtras()
        setupRecyclerViewWithPaging()
        resetRecyclerViewAdapter()
    }

    /**
     * Missing extras are detected by sentinels: Long.MAX_VALUE for ids and -1 for the label type.
     * The three blocks are independent, so an intent carrying several parameters starts several
     * loads, and the last matching block sets the header title.
     */
    private fun handleIntentExtras() {
        if (intent.extras != null) {
            presenter.resetPaging()
            tvResult.visibility = View.GONE
            //Text search
            val searchString: String? = intent.extras!!.getString("EXTRA_PARAM_ARTICLE_SEARCH_STRING", null)
            if (!searchString.isNullOrBlank()) {
                presenter.emptyArticlesList()
                header.setTitle(resources.getString(R.string.search))
                setStringToSearchBy(searchString)
                presenter.loadArticlesBySearchStringWithPaging(searchString, false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                etSearch.setText(searchString)
            }

            //Category search
            val categoryId: Long = intent.extras!!.getLong("EXTRA_PARAM_ARTICLE_CATEGORY_ID", Long.MAX_VALUE)
            val categoryName: String = intent.extras!!.getString("EXTRA_PARAM_ARTICLE_CATEGORY_NAME", "")
            if (categoryId != Long.MAX_VALUE) {
                presenter.emptyArticlesList()
                header.setTitle(categoryName!!)
                categoryIdToSearchBy = categoryId
                this.categoryName = categoryName
                presenter.loadArticlesByCategoryIdWithPaging(categoryId, false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                etSearch.visibility = View.GONE
            }

            //Label search
            val labelType: Int = intent.extras!!.getInt("EXTRA_PARAM_LABEL_TYPE", -1)
            val labelName: String = intent.extras!!.getString("EXTRA_PARAM_LABEL_NAME", resources.getString(R.string.search))
            // The label type arrives as an enum ordinal, so reordering LabelType would change
            // which branch an incoming Int selects.
            if (labelType == LabelType.BASIC.ordinal) {
                labelTypeToSearchBy = LabelType.BASIC
                presenter.emptyArticlesList()
                header.setTitle(labelName!!)
                presenter.loadRelevantArticles(false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                etSearch.visibility = View.GONE
            } else if (labelType == LabelType.CHILD.ordinal) {
                labelTypeToSearchBy = LabelType.CHILD
                val childId: Long = intent.extras!!.getLong("EXTRA_PARAM_CHILD_ID", Long.MAX_VALUE)
                if (childId != Long.MAX_VALUE) {
                    this.childIdToSearchBy = childId
                    presenter.emptyArticlesList()
                    header.setTitle(labelName!!)
                    presenter.loadRelevantArticlesByChildId(childIdToSearchBy!!, false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                    etSearch.visibility = View.GONE
                } else {
                    // A CHILD label without a child id falls back to the basic relevant-article
                    // load and records BASIC, so paging continues the same way.
                    labelTypeToSearchBy = LabelType.BASIC
                    presenter.emptyArticlesList()
                    header.setTitle(labelName!!)
                    presenter.loadRelevantArticles(false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                    etSearch.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Articles are appended rather than replacing the list, since each call delivers one page;
     * with contentCount 12 the label reads "12 " followed by the result string.
     */
    override fun showArticlesSearchResult(articles: ArrayList<ArticleModel>, contentCount: Int) {
        adapter.addArticles(articles)
        tvResult.text = (StringBuilder(contentCount.toString() + " " + getString(R.string.result)).toString())
        tvResult.visibility = View.VISIBLE
        hidePagingLoader()
    }

    private fun setupRecyclerViewWithPaging() {
        rvArticleModelList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list cannot move further down. Each
                // scroll state change at the bottom requests another page, always with the false
                // flag and the normal page size.
                if (!recyclerView.canScrollVertically(1)) {
                    if (categoryIdToSearchBy != null) {
                        // In category mode, a non-blank search string takes precedence, so a text
                        // search typed after opening a category pages by that text.
                        if (getStringToSearchBy().isNullOrBlank()) {
                            presenter.loadArticlesByCategoryIdWithPaging(categoryIdToSearchBy, false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                        } else {
                            presenter.loadArticlesBySearchStringWithPaging(getStringToSearchBy(), false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                        }
                    } else if (getStringToSearchBy() != null) {
                        presenter.loadArticlesBySearchStringWithPaging(getStringToSearchBy(), false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                    } else if (labelTypeToSearchBy != null) {
                        when (labelTypeToSearchBy) {
                            LabelType.BASIC -> {
                                presenter.loadRelevantArticles(false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                            }
                            LabelType.CHILD -> {
                                presenter.loadRelevantArticlesByChildId(childIdToSearchBy!!, false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                            }
                            else -> {
                            }
                        }
                    } else {
                        // With no mode recorded, the current field text is used as the query.
                        presenter.loadArticlesBySearchStringWithPaging(etSearch.text.toString(), false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                    }
                }
            }
        })
    }

    override fun hidePagingLoader() {
        clListLoader.visibility = View.GONE
    }

    override fun showPagingLoader() {
        clListLoader.visibility = View.VISIBLE
    }

    override fun emptyArticlesList() {
        adapter.emptyList()
    }

    override fun setNoDataTextVisibility(visible: Int) {
        tvNoData.visibility = visible
    }

    override fun refreshArticleData() {
        adapter.notifyDataSetChanged()
    }

    private fun setupKeyboardSearchButton() {
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ViewHelper.hideKeyboardOn(etSearch)
                if (etSearch.text.length < Globals.KNOWLEDGEBASE_MIN_SEARCH_STRING_LENGTH) {
                    handleSearchClicked()
                }
            }
            return@OnEditorActionListener true
        })
    }

    private fun setupAutoCompleteSearch() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // Shorter text neither starts a search nor cancels a pending task.
                if (text.length >= Globals.KNOWLEDGEBASE_MIN_SEARCH_STRING_LENGTH) {
                    stopTimer()
                    // The !! relies on stopTimer having just created a fresh Timer.
                    inputCheckTimer!!.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask.run executes on the Timer's background thread, so the view
                            // and presenter work is posted to the UI thread. The query is read
                            // from etSearch when the task fires, not when it was scheduled.
                            this@KnowledgeBaseSearchActivity.runOnUiThread(Runnable {
                                resetSearchResults()
                                prepareForResults()
                                setStringToSearchBy(etSearch.text.toString())
                                header.setTitle(resources.getString(R.string.search))
                                presenter.loadArticlesBySearchStringWithPaging(getStringToSearchBy(), false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
                            })
                        }
                    }, inputCheckDelay)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Any pending debounced search is cancelled first, so it cannot fire after this immediate one
     * and clear its results.
     */
    private fun handleSearchClicked() {
        stopTimer()
        resetSearchResults()
        prepareForResults()
        setStringToSearchBy(etSearch.text.toString())
        header.setTitle(resources.getString(R.string.search))
        presenter.loadArticlesBySearchStringWithPaging(getStringToSearchBy(), false, Globals.KNOWLEDGEBASE_ARTICLE_PAGING_SIZE_NORMAL)
    }

    /**
     * Clears both the shown rows and the presenter's list and paging state, so the next load
     * starts from the first page.
     */
    fun resetSearchResults() {
        adapter.emptyList()
        presenter.resetPaging()
        presenter.emptyArticlesList()
    }

    fun prepareForResults() {
        // The loader stays visible until showArticlesSearchResult hides it when a page arrives.
        showPagingLoader()
        tvResult.visibility = View.GONE
        tvNoData.visibility = View.GONE
    }

    private fun stopTimer() {
        if (inputCheckTimer != null) {
            // Cancelling also discards a scheduled task that has not run yet.
            inputCheckTimer!!.cancel()
        }
        inputCheckTimer = Timer()
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                // The listener is registered for the RIGHT and LEFT buttons. RIGHT hides the
                // keyboard and toggles the search field between visible and gone; LEFT closes the
                // activity.
                if (button === HeaderButtonType.RIGHT) {
                    ViewHelper.hideKeyboardOn(etSearch)
                    if (etSearch.visibility == View.VISIBLE) {
                        etSearch.visibility = View.GONE
                    } else {
                        etSearch.visibility = View.VISIBLE
                    }
                }
                if (button === HeaderButtonType.LEFT) {
                    finish()
                }
            }
        }, HeaderButtonType.RIGHT, HeaderButtonType.LEFT)
    }

    private fun resetRecyclerViewAdapter() {
        // The fresh adapter is attached at once, so later addArticles calls reach the visible
        // list; rows held by the old adapter are dropped with it.
        adapter = ArticleModelRecyclerViewAdapter(this, presenter)
        adapter.getAdapterList().clear()
        rvArticleModelList.adapter = adapter
    }

    /**
     * Hands the injected presenter to the base activity.
     */
    override fun getPresenter(): ICvPresenter {
        return presenter
    }
}
