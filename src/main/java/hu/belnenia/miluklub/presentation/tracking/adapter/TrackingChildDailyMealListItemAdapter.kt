/*
 * Shows one child's meals for a day as a RecyclerView list, binding each MealModel into the mli
 * view of an inflated row. The hosting code fills the list through setDailyMeals, must set childId
 * before any row is tapped, and can set iDeleteDailyMeal to hear long presses. A tap opens
 * TrackingChildMealActivity with the meal's date, the meal ID and the child ID. A long press only
 * reports the position and the ID; the row is removed when deleteMealFromPosition is called.
 */
package hu.belnenia.miluklub.presentation.tracking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildMealActivity
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.util.IDateHelper

import kotlinx.android.synthetic.main.component_list_item_meal_for_adapter.view.*

import org.koin.core.KoinComponent

class TrackingChildDailyMealListItemAdapter(
    var parent: BaseActivity,
    val presenter: BasePresenter
) : RecyclerView.Adapter<TrackingChildDailyMealListItemAdapter.TrackingChildDailyMealsListItemViewHolder>(), KoinComponent {

    //region VARIABLES
    private var dailyMealsList = arrayListOf<MealModel>()

    /**
     * Receives long-press delete requests. While it is null, a long press is still consumed but
     * nothing happens.
     */
    var iDeleteDailyMeal : IDeleteDailyMeal? = null

    var mealModelId: Long? = null
    /**
     * Passed to the meal screen with `!!`, so it must be non-null before any row is tapped.
     */
    var childId: Long? = null
    //endregion

    //region OVERRIDDEN METHODS
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): TrackingChildDailyMealsListItemViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.component_list_item_meal_for_adapter, viewGroup, false)
        return TrackingChildDailyMealsListItemViewHolder(
            v
        )
    }

    override fun onBindViewHolder(
        holder: TrackingChildDailyMealsListItemViewHolder,
        position: Int
    ) {
        holder.bind(dailyMealsList[position], position)
    }

    override fun getItemCount(): Int {
        return dailyMealsList.size
    }
    //endregion

    //region INNER CLASSES
    inner class TrackingChildDailyMealsListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var mealModel: MealModel

        fun bind(mealModel: MealModel, position: Int) {
            this.mealModel = mealModel
            itemView.mli.initWithMealModel(mealModel)
            itemView.mli.setEndIconVisibility(View.GONE)

            // The title is the meal's sequence number plus a fixed label. For example, sequence 2
            // with no time gives "2. étkezés". When a time is set, its hour and minute, formatted
            // by IDateHelper, are appended after " - ".
            if (mealModel.time == null) {
                itemView.mli.setTitle("${mealModel.sequence}. étkezés")
            } else {
                itemView.mli.setTitle("${mealModel.sequence}. étkezés - " + IDateHelper.run { mealModel.time!!.formatHourMinute(parent) })
            }

            itemView.mli.setCommentLabel(mealModel.note)

            itemView.mli.setOnClickListener {
                navigateToMealActivity()
            }

            itemView.mli.setOnLongClickListener {
                // The position is captured when the row is bound, so it stays correct only because
                // later rows are rebound after a removal. The meal ID must be non-null here.
                iDeleteDailyMeal?.onDeleteDailyMealRequested(position, mealModel.id!!)
                return@setOnLongClickListener true
            }
        }

        private fun navigateToMealActivity() {
            // The date, the meal ID and childId are all unwrapped with `!!`, so any null throws
            // before navigation starts.
            parent.navigate(
                TrackingChildMealActivity::class.java, *arrayOf(
                    Pair("EXTRA_PARAM_MEAL_MODEL_DATE_AS_STRING", IDateHelper.formatDateToString(mealModel.date!!)),
                    Pair("EXTRA_PARAM_MEAL_MODEL_ID", mealModel.id!!),
                    Pair("EXTRA_PARAM_CHILD_ID", childId!!)
                )
            )
        }
    }
    //endregion

    //region PUBLIC METHODS
    fun setDailyMeals(dailyMealsList: ArrayList<MealModel>) {
        // Keeps the caller's list instance rather than a copy, so getAdapterList returns that same
        // object.
        this.dailyMealsList = dailyMealsList
        notifyDataSetChanged()
    }

    fun getAdapterList(): ArrayList<MealModel> {
        return dailyMealsList
    }

    fun deleteMealFromPosition(position : Int) {
        dailyMealsList.removeAt(position)
        // Besides animating the removal, this rebinds rows from the position onward, which
        // refreshes the positions captured in their long-press listeners.
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, dailyMealsList.size)
    }

    fun emptyList() {
        dailyMealsList.clear()
        notifyDataSetChanged()
    }
    //endregion

}
