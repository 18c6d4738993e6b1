/*
 * Lists forum conversations picked by one of three criteria: a text search, a parent category, or
 * a conversation type (favourite, commented, relevant or popular). handleIntentExtras reads the
 * intent extras, stores the chosen criterion in stringToSearchBy, categoryIdToSearchBy or
 * typeToSearchBy, and asks the presenter for the first page. The scroll listener later reads those
 * same fields to request each following page. The presenter answers through
 * showConversationsSearchResult, which appends the page to the adapter. Typing in etSearch starts
 * a debounced search on a Timer, and the keyboard search button starts one at once; both reset the
 * paging and the lists before loading.
 */
package hu.belnenia.miluklub.presentation.forum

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
import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.forum.adapter.ConversationModelRecyclerViewAdapter
import hu.belnenia.miluklub.stub.ConversationModel
import hu.belnenia.miluklub.util.Globals
import kotlinx.android.synthetic.main.activity_forum_search.*
import org.koin.android.ext.android.inject
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class ForumSearchActivity : BaseActivity(), IForumSearchActivity {

    private val forumPresenter: IForumSearchPresenter by inject()
    /**
     * Reassigned by resetRecyclerViewAdapter, so the adapter and the items it holds can be
     * replaced while the activity lives.
     */
    private var adapter = ConversationModelRecyclerViewAdapter(this, forumPresenter)

    /**
     * Debounce delay in milliseconds between the last qualifying keystroke and the automatic
     * search.
     */
    private val inputCheckDelay = 500L

    /**
     * Stays null until stopTimer first runs; each stopTimer call replaces it with a fresh Timer.
     */
    private var inputCheckTimer : Timer? = null

    /**
     * A non-blank value here takes priority over typeToSearchBy when the next page is loaded.
     */
    var stringToSearchBy : String? = null

    private var categoryIdToSearchBy : Long? = null
    private var categoryName : String? = null
    private var typeToSearchBy : ConversationType? = null

    override fun getPresenter(): ICvPresenter = forumPresenter

    /**
     * The text watcher is attached last, so the etSearch.setText call inside handleIntentExtras
     * does not start a second, debounced search.
     */
    override fun initContent() {
        setContentView(R.layout.activity_forum_search)

        resetSearchResults()

        setupRecyclerViewWithPaging()

        resetRecyclerViewAdapter()

        setupHeader()

        setupKeyboardSearchButton()

        handleIntentExtras()

        setupAutoCompleteSearch()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, the intent property would still return the first intent, and
        // handleIntentExtras would read the old extras.
        setIntent(intent)

        forumPresenter.resetPaging()

        handleIntentExtras()

        setupRecyclerViewWithPaging()

        resetRecyclerViewAdapter()
    }

    private fun handleIntentExtras() {
        // Each extra that is present empties the presenter's list and starts its own load. If
        // several are present, the header keeps the last title that was set.
        if(intent.extras != null){
            forumPresenter.resetPaging()
            tvResult.visibility = View.GONE
            intent.extras!!.getString("EXTRA_PARAM_CONVERSATION_SEARCH_STRING", null)?.let {
                if(!it.isNullOrBlank()){
                    forumPresenter.emptyConversationsList()
                    header.setTitle(resources.getString(R.string.search))
                    stringToSearchBy = it
                    forumPresenter.loadConversationsBySearchStringWithPaging(
                        it,
                        false,
                        10
                    )
                    etSearch.setText(it)
                }
            }

            // Long.MAX_VALUE marks a missing category id. A category search also hides the text
            // field, so paging keeps to that category.
            with(intent.extras!!.getLong("EXTRA_PARAM_PARENT_CATEGORY_ID", Long.MAX_VALUE)){

                val couldBeEmptyCategoryName = intent.extras!!.getString("EXTRA_PARAM_PARENT_CATEGORY_NAME", "")
                if(this != Long.MAX_VALUE){
                    forumPresenter.emptyConversationsList()
                    header.setTitle(couldBeEmptyCategoryName)
                    categoryIdToSearchBy = this
                    categoryName = couldBeEmptyCategoryName
                    forumPresenter.loadConversationsByCategoryIdWithPaging(this, false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    etSearch.visibility = View.GONE
                }
            }

            // The type arrives as a ConversationType ordinal, with Int.MAX_VALUE meaning absent.
            // An ordinal that matches none of the four branches still empties the list and hides
            // etSearch, but loads nothing.
            with(intent.extras!!.getInt("EXTRA_PARAM_CONVERSATION_TYPE", Int.MAX_VALUE)){
                if(this != Int.MAX_VALUE){
                    forumPresenter.emptyConversationsList()
                    if(this == ConversationType.FAVOURITE.ordinal){
                        typeToSearchBy = ConversationType.FAVOURITE
                        header.setTitle(getString(R.string.related_conversation_block_title_favourites))
                        forumPresenter.loadFavouriteConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    } else if(this == ConversationType.COMMENTED.ordinal){
                        typeToSearchBy = ConversationType.COMMENTED
                        header.setTitle(getString(R.string.related_conversation_block_title_commented))
                        forumPresenter.loadCommentedConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    } else if(this == ConversationType.RELEVANT.ordinal){
                        typeToSearchBy = ConversationType.RELEVANT
                        header.setTitle(getString(R.string.related_conversation_block_title_recommended))
                        forumPresenter.loadRelevantConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    } else if(this == ConversationType.POPULAR.ordinal){
                        typeToSearchBy = ConversationType.POPULAR
                        header.setTitle(getString(R.string.related_conversation_block_title_popular))
                        forumPresenter.loadPopularConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    }
                    etSearch.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Pages are appended, never replaced, so the list grows with each scroll. contentCount is
     * shown as it arrives, e.g. "37 " followed by the result string.
     */
    override fun showConversationsSearchResult(conversations : ArrayList<ConversationModel>, contentCount: Int) {
        adapter.addConversations(conversations)
        tvResult.text = "$contentCount ${getString(R.string.result)}"
        tvResult.visibility = View.VISIBLE
        hidePagingLoader()
    }

    override fun refreshConversationsData(conversations : ArrayList<ConversationModel>){
        // Only a list already shown is refreshed: the first page of a new search is added by its
        // own result, which may already be in the interactor's list when the screen resumes.
        if (adapter.itemCount == 0) return
        adapter.emptyList()
        adapter.addConversations(conversations)
    }

    /**
     * canScrollVertically(1) is false once the list cannot move further down, including when it is
     * too short to scroll. Each scroll-state change at that point asks for another page.
     */
    private fun setupRecyclerViewWithPaging(){
        rvConversationModelList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (!recyclerView.canScrollVertically(1)) {
                    // A category wins only while no non-blank search string is set. Next comes the
                    // search string, then the type, and last the raw text currently in etSearch.
                    if(categoryIdToSearchBy != null && (stringToSearchBy == null || stringToSearchBy.isNullOrBlank())){
                        forumPresenter.loadConversationsByCategoryIdWithPaging(categoryIdToSearchBy, false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    } else if(stringToSearchBy != null){
                        forumPresenter.loadConversationsBySearchStringWithPaging(stringToSearchBy, false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    } else if (typeToSearchBy != null){
                        when (typeToSearchBy) {
                            ConversationType.FAVOURITE -> {
                                forumPresenter.loadFavouriteConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                            }
                            ConversationType.COMMENTED -> {
                                forumPresenter.loadCommentedConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                            }
                            ConversationType.RELEVANT -> {
                                forumPresenter.loadRelevantConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                            }
                            ConversationType.POPULAR -> {
                                forumPresenter.loadPopularConversationsWithPaging(false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                            }
                            else -> {}
                        }
                    } else {
                        forumPresenter.loadConversationsBySearchStringWithPaging(etSearch.text.toString(), false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                    }
                }
            }
        })
    }

    override fun hidePagingLoader(){
        clListLoader.visibility = View.GONE
    }

    override fun showPagingLoader() {
        clListLoader.visibility = View.VISIBLE
    }

    override fun setNoDataTextVisibility(visible: Int) {
        tvNoData.visibility = visible
    }

    private fun setupKeyboardSearchButton(){
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener{ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyboard is hidden on every search action, before the length check decides
                // whether a search runs.
                ViewHelper.hideKeyboardOn(etSearch)

                if(etSearch.text.length < Globals.FORUM_MIN_SEARCH_STRING_LENGTH){
                    handleSearchClicked()
                }
            }

            // Returning true for every action id consumes the event, so the editor's default
            // handling never runs.
            return@OnEditorActionListener true
        })
    }

    // Searches once the input has not changed for inputCheckDelay ms
    private fun setupAutoCompleteSearch(){
        etSearch.addTextChangedListener(object : TextWatcher {

            // Shorter input neither schedules a search nor cancels a pending one. The task reads
            // etSearch when it fires, not the text that scheduled it.
            override fun afterTextChanged(text: Editable) {
                if(text.length >= Globals.FORUM_MIN_SEARCH_STRING_LENGTH){
                    // Restarting the timer on each keystroke lets only the last one run. For
                    // example, with keys at 0, 200 and 400 ms, a single search fires at 900 ms.
                    stopTimer()

                    // The non-null assertion holds because stopTimer has just assigned a new
                    // Timer.
                    inputCheckTimer!!.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the Timer's own thread, so the view and presenter
                            // work is posted back to the UI thread.
                            runOnUiThread {
                                resetSearchResults()
                                prepareForResults()

                                stringToSearchBy = etSearch.text.toString()

                                header.setTitle(resources.getString(R.string.search))

                                forumPresenter.loadConversationsBySearchStringWithPaging(stringToSearchBy, false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
                            }
                        }
                    }, inputCheckDelay)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Cancelling the timer first stops a pending debounced search from repeating this one.
     */
    private fun handleSearchClicked() {
        stopTimer()
        resetSearchResults()
        prepareForResults()

        stringToSearchBy = etSearch.text.toString()

        header.setTitle(resources.getString(R.string.search))

        forumPresenter.loadConversationsBySearchStringWithPaging(stringToSearchBy, false, Globals.FORUM_CONVERSATION_PAGING_SIZE_NORMAL)
    }

    /**
     * Clears the adapter and the presenter's list and paging, so the next load starts again from
     * the first page.
     */
    fun resetSearchResults(){
        adapter.emptyList()

        forumPresenter.resetPaging()
        forumPresenter.emptyConversationsList()
    }

    /**
     * Shows the loader and hides both the result count and the no-data text.
     * showConversationsSearchResult later hides the loader and shows the count.
     */
    fun prepareForResults() {
        showPagingLoader()
        tvResult.visibility = View.GONE

        tvNoData.visibility = View.GONE
    }

    /**
     * A cancelled Timer throws IllegalStateException if asked to schedule, so a new one replaces
     * it. cancel also drops any task still waiting.
     */
    private fun stopTimer() {
        inputCheckTimer?.cancel()
        inputCheckTimer = Timer()
    }

    private fun setupHeader(){
        // The right button toggles the search field's visibility and the left button closes the
        // activity. Both are listed in the registration call after the listener.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if(button == HeaderButtonType.RIGHT){
                    ViewHelper.hideKeyboardOn(etSearch)
                    if (etSearch.visibility == View.VISIBLE){
                        etSearch.visibility = View.GONE
                    } else {
                        etSearch.visibility = View.VISIBLE
                    }
                }

                if(button == HeaderButtonType.LEFT){
                    finish()
                }
            }
        }, HeaderButtonType.RIGHT, HeaderButtonType.LEFT)
    }

    /**
     * A new adapter drops every item the old one had appended. The presenter's own list is not
     * touched here.
     */
    private fun resetRecyclerViewAdapter(){
        adapter = ConversationModelRecyclerViewAdapter(this, forumPresenter)
        adapter.getAdapterList().clear()
        rvConversationModelList.adapter = adapter
    }
}
