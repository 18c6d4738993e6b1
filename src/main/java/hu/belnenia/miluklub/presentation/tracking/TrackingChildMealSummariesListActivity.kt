/*
 * Shows a paged list of one child's meal summaries. On setup it reads the child id from the
 * launching intent and attaches the adapter. It then clears the presenter's cached summaries and
 * paging state, titles the header with the child's name, and listens for scrolls that reach the
 * bottom so it can ask the presenter for the next page. The presenter calls back into the view
 * methods here to append each page to the adapter, show or hide the paging loader and the no-data
 * text, or empty the list.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.tracking.adapter.TrackingChildMealSummaryListItemAdapter
import hu.belnenia.miluklub.stub.MealModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_tracking_child_meal_summaries_list.*

import org.koin.android.ext.android.inject

class TrackingChildMealSummariesListActivity : BaseActivity(), ITrackingChildMealSummariesListActivity {
    override var childId: Long? = null

    private val trackingPresenter: ITrackingChildMealSummariesListPresenter by inject()
    /**
     * The adapter is built when the activity is constructed, so the injected presenter is resolved
     * at that point and must be a BasePresenter.
     */
    private val adapter = TrackingChildMealSummaryListItemAdapter(this, trackingPresenter as BasePresenter)

    override fun getPresenter(): ICvPresenter {
        return trackingPresenter
    }

    /**
     * Order matters: the extras must be read before setupAdapter and setupHeader, because both use
     * childId.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_child_meal_summaries_list)
        handleIntentExtras()
        setupAdapter()
        trackingPresenter.emptyMealSummariesList()
        trackingPresenter.resetPaging()
        setupHeader()
        setupPaging()
    }

    private fun handleIntentExtras() {
        val extras = intent.extras
        if (extras != null) {
            // getLong returns 0 when the key is absent, so childId stays null only when the intent
            // carries no extras at all.
            childId = extras.getLong("EXTRA_PARAM_CHILD_ID")
        }
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }
            }
        }, HeaderButtonType.LEFT)

        val title = getString(R.string.tracking_title_meals)
        // Requires childId to be set and a child with that id in the presenter's list, otherwise
        // the !! throws.
        val choosenChild = trackingPresenter.getChildrenList().firstOrNull { it.id == childId!! }!!
        header.setTitle(String.format(title, choosenChild.name))
    }

    private fun setupPaging() {
        rvMealSummaries.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Bottom of the list reached: request the next page
                if (!recyclerView.canScrollVertically(1)) {
                    trackingPresenter.loadMealSummaries()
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

    override fun handleMealSummaryResults(mealSummaries: ArrayList<MealModel>) {
        adapter.addMealSummaries(mealSummaries)
        hidePagingLoader()
    }

    override fun handleNoMealSummariesTextVisibility(visibility: Int) {
        tvNoData.visibility = visibility
    }

    override fun emptyRecyclerView() {
        adapter.emptyList()
    }

    private fun setupAdapter() {
        // Keeps an already attached adapter in place if the content is initialised again.
        if (rvMealSummaries.adapter == null) {
            rvMealSummaries.adapter = adapter
        }
        adapter.childId = childId
    }
}
