/*
 * Shows a paged list of weekly weights that supports deleting items. The presenter supplies pages
 * through handleWeeklyWeightsResult, which appends them to the adapter, and reaching the bottom of
 * the list asks the presenter for the next page. A delete goes from the adapter row to a
 * confirmation dialog and then to the presenter. The presenter reports back through
 * handleWeeklyWeightListItemDeleted, which removes the row by position and toggles the empty-state
 * text.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.tracking.adapter.IDeleteWeeklyWeightListItem
import hu.belnenia.miluklub.presentation.tracking.adapter.TrackingMotherWeeklyWeightListItemAdapter
import hu.belnenia.miluklub.stub.WeeklyWeightModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_tracking_mother_weekly_weight_list.*

import org.koin.android.ext.android.inject

class TrackingMotherWeeklyWeightListActivity: BaseActivity(), ITrackingMotherWeeklyWeightListActivity {

    private val trackingPresenter: ITrackingMotherWeeklyWeightListPresenter by inject()

    /**
     * Built when the activity is constructed, so the lazily injected presenter is resolved at that
     * point, before initContent runs.
     */
    private var trackingWeeklyWeightListItemAdapter: TrackingMotherWeeklyWeightListItemAdapter =
        TrackingMotherWeeklyWeightListItemAdapter(this, trackingPresenter as BasePresenter)

    override fun getPresenter(): ICvPresenter = trackingPresenter

    /**
     * The layout must be set first because the synthetic view references used below depend on it.
     * The presenter's list and paging are reset before the scroll listener is attached, so paging
     * starts from the beginning each time the screen opens.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_mother_weekly_weight_list)
        setupAdapter()
        trackingPresenter.emptyWeeklyWeightsList()
        trackingPresenter.resetPaging()
        setupHeader()
        setupPaging()
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    this@TrackingMotherWeeklyWeightListActivity.onBackPressed()
                }
            }
        }, HeaderButtonType.LEFT)
    }

    private fun setupPaging() {
        rvTrackingWeeklyWeightList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A direction of 1 checks downward, so false means the list is at its bottom. This
                // runs on every scroll-state change while at the bottom (dragging, settling,
                // idle), so loadWeeklyWeights can be called several times in one gesture.
                if (!recyclerView.canScrollVertically(1)) {
                    trackingPresenter.loadWeeklyWeights()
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

    override fun handleWeeklyWeightsResult(weeklyWeights: ArrayList<WeeklyWeightModel>) {
        trackingWeeklyWeightListItemAdapter.addWeeklyWeightListItem(weeklyWeights)
        hidePagingLoader()
    }

    private fun setupAdapter() {
        // The adapter is assigned only once, so a repeated call keeps the current adapter and its
        // rows, but the delete callback below is still replaced.
        if (rvTrackingWeeklyWeightList.adapter == null) {
            rvTrackingWeeklyWeightList.adapter = trackingWeeklyWeightListItemAdapter
        }
        trackingWeeklyWeightListItemAdapter.iDeleteWeeklyWeightListItem = (object :
            IDeleteWeeklyWeightListItem {
            override fun onDeleteWeeklyWeightListItemRequested(position: Int, id: Long) {
                showDeleteWeeklyWeightListItemConfirmationDialog(position, id)
            }
        })
    }

    private fun showDeleteWeeklyWeightListItemConfirmationDialog(position: Int, id: Long) {
        val dialog = buildDialog(
            title = getString(R.string.tracking_delete_weekly_weight_confirmation_dialog_title),
            message = getLanguageString(R.string.tracking_delete_weekly_weight_confirmation_dialog_message))
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getLanguageString(R.string.no)) { _,_ ->
            dialog.dismiss()
        }
        // AlertDialog dismisses itself after a button click. The position is passed along so the
        // row can later be removed by position in handleWeeklyWeightListItemDeleted.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getLanguageString(R.string.yes)) { _,_ ->
            trackingPresenter.deleteWeeklyWeightListItem(
                id = id,
                position = position,
                shouldSaveAfterwards = true,
                showLoader = true
            )
        }
        dialog.show()
    }

    override fun handleNoWeeklyWeightsTextVisibility(visibility: Int) {
        tvNoData.visibility = visibility
        // Only VISIBLE and GONE switch the title. For INVISIBLE the no-data text hides while
        // tvTitle keeps its current state.
        when(visibility) {
            View.VISIBLE -> {
                tvTitle.visibility = View.GONE
            }
            View.GONE -> {
                tvTitle.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Removing the last row (for example, when one item is left) empties the adapter list and
     * shows the no-data text in place of the title.
     */
    override fun handleWeeklyWeightListItemDeleted(position: Int) {
        trackingWeeklyWeightListItemAdapter.deleteWeeklyWeightListItemFromList(position)
        if (trackingWeeklyWeightListItemAdapter.getAdapterList().isEmpty()) {
            handleNoWeeklyWeightsTextVisibility(View.VISIBLE)
        } else {
            handleNoWeeklyWeightsTextVisibility(View.GONE)
        }
    }

    override fun emptyRecyclerView() {
        trackingWeeklyWeightListItemAdapter.clearList()
    }
}
