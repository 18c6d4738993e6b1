/*
 * Builds a meal summary panel from an inflated layout holding a last-meal container, a today-total
 * container, an add button and a previous-meals link. Callers pass models through the two setup
 * methods. Each setup method replaces its container's content with one fresh MealListItem and
 * keeps references to both the model and the item. The title setters act on those kept items, so
 * they only take effect after the matching setup call. The click-listener setters attach to the
 * inflated child views rather than to this layout itself.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.MealModel

import kotlinx.android.synthetic.main.component_meal_segment.view.*

class MealTrackingSection : ConstraintLayout {

    private var attrs: AttributeSet? = null

    var mealModelTodayTotal :MealModel? = null

    var lastMealModel :MealModel? = null

    var lastMealListItem: MealListItem? = null

    var mealTodayTotalListItem: MealListItem? = null


    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_meal_segment, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.component_meal_segment, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_meal_segment, this)
        this.attrs = attrs

    }

    // Clearing llLastMeal first keeps it at a single child when this is called again with a newer
    // model.
    fun setupLastMealModel(mealModel: MealModel){
        llLastMeal.removeAllViews()
        lastMealModel = mealModel
        val lastMealListItem = MealListItem(context)
        lastMealListItem.apply {
            initWithMealModel(mealModel)
        }
        this@MealTrackingSection.lastMealListItem = lastMealListItem
        llLastMeal.addView(lastMealListItem)
    }

    // mealModel must be non-null despite its type, because the !! on it throws otherwise; the end
    // icon is hidden on this total row only.
    fun setupMealModelTodayTotal(mealModel: MealModel?){
        llTodayTotal.removeAllViews()
        mealModelTodayTotal = mealModel
        val mealTodayTotalListItem = MealListItem(context)
        mealTodayTotalListItem.apply {
            initWithMealModel(mealModel!!)
            setEndIconVisibility(View.GONE)
        }
        this@MealTrackingSection.mealTodayTotalListItem = mealTodayTotalListItem
        llTodayTotal.addView(mealTodayTotalListItem)
    }

    // Applies one visibility to both the label and its container, so they appear and hide
    // together.
    fun setSummarySectionVisibility(visibility: Int) {
        tvTodayTotal.visibility = visibility
        llTodayTotal.visibility = visibility
    }

    fun setLastMealListItemTitle(title: String?) {
        lastMealListItem?.setTitle(title)
    }

    fun setTodayTotalListItemTitle(title: String?) {
        mealTodayTotalListItem?.setTitle(title)
    }

    fun setAddButtonText(buttonText: String) {
        pbAddNewData.setText(buttonText)
    }

    fun setOnTodayTotalClickListener(listener: OnClickListener) {
        llTodayTotal.setOnClickListener(listener)
    }

    fun setOnLastMealClickListener(listener: OnClickListener) {
        llLastMeal.setOnClickListener(listener)
    }

    fun setOnAddNewDataClickListener(listener: OnClickListener) {
        pbAddNewData.setOnClickListener(listener)
    }

    fun setPreviousMealsClickListener(listener: OnClickListener) {
        tvPreviousMeals.setOnClickListener(listener)
    }
}
