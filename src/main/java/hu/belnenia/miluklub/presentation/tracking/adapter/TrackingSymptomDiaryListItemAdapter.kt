/*
 * Shows symptom diary entries in a RecyclerView and routes taps on them. The adapter owns a
 * mutable list that callers grow with addSymptomDiaries, shrink with deleteSymptomDiaryFromList or
 * empty with clearList, and each of these is followed by the matching notify call so the view
 * stays in step. Each bind loads one entry into a SymptomDiaryHistoryItem view. A long press hands
 * the entry's position and id to the iDeleteSymptomDiary callback, and a tap opens
 * TrackingDayActivity in parent or child mode.
 */
package hu.belnenia.miluklub.presentation.tracking.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.SymptomDiaryHistoryItem
import hu.belnenia.miluklub.presentation.tracking.TrackingDayActivity
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import hu.belnenia.miluklub.util.IDateHelper
import org.koin.core.KoinComponent

class TrackingSymptomDiaryListItemAdapter(
    var parent: BaseActivity,
    val presenter: BasePresenter
) : RecyclerView.Adapter<TrackingSymptomDiaryListItemAdapter.TrackingSymptomDiaryListItemViewHolder>(),
    KoinComponent {
    /**
     * Backing list for every row; indexes in it are the adapter positions that the notify calls
     * report.
     */
    private var symptomDiaryList = arrayListOf<SymptomDiaryModel>()
    /**
     * Callback asked to delete an entry on long press; while it is null, a long press does nothing
     * but is still consumed.
     */
    var iDeleteSymptomDiary: IDeleteSymptomDiary? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TrackingSymptomDiaryListItemViewHolder {
        return TrackingSymptomDiaryListItemViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.component_list_item_symptom_diary_history_item,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: TrackingSymptomDiaryListItemViewHolder, position: Int) {
        holder.bind(symptomDiaryList[position], position)
    }

    override fun getItemCount(): Int = symptomDiaryList.size

    /**
     * Returns the backing list itself, so changes made through it reach the screen only after a
     * separate notify call.
     */
    fun getAdapterList(): ArrayList<SymptomDiaryModel> {
        return symptomDiaryList
    }

    fun addSymptomDiaries(symptomDiaryList: ArrayList<SymptomDiaryModel>) {
        val sizeBeforeAdd = this.symptomDiaryList.size
        this.symptomDiaryList.addAll(symptomDiaryList)
        // Here the name refers to the parameter, so the count is the number of new entries: with 3
        // rows and 2 added, rows 3 and 4 are reported as inserted.
        notifyItemRangeInserted(sizeBeforeAdd, symptomDiaryList.size)
    }

    fun deleteSymptomDiaryFromList(position: Int) {
        this.symptomDiaryList.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows that shifted up, so their long-press listeners capture their new
        // positions instead of the old ones.
        notifyItemRangeChanged(position, this.symptomDiaryList.size)
    }

    fun clearList() {
        this.symptomDiaryList.clear()
        notifyDataSetChanged()
    }

    inner class TrackingSymptomDiaryListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private lateinit var symptomDiaryModel: SymptomDiaryModel
        private lateinit var symptomDiaryHistoryItem: SymptomDiaryHistoryItem

        fun bind(symptomDiaryModel: SymptomDiaryModel, position: Int) {
            this.symptomDiaryModel = symptomDiaryModel
            symptomDiaryHistoryItem = itemView.findViewById(R.id.symptomDiaryHistoryItem)
            this.symptomDiaryHistoryItem.setSymptoms(symptomDiaryModel.symptoms)
            this.symptomDiaryHistoryItem.setCommentLabel(symptomDiaryModel.note)
            // Every entry must have a date, since the !! throws during binding otherwise.
            this.symptomDiaryHistoryItem.setTitle(IDateHelper.formatDateToString(symptomDiaryModel.date!!))
            this.symptomDiaryHistoryItem.setOnLongClickListener {
                // The position is the one captured at bind time, and id must be non-null.
                // Returning true consumes the press, so the click listener does not also run.
                iDeleteSymptomDiary?.onDiaryDeleteRequested(position, symptomDiaryModel.id!!)
                true
            }
            this.symptomDiaryHistoryItem.setOnClickListener {
                navigateToSymptomDiaryDetails()
            }
        }

        private fun navigateToSymptomDiaryDetails() {
            // Entries without a child id open the day view in PARENT mode; entries with one open
            // it in CHILD mode and also pass that id. The mode travels as the enum ordinal, and
            // IS_TODAY is true only when the entry's date falls on the current day.
            if (symptomDiaryModel.childId == null) {
                parent.navigate(
                    TrackingDayActivity::class.java, *arrayOf(
                        Pair(
                            "EXTRA_PARAM_SYMPTOM_DIARY_MODE",
                            SymptomDiaryType.PARENT.ordinal
                        ),
                        Pair("EXTRA_PARAM_SYMPTOM_DIARY_ID", symptomDiaryModel.id!!),
                        Pair(
                            "EXTRA_PARAM_SYMPTOM_IS_TODAY",
                            DateUtils.isToday(symptomDiaryModel.date!!.time)
                        )
                    )
                )
            } else {
                parent.navigate(
                    TrackingDayActivity::class.java, *arrayOf(
                        Pair(
                            "EXTRA_PARAM_SYMPTOM_DIARY_MODE",
                            SymptomDiaryType.CHILD.ordinal
                        ),
                        Pair("EXTRA_PARAM_SYMPTOM_DIARY_ID", symptomDiaryModel.id!!),
                        Pair(
                            "EXTRA_PARAM_SYMPTOM_IS_TODAY",
                            DateUtils.isToday(symptomDiaryModel.date!!.time)
                        ),
                        Pair(
                            "EXTRA_PARAM_CHILD_ID",
                            symptomDiaryModel.childId!!
                        )
                    )
                )
            }
        }
    }
}
