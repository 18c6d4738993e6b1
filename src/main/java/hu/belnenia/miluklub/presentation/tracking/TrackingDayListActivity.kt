/*
 * Shows a scrolling, paged history of symptom diary entries for the user's own profile or for the
 * child whose id arrives in the intent, and lets the user delete entries after confirming. The
 * activity only wires views. The injected presenter starts fetches and deletions on its executor
 * and, when results come back as main-thread events, calls the ITrackingDayListActivity methods
 * here to append pages, remove rows and switch the loader and empty-list text. initContent must
 * load the children before reading the intent extras, because the child name for the title is
 * looked up in that list.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.tracking.adapter.IDeleteSymptomDiary
import hu.belnenia.miluklub.presentation.tracking.adapter.TrackingSymptomDiaryListItemAdapter
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.SymptomDiaryModel

import kotlinx.android.synthetic.main.activity_tracking_day_list.*

import org.koin.android.ext.android.inject

class TrackingDayListActivity : BaseActivity(), ITrackingDayListActivity {

    private val trackingPresenter = inject<ITrackingDayListPresenter>()
    /**
     * The adapter receives the presenter cast to BasePresenter, so the bound
     * ITrackingDayListPresenter implementation must extend BasePresenter or building the activity
     * throws a ClassCastException.
     */
    private val trackingSymptomDiaryListItemAdapter: TrackingSymptomDiaryListItemAdapter = TrackingSymptomDiaryListItemAdapter(this, trackingPresenter.value as BasePresenter)

    private var children: ArrayList<ChildModel> = ArrayList()
    private var childName: String? = null

    override fun getPresenter(): ICvPresenter = trackingPresenter.value
    /**
     * Stays null only while no intent has carried extras, which selects the profile's own name for
     * the title; once extras exist it is always set, to 0 if EXTRA_PARAM_CHILD_ID is absent, since
     * Bundle.getLong defaults to 0.
     */
    override var childId: Long? = null

    override fun initContent() {
        setContentView(R.layout.activity_tracking_day_list)

        setupAdapter()
        // Clears the diaries the interactor has accumulated; resetPaging below unlocks loading,
        // which the presenter keeps locked from construction until that call.
        trackingPresenter.value.emptySymptomDiariesList()
        children = trackingPresenter.value.getChildrenList()
        trackingPresenter.value.resetPaging()
        handleIntentExtras()
        setupHeader()
        setupPaging()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntentExtras()
        // The list is reloaded for the new child when the screen resumes; the title is set here.
        setupHeader()
    }

    private fun handleIntentExtras() {
        intent?.extras?.let {
            childId = it.getLong("EXTRA_PARAM_CHILD_ID")
            // A child id not found in children leaves childName null.
            childName = children.firstOrNull { c -> c.id == childId }?.name
        }
    }

    private fun setupHeader() {
        val headerTitle = if(childId == null) {
            String.format(getString(R.string.tracking_title_symptom_history, trackingPresenter.value.getProfileModel()?.givenName))
        } else {
            String.format(getString(R.string.tracking_title_symptom_history, childName))
        }

        header.setTitle(headerTitle)
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    HeaderButtonType.LEFT -> {
                        onBackPressed()
                    }
                    else -> {}
                }
            }
        }, HeaderButtonType.LEFT)
    }

    private fun setupPaging() {
        rvTrackingHistoryDays.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next page once the list can't scroll further down
                if (!recyclerView.canScrollVertically(1)) {
                    // This fires on every scroll state change while at the bottom, so repeated
                    // calls arrive; the presenter's loading lock and end-of-results flag reduce
                    // them to one request per page.
                    trackingPresenter.value.loadSymptomDiaries()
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

    override fun handleSymptomDiariesResult(symptomDiaries: ArrayList<SymptomDiaryModel>) {
        trackingSymptomDiaryListItemAdapter.addSymptomDiaries(symptomDiaries)
        hidePagingLoader()
    }

    private fun setupAdapter() {
        if (rvTrackingHistoryDays.adapter == null) {
            rvTrackingHistoryDays.adapter = trackingSymptomDiaryListItemAdapter
        }

        // Row delete taps arrive here with the row position and diary id, and both travel through
        // the deletion so the row can be removed when the success event returns.
        trackingSymptomDiaryListItemAdapter.iDeleteSymptomDiary = object : IDeleteSymptomDiary {
            override fun onDiaryDeleteRequested(position: Int, id: Long) {
                showDeleteSymptomDiaryConfirmationDialog(position, id)
            }
        }
    }

    private fun showDeleteSymptomDiaryConfirmationDialog(position: Int, id: Long) {
        val dialog = buildDialog(title = getString(R.string.tracking_delete_diary_confirmation_dialog_title), message = getLanguageString(R.string.tracking_delete_diary_confirmation_dialog_message))
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLanguageString(R.string.no)){ _, _ ->
            dialog.dismiss()
        }

        // Yes only starts the deletion on the presenter's executor; the row disappears later, in
        // handleSymptomDiaryDeleted, when the success event brings the position back.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getLanguageString(R.string.yes)){ _, _ ->
            trackingPresenter.value.deleteSymptomDiary(id, childId, position, true)
        }
        dialog.show()
    }

    override fun handleNoSymptomDiariesTextVisibility(visibility: Int) {
        tvNoData.visibility = visibility
    }

    /**
     * Removes the row at the reported position, then shows the empty-list text if no rows remain
     * and hides it otherwise.
     */
    override fun handleSymptomDiaryDeleted(position: Int) {
        trackingSymptomDiaryListItemAdapter.deleteSymptomDiaryFromList(position)
        if (trackingSymptomDiaryListItemAdapter.getAdapterList().isEmpty()) {
            handleNoSymptomDiariesTextVisibility(View.VISIBLE)
        } else {
            handleNoSymptomDiariesTextVisibility(View.GONE)
        }

    }

    /**
     * Called by the presenter when it reloads, so rows already shown are dropped before page one
     * is fetched again.
     */
    override fun emptyRecyclerView() {
        trackingSymptomDiaryListItemAdapter.clearList()
    }
}
