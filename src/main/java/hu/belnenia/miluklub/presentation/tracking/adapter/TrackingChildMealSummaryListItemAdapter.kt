/*
 * Fills a RecyclerView with one row per MealModel. Each row is drawn by MealListItem and titled
 * with the meal's formatted date. Callers add batches with addMealSummaries or reset the list with
 * emptyList. Clicking a row opens the daily meals list activity with the meal's date string, its
 * id and the adapter's childId. childId must therefore be set before any row is clicked.
 */
package hu.belnenia.miluklub.presentation.tracking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.MealListItem
import hu.belnenia.miluklub.presentation.tracking.TrackingChildDailyMealsListActivity
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.util.IDateHelper

import org.koin.core.KoinComponent

class TrackingChildMealSummaryListItemAdapter
constructor(
    var parent: BaseActivity,
    val presenter: BasePresenter
) : RecyclerView.Adapter<TrackingChildMealSummaryListItemAdapter.TrackingChildMealSummaryListItemViewHolder>(),
    KoinComponent {

    // Backing list for the adapter: row positions are indices into it, and only addMealSummaries
    // and emptyList change it.
    private var mealSummariesList: ArrayList<MealModel> = arrayListOf()

    // This is read when a row is clicked, not when it is bound, so the click uses whatever value
    // it holds at that moment.
    var childId: Long? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TrackingChildMealSummaryListItemViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.component_list_item_meal_for_adapter, viewGroup, false)
        return TrackingChildMealSummaryListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrackingChildMealSummaryListItemViewHolder, position: Int) {
        holder.bind(mealSummariesList[position])
    }

    // The parameter shadows the field, hence the this. prefix. New rows go after the existing
    // ones: with 3 rows and 2 added, this notifies an insert of 2 at position 3.
    fun addMealSummaries(mealSummariesList: ArrayList<MealModel>) {
        val positionStart = this.mealSummariesList.size
        this.mealSummariesList.addAll(elements = mealSummariesList)
        notifyItemRangeInserted(positionStart, mealSummariesList.size)

    }

    override fun getItemCount(): Int = mealSummariesList.size

    // Every row is gone, so the whole data set is reported as changed rather than a range.
    fun emptyList() {
        mealSummariesList.clear()
        notifyDataSetChanged()
    }

    inner class TrackingChildMealSummaryListItemViewHolder
    constructor(view: View) : RecyclerView.ViewHolder(view) {

        // Kept so the click listener, which runs later, acts on the meal most recently bound to
        // this recycled holder.
        private lateinit var mealModel: MealModel

        fun bind(mealModel: MealModel) {
            this.mealModel = mealModel
            itemView.findViewById<MealListItem>(R.id.mli).initWithMealModel(mealModel)
            // The date is asserted non-null, so a meal without one throws while binding.
            itemView.findViewById<MealListItem>(R.id.mli).setTitle(
                IDateHelper.formatDateToString(mealModel.date!!))

            itemView.findViewById<MealListItem>(R.id.mli).setOnClickListener {
                navigateToDailyMealsList()
            }
        }

        private fun navigateToDailyMealsList() {
            // Date, id and childId are all asserted non-null, so any of them being null throws on
            // click. The date travels as its formatted string.
            parent.navigate(
                target = TrackingChildDailyMealsListActivity::class.java,
                extras = arrayOf(
                    Pair("EXTRA_PARAM_MEAL_MODEL_DATE_AS_STRING", IDateHelper.formatDateToString(mealModel.date!!)),
                    Pair("EXTRA_PARAM_MEAL_MODEL_ID", mealModel.id!!),
                    Pair("EXTRA_PARAM_CHILD_ID", childId!!)
                )
            )
        }
    }
}
