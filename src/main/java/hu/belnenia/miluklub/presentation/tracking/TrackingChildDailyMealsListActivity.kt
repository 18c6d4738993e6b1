/*
 * Shows one child's meals for a single day in a list and lets the user delete them after a
 * confirmation dialog. The activity reads the child id, meal id and date from the launching
 * intent, passes the ids to the list adapter and asks the presenter to load the day's meals. The
 * presenter calls back handleDailyMealResults, handleNoDailyMealsTextVisibility and
 * handleMealDeleted to fill the list, toggle the empty-state text and remove a deleted row. A
 * delete starts in the adapter, which reports the row position and meal id through
 * IDeleteDailyMeal to the confirmation dialog built here.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.tracking.adapter.IDeleteDailyMeal
import hu.belnenia.miluklub.presentation.tracking.adapter.TrackingChildDailyMealListItemAdapter
import hu.belnenia.miluklub.stub.MealModel
import kotlinx.android.synthetic.main.activity_tracking_child_daily_meals_list.*
import org.koin.android.ext.android.getKoin
import java.util.ArrayList

class TrackingChildDailyMealsListActivity : BaseActivity(), ITrackingChildDailyMealsListActivity {

    /**
     * Resolved from Koin on first access; the adapter field initializer below reads it, so this
     * lazy lookup runs while the activity object is being constructed.
     */
    private val presenter: ITrackingChildDailyMealsListPresenter by lazy {
        getKoin().get<ITrackingChildDailyMealsListPresenter>()
    }
    override fun getPresenter(): ICvPresenter = presenter
    /**
     * Filled in handleIntentExtras and read by the presenter when loading and by the delete
     * dialog; stays null when the intent carries no extras.
     */
    override var childId: Long? = null
    override var mealModelId: Long? = null
    override var mealModelDateAsString: String? = null
    private val adapter =
        TrackingChildDailyMealListItemAdapter(
            parent = this,
            presenter = presenter as BasePresenter
        )

    /**
     * Order matters: extras are read before the adapter and header copy childId, mealModelId and
     * the date, and the adapter is attached before the load so results have a list to go into.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_child_daily_meals_list)
        handleIntentExtras()
        setupAdapter()
        setupHeader()
        presenter.loadDailyMeals()
    }

    private fun handleIntentExtras() {
        intent.extras?.also {
            // Bundle.getLong yields 0 for a missing key, so both ids become non-null whenever any
            // extras exist.
            childId = it.getLong("EXTRA_PARAM_CHILD_ID")
            mealModelId = it.getLong("EXTRA_PARAM_MEAL_MODEL_ID")
            mealModelDateAsString = it.getString("EXTRA_PARAM_MEAL_MODEL_DATE_AS_STRING")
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
        mealModelDateAsString?.also {
            header.setTitle(it)
        }
    }

    override fun handleDailyMealResults(dailyMeals: ArrayList<MealModel>) {
        adapter.setDailyMeals(dailyMeals)
    }

    private fun setupAdapter() {
        // Attaches the adapter only once, keeping an existing one if this runs again.
        if(rvDailyMeals.adapter == null){
            rvDailyMeals.adapter = adapter
        }
        // Copies the current values; later changes to the activity fields do not reach the
        // adapter.
        adapter.childId = childId
        adapter.mealModelId = mealModelId
        adapter.iDeleteDailyMeal = object : IDeleteDailyMeal {
            override fun onDeleteDailyMealRequested(position: Int, mealId: Long) {
                showDeleteDailyMealConfirmationDialog(
                    position,
                    mealId
                )
            }
        }
    }

    private fun showDeleteDailyMealConfirmationDialog(position: Int, mealId: Long) {
        val deleteConfirmationDialog = buildDialog(title = getString(R.string.tracking_delete_daily_meal_confirmation_dialog_title),
            message = getLanguageString(R.string.tracking_delete_weekly_weight_confirmation_dialog_message)
        )
        deleteConfirmationDialog.apply {
            setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getLanguageString(R.string.no),
                DialogInterface.OnClickListener { _, _ ->
                    deleteConfirmationDialog.dismiss()
                }
            )
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                getLanguageString(R.string.yes),
                DialogInterface.OnClickListener { _, _ ->
                    childId?.also { childId ->
                        presenter.deleteDailyMeal(mealId, childId, position, true)
                    }

                }
            )
            show()
        }
    }

    override fun handleNoDailyMealsTextVisibility(visibility: Int) {
        tvNoData.visibility = visibility
    }

    override fun emptyRecyclerView() {
        adapter.emptyList()
    }

    /**
     * Removes the row locally, then sets the no-data text from what remains, e.g. deleting
     * position 0 of a one-item list leaves it empty and makes tvNoData VISIBLE.
     */
    override fun handleMealDeleted(position: Int) {
        adapter.deleteMealFromPosition(position)
        if(adapter.getAdapterList().isEmpty()) {
            handleNoDailyMealsTextVisibility(View.VISIBLE)
        } else {
            handleNoDailyMealsTextVisibility(View.GONE)
        }
    }
}
