/*
 * Shows a mother's weekly weight entries in a RecyclerView. Each row shows the week, the weight in
 * kg and the week's date range. A click opens the details activity with the entry's id. A long
 * press reports the row position and id to iDeleteWeeklyWeightListItem, and the owner removes rows
 * through deleteWeeklyWeightListItemFromList. All methods share weeklyWeightList, which
 * getAdapterList also hands out directly.
 */
package hu.belnenia.miluklub.presentation.tracking.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingMotherWeeklyWeightDetailsActivity
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter

import java.io.Serializable

import org.koin.core.KoinComponent
import org.koin.core.inject

class TrackingMotherWeeklyWeightListItemAdapter
constructor(
    var parent: BaseActivity,
    val presenter: BasePresenter,
) : RecyclerView.Adapter<TrackingMotherWeeklyWeightListItemAdapter.TrackingMotherWeeklyWeightListItemViewHolder>(),
    KoinComponent {

    // Resolved through Koin on first use, which the KoinComponent supertype allows.
    private val formatter: IFormatter by inject()
    private var weeklyWeightList: ArrayList<WeeklyWeightModel> = arrayListOf()

    // Returns the live list, not a copy, so changes made through it send no notify calls.
    fun getAdapterList() : ArrayList<WeeklyWeightModel> = weeklyWeightList

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): TrackingMotherWeeklyWeightListItemViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.component_list_item_tracking_weekly_weight, viewGroup, false)
        return TrackingMotherWeeklyWeightListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrackingMotherWeeklyWeightListItemViewHolder, position: Int) {
        holder.bind(weeklyWeightList[position], position)
    }

    override fun getItemCount(): Int = weeklyWeightList.size

    // Appends after the current rows: with 4 rows and 3 added, this notifies an insert of 3 at
    // position 4.
    fun addWeeklyWeightListItem(weeklyWeightList: ArrayList<WeeklyWeightModel>) {
        val positionStart = this.weeklyWeightList.size
        this.weeklyWeightList.addAll(elements = weeklyWeightList)
        notifyItemRangeInserted(positionStart, weeklyWeightList.size)
    }

    // removeAt throws for an index outside the list. The range change after position makes
    // following rows rebind, so the position each captured for its separator and long-press moves
    // down by one.
    fun deleteWeeklyWeightListItemFromList(position: Int) {
        weeklyWeightList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, weeklyWeightList.size)
    }

    fun clearList() {
        weeklyWeightList.clear()
        notifyDataSetChanged()
    }

    inner class TrackingMotherWeeklyWeightListItemViewHolder
    constructor(view: View)
        : RecyclerView.ViewHolder(view) {

        private lateinit var weeklyWeightModel: WeeklyWeightModel
        // Read once per holder from the inflated layout. Recycled holders use it to restore the
        // separator for rows other than the first.
        private val topSeparatorDefaultVisibility = view.findViewById<View>(R.id.top_separator).visibility

        fun bind(weeklyWeightModel: WeeklyWeightModel, position: Int) {
            this.weeklyWeightModel = weeklyWeightModel

            // Show the top separator line above the first item
            itemView.findViewById<View>(R.id.top_separator).visibility = if(position == 0) View.VISIBLE else topSeparatorDefaultVisibility

            // Populate the values
            itemView.findViewById<TextView>(R.id.tvWeek).text = String.format(
                parent.getString(R.string.weekly_weight_week),
                weeklyWeightModel.week
            )

            // bodyWeight is asserted non-null. The formatter gives two decimals, and the result
            // goes into the kg string resource.
            itemView.findViewById<TextView>(R.id.tvWeight).text =  String.format(
                parent.getString(R.string.value_kg),
                formatter.formatDoubleWithTwoDecimalsToString(weeklyWeightModel.bodyWeight!!)
            )

            // Builds text of the form "(begin-end.)" from the two formatted dates, both asserted
            // non-null.
            itemView.findViewById<TextView>(R.id.tvWeekDaysInterval).text = "(${
                IDateHelper.formatDateToString(weeklyWeightModel.beginDate!!).toString()
            }" +
            "-${
                IDateHelper.formatDateToString(weeklyWeightModel.endDate!!)
            }.)"

            // Setup onClickListeners
            itemView.setOnLongClickListener {
                // Position is the one captured at bind time. Returning true consumes the long
                // press, so no click follows it.
                iDeleteWeeklyWeightListItem?.onDeleteWeeklyWeightListItemRequested(position, weeklyWeightModel.id!!)
                true
            }

            itemView.setOnClickListener {
                navigateToWeeklyWeightDetails()
            }
        }

        private fun navigateToWeeklyWeightDetails() {
            val intent = Intent(
                parent.applicationContext,
                TrackingMotherWeeklyWeightDetailsActivity::class.java
            )

            // The cast picks the Serializable overload of putExtra, and a null id is passed on as
            // a null extra.
            intent.putExtra("EXTRA_PARAM_WEEKLY_WEIGHT_ID", weeklyWeightModel.id as Serializable?)
            parent.startActivity(intent)
        }
    }

    // Null until the owner sets it. Until then, long presses are still consumed but report
    // nothing.
    var iDeleteWeeklyWeightListItem : IDeleteWeeklyWeightListItem? = null
}
