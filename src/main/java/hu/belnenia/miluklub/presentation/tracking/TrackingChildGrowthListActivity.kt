/*
 * Shows a paged list of growth diary entries for one child, whose id comes from the launching
 * intent. The activity hands work to an injected presenter: it asks for the next page when the
 * list is scrolled to the bottom. The presenter calls back to append results, toggle the paging
 * loader and the empty-state text, or remove a deleted row. The intent extras must be read before
 * the adapter and header are set up, because both use childId.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.tracking.adapter.IDeleteGrowthDiary
import hu.belnenia.miluklub.presentation.tracking.adapter.TrackingChildGrowthDiaryAdapter
import hu.belnenia.miluklub.stub.GrowthDiaryModel
import org.koin.android.ext.android.inject

class TrackingChildGrowthListActivity : BaseActivity(), ITrackingChildGrowthListActivity {

    override fun getPresenter(): ICvPresenter = presenter

    private val presenter: ITrackingChildGrowthListPresenter by inject()
    /**
     * Created together with the activity and shares the same presenter instance, so rows and
     * screen work against one presenter.
     */
    private val trackingChildGrowthDiaryAdapter = TrackingChildGrowthDiaryAdapter(this, presenter as BasePresenter)

    /**
     * Stays null until handleIntentExtras finds an extras bundle. It is copied into the adapter,
     * read by the presenter when loading pages, and used by the delete dialog.
     */
    override var childId: Long? = null

    /**
     * The order matters: childId must be read before setupAdapter copies it and before setupHeader
     * looks up the child's name. Clearing the cache and resetting paging releases the presenter's
     * loading lock so a page can be requested.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_child_growth_list)
        handleIntentExtras()
        setupAdapter()
        presenter.emptyGrowthDiariesList()
        presenter.resetPaging()
        setupHeader()
        setupPaging()
    }

    private fun handleIntentExtras() {

        // If the bundle exists but lacks the key, getLong yields 0 rather than null.
        intent.extras?.let { extras ->
            childId = extras.getLong("EXTRA_PARAM_CHILD_ID")
        }
    }

    private fun setupHeader() {
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(
            object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    // Only the left button is registered below, so this is the only button that
                    // reacts, and it navigates back.
                    if (button == HeaderButtonType.LEFT) {

                        onBackPressed()
                    }
                }
            }, HeaderButtonType.LEFT
        )
        // The title is the growth title template filled with the name of the child whose id
        // matches childId, taken from the presenter's children list.
        findViewById<HeaderView>(R.id.header).setTitle(String.format(
            getString(R.string.tracking_title_growth),
            presenter.getChildrenList().find { it.id == childId!! }!!.name
        ))
    }

    private fun setupPaging() {
        findViewById<RecyclerView>(R.id.rvTrackingGrowthDiaryList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false once the list cannot move further down, that is,
                // when the last row is reached. The presenter's lock and end-of-results flags stop
                // repeated or surplus requests.
                if(!recyclerView.canScrollVertically(1)) {
                    presenter.loadGrowthDiaries()
                }
            }
        })
    }

    override fun hidePagingLoader() {
        findViewById<ConstraintLayout>(R.id.clListLoader).visibility = View.GONE
    }

    override fun showPagingLoader() {
        findViewById<ConstraintLayout>(R.id.clListLoader).visibility = View.VISIBLE
    }

    /**
     * Receives one page at a time and appends it, so rows from earlier pages stay.
     */
    override fun handleGrowthDiaryResults(growthDiaries: ArrayList<GrowthDiaryModel>) {
        trackingChildGrowthDiaryAdapter.addGrowthDiaries(growthDiaries)
        hidePagingLoader()
    }

    private fun setupAdapter() {
        // Keeps an adapter that is already attached, so running setup again does not swap it out.
        if (findViewById<RecyclerView>(R.id.rvTrackingGrowthDiaryList).adapter == null) {
            findViewById<RecyclerView>(R.id.rvTrackingGrowthDiaryList).adapter =
                    trackingChildGrowthDiaryAdapter
        }

        trackingChildGrowthDiaryAdapter.childId = childId

        // A delete tap in a row opens a confirmation dialog instead of deleting directly.
        trackingChildGrowthDiaryAdapter.iDeleteGrowthDiary = ( object : IDeleteGrowthDiary {
            override fun onDeleteGrowthDiaryRequested(position: Int, growthDiaryId: Long) {
                showDeleteGrowthDiaryConfirmationDialog(position, growthDiaryId)
            }
        })
    }

    private fun showDeleteGrowthDiaryConfirmationDialog(position: Int, growthDiaryId: Long) {

        val dialog =  buildDialog(null,
            getString(R.string.tracking_delete_growth_diary_confirmation_dialog_title),
            getLanguageString(R.string.tracking_delete_weekly_weight_confirmation_dialog_message)
        )
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getLanguageString(R.string.no)) { _, _ ->
            dialog.dismiss()
        }
        // Deletion runs only when childId is known. The presenter is told not to save afterwards
        // and to show a loader, and the outcome comes back through handleGrowthDiaryDeleted.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getLanguageString(R.string.yes)) { _, _ ->
            childId?.let {
                presenter.deleteGrowthDiary(growthDiaryId, it, position, false, true)
            }
        }
        dialog.show()
    }

    /**
     * The title and the no-data text are shown in turn: VISIBLE hides the title and GONE shows it.
     * Any other value, such as INVISIBLE, leaves the title unchanged.
     */
    override fun handleNoGrowthDiariesTextVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tvNoData).visibility = visibility
        if (visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        } else if (visibility == View.GONE) {
            findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
        }
    }

    override fun handleGrowthDiaryDeleted(position: Int) {
        trackingChildGrowthDiaryAdapter.deleteGrowthDiariesFromList(position)
        // After the row is removed, an empty adapter list brings back the no-data text.
        if (trackingChildGrowthDiaryAdapter.getAdapterList().isEmpty()) {
            handleNoGrowthDiariesTextVisibility(View.VISIBLE)
        } else {
            handleNoGrowthDiariesTextVisibility(View.GONE)
        }
    }

    /**
     * Clears only the adapter's rows; the presenter's cached list is cleared separately by
     * emptyGrowthDiariesList.
     */
    override fun emptyRecyclerView() {
        trackingChildGrowthDiaryAdapter.clearList()
    }
}
