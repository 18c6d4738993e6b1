/*
 * Lists a child's growth diary entries in a RecyclerView. Each row shows the age in months and
 * whichever of weight, height and head circumference are present, joined by the nested GrowthData
 * helper. Entries are appended in batches with addGrowthDiaries and removed either one at a time
 * or all at once. A tap opens TrackingChildGrowthActivity with the diary ID and the child ID, so
 * childId must be set first. A long press reports the row's position and ID to iDeleteGrowthDiary,
 * which can then call deleteGrowthDiariesFromList.
 */
package hu.belnenia.miluklub.presentation.tracking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingChildGrowthActivity
import hu.belnenia.miluklub.stub.GrowthDiaryModel
import hu.belnenia.miluklub.util.IFormatter

import kotlinx.android.synthetic.main.component_list_item_tracking_growth.view.*

import org.koin.core.KoinComponent
import org.koin.core.inject

class TrackingChildGrowthDiaryAdapter(
    var parent: BaseActivity,
    val presenter: BasePresenter
) : RecyclerView.Adapter<TrackingChildGrowthDiaryAdapter.TrackingChildGrowthDiaryViewHolder>(), KoinComponent {

    //region VARIABLES
    private val formatter: IFormatter by inject()
    private var growthDiariesList = arrayListOf<GrowthDiaryModel>()

    var iDeleteGrowthDiary: IDeleteGrowthDiary? = null

    var childId: Long? = null
    //endregion

    //region OVERRIDDEN METHODS
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TrackingChildGrowthDiaryViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.component_list_item_tracking_growth,
            viewGroup,
            false
        )

        return TrackingChildGrowthDiaryViewHolder(v)
    }

    override fun onBindViewHolder(holder: TrackingChildGrowthDiaryViewHolder, position: Int) {
        holder.bind(growthDiariesList[position], position)
    }

    override fun getItemCount(): Int {
        return growthDiariesList.size
    }
    //endregion

    //region INNER CLASSES
    inner class TrackingChildGrowthDiaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var growthDiaryModel: GrowthDiaryModel

        fun bind(growthDiaryModel: GrowthDiaryModel, position: Int) {
            this.growthDiaryModel = growthDiaryModel

            // Only the first row shows the top separator. The else branch is needed because a
            // recycled view keeps the visibility set by an earlier binding.
            if (position == 0) {
                itemView.top_separator.visibility = View.VISIBLE
            } else {
                itemView.top_separator.visibility = View.GONE
            }

            itemView.tvMonth.text = String.format(parent.getString(R.string.growth_diary_months_old), growthDiaryModel.month)

            // Each measurement is added only when it is non-null, in the order weight, height,
            // head circumference. A row with only a height therefore shows just that centimetre
            // value.
            val growthData = GrowthData()

            growthDiaryModel.weight?.let { weightValue ->
                growthData.data.add(String.format(parent.getString(R.string.value_kg), formatter.formatDoubleWithTwoDecimalsToString(weightValue)))
            }

            growthDiaryModel.height?.let { heightValue ->
                growthData.data.add(String.format(parent.getString(R.string.value_cm), formatter.formatDoubleWithTwoDecimalsToString(heightValue)))
            }

            growthDiaryModel.headcircum?.let { headcircumValue ->
                growthData.data.add(String.format(parent.getString(R.string.value_cm), formatter.formatDoubleWithTwoDecimalsToString(headcircumValue)))
            }

            itemView.tvGrowthData.text = growthData.formatGrowthData()

            itemView.setOnLongClickListener {
                // The position comes from bind time. deleteGrowthDiariesFromList rebinds the later
                // rows, so their captured positions shift down with the list.
                iDeleteGrowthDiary?.onDeleteGrowthDiaryRequested(position, growthDiaryModel.id!!)
                return@setOnLongClickListener true
            }

            itemView.setOnClickListener { navigateToGrowthDiary() }
        }

        private fun navigateToGrowthDiary() {
            // Both IDs are unwrapped with `!!`, so a null diary ID or an unset childId throws when
            // the row is tapped.
            parent.navigate(
                TrackingChildGrowthActivity::class.java, *arrayOf(
                    Pair("EXTRA_PARAM_GROWTH_DIARY_ID", growthDiaryModel.id!!),
                    Pair("EXTRA_PARAM_CHILD_ID", childId!!)
                )
            )
        }
    }

    /**
     * Collects the formatted measurement strings for one row and joins them into a single label.
     */
    class GrowthData {
        val data = arrayListOf<String>()

        /**
         * Appends " / " after every entry, then cuts the last two characters. For example, ["A",
         * "B"] builds "A / B / " and returns "A / B ", keeping one trailing space. With no entries
         * it returns an empty string.
         */
        fun formatGrowthData(): String {
            var formatted = ""

            if (data.size > 0) {
                for (i in data.indices) {
                    formatted += "${data[i]} / "
                }
            }

            if (formatted.isEmpty()) {
                return formatted
            }

            return formatted.substring(0, formatted.length-2)
        }
    }
    //endregion

    //region PUBLIC METHODS
    fun getAdapterList(): ArrayList<GrowthDiaryModel> {
        // Returns the backing list itself, so changes made through it skip the adapter's notify
        // calls.
        return growthDiariesList
    }

    fun addGrowthDiaries(growthDiariesList: ArrayList<GrowthDiaryModel>){
        // The old size is where the insertion starts. With 3 existing rows and 2 new entries, rows
        // 3 and 4 are reported as inserted.
        val size = this.growthDiariesList.size
        this.growthDiariesList.addAll(growthDiariesList)
        notifyItemRangeInserted(size, growthDiariesList.size)
    }

    fun deleteGrowthDiariesFromList(position: Int){
        growthDiariesList.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds rows from the position onward so their long-press listeners carry the shifted
        // positions.
        notifyItemRangeChanged(position, growthDiariesList.size)
    }

    fun clearList(){
        growthDiariesList.clear()
        // Uses a full refresh because every row has been removed.
        notifyDataSetChanged()
    }
    //endregion

}
