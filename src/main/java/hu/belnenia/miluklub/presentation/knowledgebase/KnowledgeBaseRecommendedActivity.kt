/*
 * Runs the knowledge-base screen's recommended tab. The activity acts as the view for an injected
 * presenter. initContent wires the header, bottom navigation, scroll-based paging and the tab bar,
 * then clears the presenter's paging state and article list before it attaches the adapter. From
 * then on the presenter calls back to choose one of three header states and to deliver results.
 * Relevant results are appended to a RecyclerView adapter, while popular results are rebuilt as
 * views in a linear layout inside a scroll view. Either scroll listener calls loadArticles(false)
 * when the bottom is reached, and the loader indicator is hidden after each fill or refresh.
 */
package hu.belnenia.miluklub.presentation.knowledgebase

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ActualHeaderType
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.KnowledgeBaseSection
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.ArticleCollapsed
import hu.belnenia.miluklub.presentation.base.uicomponents.ArticleExpanded
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.knowledgebase.adapter.ArticleModelRecyclerViewAdapter
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.stub.ViewType
import hu.belnenia.miluklub.util.ImageHelper

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_knowledge_base_recommended.*
import org.koin.android.ext.android.inject

/**
 * Knowledge base screen activity class where only recommended articles are displayed for the logged in user.
 * If user not logged in popular articles are displayed in active header area.
 */
class KnowledgeBaseRecommendedActivity : BaseActivity(), IKnowledgeBaseRecommendedActivity {
    private val presenter: IKnowledgeBaseRecommendedPresenter by inject()
    /**
     * Passing presenter to the constructor reads the lazy inject delegate, so the presenter is
     * resolved when the activity object is created, not first in initContent.
     */
    private var adapter: ArticleModelRecyclerViewAdapter = ArticleModelRecyclerViewAdapter(this, presenter)

    override fun initContent() {
        setContentView(R.layout.activity_knowledge_base_recommended)

        setupHeader()
        bottomNavigation.initWithContext(this, presenter as BasePresenter)
        // setupPaging reads the presenter's current view type at this point, so the kind of scroll
        // listener installed depends on that state; a null type installs no listener.
        setupPaging()
        setupTabLayout()

        // Paging and the stored list are reset before the adapter is attached, so the first load
        // starts from an empty list.
        presenter.resetPaging()
        presenter.emptyArticlesList()

        rvArticles.adapter = adapter

        // Leaving for the full list finishes this activity, just as selecting the FULL tab does.
        findViewById<TextView>(R.id.tvMoreArticles).setOnClickListener {
            navigateWithFinish(KnowledgeBaseFullActivity::class.java, false, false)
        }
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.RIGHT) {
                    navigate(ProfileActivity::class.java)
                }
            }
        }, HeaderButtonType.RIGHT)
    }

    private fun setupTabLayout() {
        // The tab index comes from the enum ordinal, so the tab order in the layout must match the
        // declaration order of KnowledgeBaseSection.
        val currentTab = tabLayout.getTabAt(KnowledgeBaseSection.RECOMMENDED.ordinal)
        tabLayout.selectTab(currentTab)
        val tabTextView = TextView(this)
        // The TextView is set as the tab's custom view before its layoutParams are touched,
        // because the tab assigns the params when it adds the view.
        currentTab?.customView = tabTextView
        tabTextView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.text = currentTab?.text
        // setTextAppearance(int) on TextView exists only from API 23 (M); older devices use the
        // compat helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tabTextView.setTextAppearance(R.style.SelectedTabTextStyle)
        else
            TextViewCompat.setTextAppearance(tabTextView, R.style.SelectedTabTextStyle)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Do nothing
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Do nothing
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab is force-unwrapped; choosing the FULL tab replaces this screen, and any
                // other selection does nothing.
                if (tab!!.position == KnowledgeBaseSection.FULL.ordinal) {
                    navigateWithFinish(KnowledgeBaseFullActivity::class.java, false)
                }
            }
        })
    }

    /**
     * For a guest the profile icon is hidden and the dashboard header offers two buttons, whose
     * clicks are handed to the presenter.
     */
    override fun setHeaderUnathorized() {
        header.hideIcon(HeaderButtonType.RIGHT)
        dashboardHeader.visibility = View.VISIBLE
        clPopularArticles.visibility = View.VISIBLE
        dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
        dashboardHeader.setHeaderTitle(getString(R.string.actual_header_unathorized_title))
        dashboardHeader.setHeaderSubtitle(getString(R.string.actual_header_unathorized_subtitle))
        dashboardHeader.setHeaderDetails(getString(R.string.actual_header_unathorized_details))
        dashboardHeader.setHeaderType(ActualHeaderType.DOUBLE_BUTTON)
        dashboardHeader.setLeftButtonString(getString(R.string.landing_page_button_i_am_a_member))
        dashboardHeader.setRightButtonString(getString(R.string.landing_page_button_i_will_be_a_member))

        dashboardHeader.setOnLeftButtonClickListener { presenter.onAlreadyAMemberButtonClicked() }
        dashboardHeader.setOnRightButtonClickListener { presenter.onWantToBeAMemberButtonClicked() }
        dashboardHeader.reloadComponent()
    }

    /**
     * For a logged-in user with an incomplete profile, the single main button opens
     * MoreAboutYouActivity.
     */
    override fun setHeaderAuthorizedNotComplete(name: String) {
        header.showIcon(HeaderButtonType.RIGHT)
        dashboardHeader.visibility = View.VISIBLE
        clPopularArticles.visibility = View.VISIBLE
        dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
        dashboardHeader.setHeaderTitle(getString(R.string.actual_header_authorized_title, name))
        dashboardHeader.setHeaderSubtitle(getString(R.string.actual_header_authorized_not_complete_subtitle))
        dashboardHeader.setHeaderDetails(getString(R.string.actual_header_authorized_not_complete_details))
        dashboardHeader.setHeaderType(ActualHeaderType.SIMPLE_BUTTON)
        dashboardHeader.setMainButtonString(getString(R.string.actual_header_authorized_not_complete_button))
        dashboardHeader.reloadComponent()

        dashboardHeader.setOnMainButtonClickListener { navigate(MoreAboutYouActivity::class.java) }
    }

    override fun setHeaderAuthorizedSimple(name: String) {
        header.showIcon(HeaderButtonType.RIGHT)
        // The header is still filled in and reloaded, but it and the popular section stay hidden
        // in this state.
        dashboardHeader.visibility = View.GONE
        clPopularArticles.visibility = View.GONE
        dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
        dashboardHeader.setHeaderTitle(getString(R.string.actual_header_authorized_title, name))
        dashboardHeader.setHeaderType(ActualHeaderType.IMAGE_ONLY)
        dashboardHeader.reloadComponent()
    }

    /**
     * Relevant results show the RecyclerView and hide the scroll view; each page is appended to
     * what the adapter already holds.
     */
    override fun handleRelevantArticlesResult(articles: ArrayList<ArticleModel>) {
        clPopularArticles.visibility = View.GONE
        rvArticles.visibility = View.VISIBLE
        svMainContent.visibility = View.GONE

        fillArticlesListWithRelevantOnes(articles)
    }

    /**
     * Popular results show the scroll view instead, and the linear list is rebuilt from only the
     * articles passed in.
     */
    override fun handlePopularArticlesResult(articles: ArrayList<ArticleModel>) {
        clPopularArticles.visibility = View.VISIBLE
        rvArticles.visibility = View.GONE
        svMainContent.visibility = View.VISIBLE

        fillArticlesListWithPopularOnes(articles)
    }

    override fun setNoDataTextVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tvNoData).visibility = visibility
    }

    override fun setupPaging() {
        when (presenter.getActualViewType()) {
            ViewType.RELEVANT -> {
                rvArticles.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // canScrollVertically(1) is false once the list cannot move further down.
                        // This fires on every scroll state change while at the bottom, so the
                        // presenter may receive repeated load calls.
                        if (!recyclerView.canScrollVertically(1)) {
                            presenter.loadArticles(false)
                        }
                    }
                })
            }
            ViewType.POPULAR -> {
                svMainContent.viewTreeObserver
                    .addOnScrollChangedListener {
                        svMainContent.apply {
                            // Example: child bottom 2000, height 800 and scrollY 1200 gives 2000
                            // <= 2000, so the next page is requested; at scrollY 1100 it is not.
                            if (getChildAt(0).bottom <= (height + scrollY)) {
                                presenter.loadArticles(false)
                            }
                        }
                    }
            }
            null -> Unit
        }
    }

    /**
     * The whole adapter is redrawn rather than a range, and the paging loader is hidden
     * afterwards.
     */
    override fun refreshArticleData() {
        adapter.notifyDataSetChanged()
        hidePagingLoader()
    }

    /**
     * Clears both displays: the popular views in the linear layout and the adapter's items.
     */
    override fun removeViewsAndEmptyRecyclerView() {
        clPopularArticles.visibility = View.GONE
        llArticlesList.removeAllViews()
        adapter.emptyList()
    }

    private fun fillArticlesListWithRelevantOnes(articles: ArrayList<ArticleModel>) {
        adapter.addArticles(articles)
        hidePagingLoader()
    }

    private fun fillArticlesListWithPopularOnes(articles: ArrayList<ArticleModel>) {
        // Example: three articles produce one ArticleExpanded card for index 0, followed by two
        // ArticleCollapsed rows.
        llArticlesList.removeAllViews()
        articles.forEachIndexed { index, articleModel ->
            if (index == 0) {
                llArticlesList.addView(ArticleExpanded(applicationContext).apply {
                    // The header image is loaded only when a main image URL is found. The screen
                    // width is converted with ViewHelper.pixelToDp before it is passed as the
                    // size.
                    val articleHeaderImageFile: String? = ImageHelper.getMainImageUrlFromArticleModel(articleModel)
                    articleHeaderImageFile?.let {
                        ImageHelper.loadImageUsingCacheInto(
                            this@KnowledgeBaseRecommendedActivity,
                            it,
                            findViewById<ShapeableImageView>(R.id.ivArticleHeaderImage),
                            R.drawable.background_head_image,
                            ViewHelper.pixelToDp(ViewHelper.getScreenWidth(applicationContext))
                        )
                    }

                    // The force unwraps require title, author name, lead, url and isRead to be
                    // non-null; a missing value throws NullPointerException while the list is
                    // built.
                    setTitleName(articleModel.title!!)
                    setAuthorName(articleModel.author!!.name!!)
                    setDetailsText(articleModel.lead!!)
                    setOnButtonClickedListener {
                        // Article details receive the article URL under the
                        // EXTRA_PARAM_ARTICLE_URL key; collapsed rows pass the same extra.
                        navigate(ArticleDetailsActivity::class.java, "EXTRA_PARAM_ARTICLE_URL" to articleModel.url!!)
                    }
                    setRead(articleModel.isRead!!)
                    setRecommended(false)
                })
            } else {
                llArticlesList.addView(ArticleCollapsed(applicationContext).apply {
                    setTitle(articleModel.title!!)
                    setOnClickListener {
                        navigate(ArticleDetailsActivity::class.java, "EXTRA_PARAM_ARTICLE_URL" to articleModel.url!!)
                    }
                })
            }
        }

        // The loader is hidden once the popular views are built, matching the relevant path.
        hidePagingLoader()
    }

    override fun hidePagingLoader() {
        clListLoader.visibility = View.GONE
    }

    override fun showPagingLoader() {
        clListLoader.visibility = View.VISIBLE
    }

    /**
     * Exposes the injected presenter through the framework's generic presenter interface.
     */
    override fun getPresenter(): ICvPresenter = presenter
}
