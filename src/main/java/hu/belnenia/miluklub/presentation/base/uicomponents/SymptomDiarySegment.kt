/*
 * Shows a symptom diary as a card. setData puts an entry dated today into the today section and
 * the other entries into the history list, then sets the today button and history header to match.
 * Each constructor inflates the same layout and wires the today and add-new buttons to forward
 * their clicks to whichever listener property is set at the moment of the click. Tapping an entry
 * reports its id and date to iSymptomDiaryListItem. Titles, button texts and the all-diaries click
 * target are set through the plain setter methods.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.util.IDateHelper

class SymptomDiarySegment : ConstraintLayout {

    var iSymptomDiaryListItem: ISymptomDiaryListItem? = null
    var onAddTodayButtonClickListener: OnClickListener? = null
    var onAddNewButtonClickListener: OnClickListener? = null
    /**
     * These explicit setters are renamed for the JVM so they don't clash with the setters Kotlin
     * generates for the properties above, and both routes write the same field.
     */
    @JvmName("setISymptomDiaryListItemFn") fun setISymptomDiaryListItem(value: ISymptomDiaryListItem?) { iSymptomDiaryListItem = value }
    @JvmName("setOnAddTodayButtonClickListenerFn") fun setOnAddTodayButtonClickListener(value: OnClickListener?) { onAddTodayButtonClickListener = value }
    @JvmName("setOnAddNewButtonClickListenerFn") fun setOnAddNewButtonClickListener(value: OnClickListener?) { onAddNewButtonClickListener = value }
    private var symptomDiaryItems: ArrayList<SymptomDiaryModel> = arrayListOf()
    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.component_symptom_diary_segment, this)
        // The listener is read when the click happens, so it may be assigned after construction;
        // while it is null the tap does nothing.
        findViewById<PrimaryButton>(R.id.pbToday).setOnClickListener { view->
            onAddTodayButtonClickListener?.onClick(view)
        }
        findViewById<PrimaryButton>(R.id.pbAddNewData).setOnClickListener { view->
            onAddNewButtonClickListener?.onClick(view)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.component_symptom_diary_segment, this)
        findViewById<PrimaryButton>(R.id.pbToday).setOnClickListener { view->
            onAddTodayButtonClickListener?.onClick(view)
        }
        findViewById<PrimaryButton>(R.id.pbAddNewData).setOnClickListener { view->
            onAddNewButtonClickListener?.onClick(view)
        }
        this.attrs = attrs
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        inflate(getContext(), R.layout.component_symptom_diary_segment, this)
        findViewById<PrimaryButton>(R.id.pbToday).setOnClickListener { view->
            onAddTodayButtonClickListener?.onClick(view)
        }
        findViewById<PrimaryButton>(R.id.pbAddNewData).setOnClickListener { view->
            onAddNewButtonClickListener?.onClick(view)
        }
    }


    /**
     * Only items[0] is checked against today's date, so a today entry at any other position goes
     * into the history list.
     */
    fun setData(items: ArrayList<SymptomDiaryModel>) {
        symptomDiaryItems = items
        handleSectionsVisibility(symptomDiaryItems)

        if(items.isNotEmpty()) {
            var i = 0
            // This stays null unless the first entry went into the today section, and the limit
            // logic below reads it to decide where the history starts and ends.
            var symptomDiaryHistoryItem: SymptomDiaryHistoryItem? = null
            // first item goes to the today section if it is from today
            val todayItem = items[i]
            // A null date keeps the entry out of the today section, which also keeps the date
            // formatting below from receiving null.
            if (todayItem.date != null && DateUtils.isToday(todayItem.date!!.time)) {
                symptomDiaryHistoryItem = SymptomDiaryHistoryItem(context)
                val date = IDateHelper.formatDateToString(todayItem.date!!)
                symptomDiaryHistoryItem.setTitle(date)
                symptomDiaryHistoryItem.setCommentLabel(todayItem.note)
                symptomDiaryHistoryItem.setSymptoms(todayItem.symptoms)
                symptomDiaryHistoryItem.setOnClickListener {
                    iSymptomDiaryListItem?.historyItemClicked(todayItem.id, todayItem.date)
                }
                findViewById<LinearLayout>(R.id.llToday).addView(symptomDiaryHistoryItem)
            }

            // This sets how many entries the history loop walks. A single entry from today gives
            // 0, and a single older entry gives 1. With a today entry the loop starts at 1 and
            // runs to the end. Without one, more than three entries drop the last: five older
            // entries show indices 0 to 3, while three show all three.
            val limit = if(items.size == 1) {
                if (symptomDiaryHistoryItem != null) 0 else 1
            } else {
                // skip today's item in the history list
                if (symptomDiaryHistoryItem != null) i = 1
                if (symptomDiaryHistoryItem == null) {
                    if (items.size > 3) {
                        items.size - 1
                    } else {
                        items.size
                    }
                } else items.size
            }

            // history items
            while (i < limit) {
                val historyItem = items[i++]
                symptomDiaryHistoryItem = SymptomDiaryHistoryItem(context)
                // Entries without a date are still listed, only without a title.
                if (historyItem.date != null) {
                    val date = IDateHelper.formatDateToString(historyItem.date!!)
                    symptomDiaryHistoryItem.setTitle(date)
                }
                symptomDiaryHistoryItem.setCommentLabel(historyItem.note)
                symptomDiaryHistoryItem.setSymptoms(historyItem.symptoms)
                symptomDiaryHistoryItem.setOnClickListener {
                    iSymptomDiaryListItem?.historyItemClicked(historyItem.id, historyItem.date)
                }
                findViewById<LinearLayout>(R.id.llDays).addView(symptomDiaryHistoryItem)
            }
        }
    }

    /**
     * Only items[0] decides todayNotEmpty. An empty list leaves the today button and history
     * header as they were, and the add-new button is made visible in every case.
     */
    private fun handleSectionsVisibility(items: ArrayList<SymptomDiaryModel>) {
        var todayNotEmpty = false
        if(items.isNotEmpty()) {
            items[0].date?.let { todayNotEmpty = DateUtils.isToday(it.time) }
        }
        // section's visibility handling
        if(items.isNotEmpty()) {
            // A single entry from today hides both the today button and the history header,
            // because setData then puts nothing into the history; otherwise both are shown.
            if(items.size == 1) {
                if(todayNotEmpty) {
                    findViewById<PrimaryButton>(R.id.pbToday).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.clHistoryHeader).visibility = View.GONE
                } else {
                    findViewById<PrimaryButton>(R.id.pbToday).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.clHistoryHeader).visibility = View.VISIBLE
                }
            } else {
                // With two or more entries there is always history to show, so only the today
                // button depends on the first entry.
                if(todayNotEmpty) {
                    findViewById<PrimaryButton>(R.id.pbToday).visibility = View.GONE
                } else {
                    findViewById<PrimaryButton>(R.id.pbToday).visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.clHistoryHeader).visibility = View.VISIBLE
            }
        }
        findViewById<PrimaryButton>(R.id.pbAddNewData).visibility = View.VISIBLE
    }



    fun setTitle(title: String) {
        this.findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun setAddNewButtonText(buttonText: String) {
        this.findViewById<PrimaryButton>(R.id.pbAddNewData).text = buttonText
    }

    fun setTodayButtonText(buttonText: String) {
        this.findViewById<PrimaryButton>(R.id.pbToday).text = buttonText
    }

    /**
     * The listener is registered on tvAllDiaries only, not on the whole card.
     */
    fun setAllDiariesClickListener(onClickListener: OnClickListener) {
        this.findViewById<TextView>(R.id.tvAllDiaries).setOnClickListener(onClickListener)
    }
}
