/*
 * Adds or edits one weekly body-weight entry for a pregnancy, with the week worked out from a date
 * picked relative to the fetus's birthDate. The header's right button is enabled only when
 * validateInput finds both fields valid. Saving first asks the presenter whether the chosen week
 * already has an entry, and then saves through the presenter. A week that clashes with another
 * entry opens a dialog to open that entry or undo the pick. The fields week, startWeek,
 * previouslySelectedWeek and isReadyToSave tie the picker, the text listeners, the presenter
 * callbacks and the dialogs together, so each must be updated in the order shown.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.app.DatePickerDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IBaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.PrimaryButton
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.WeeklyWeightModel
import hu.belnenia.miluklub.util.IFormatter
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_tracking_mother_add_weekly_weight.*
import org.koin.android.ext.android.inject

class TrackingMotherWeeklyWeightDetailsActivity :
    BaseActivity(),
    ITrackingMotherWeeklyWeightDetailsActivity {
    // /////////////
    // injects //
    // /////////////

    private val trackingPresenter: ITrackingMotherWeeklyWeightDetailsPresenter by inject()
    private val formatter: IFormatter by inject()

    // //////////////////////
    // presenter fields //
    // //////////////////////

    override fun getPresenter(): ICvPresenter {
        return trackingPresenter
    }

    // ////////////
    // fields //
    // ////////////

    private var fetus: ChildModel? = null
    /**
     * First day of the selected week, a whole number of weeks before birthDate. It becomes the
     * saved beginDate.
     */
    private var startWeek: Date = Date()
    private var week = 0
    /**
     * The most recent date picked in this session, so the picker reopens on it. It is cleared
     * whenever the week is set from a saved entry or rolled back.
     */
    private var lastSelectedDate: Date? = null

    /**
     * Set only by loadWeeklyWeightData. While null or -1, isNewCreate treats the screen as
     * creating an entry.
     */
    private var weeklyWeightId: Long? = null
    private var weeklyWeightModel: WeeklyWeightModel? = null

    /**
     * Stops a second tap on the week field from stacking date pickers. It is reset on pick, on
     * cancel and by setCalendarClosed.
     */
    private var calendarOpened = false

    /**
     * Skips the existing-entry lookup in handleSaveSequence once the week is known to be free or
     * belongs to the loaded entry.
     */
    private var isReadyToSave = false
    /**
     * Kept so the listener can be detached while the week text is set from code, which avoids a
     * presenter lookup and the leave warning.
     */
    private var weekChangeListener: TextWatcher? = null

    private var shouldWarnBeforeLeavingScreen = false

    /**
     * Fields that have had focus. Errors are shown only for these, and picking a new week clears
     * the list.
     */
    private val visitedFields = ArrayList<BaseInputFieldView>()
    /**
     * Week number parsed from the week text just before it changes. The overwrite dialog's cancel
     * path rolls back to it.
     */
    private var previouslySelectedWeek = 0

    // ///////////////////////////
    // activity overrides //
    // ///////////////////////////

    override fun initContent() {
        setContentView(R.layout.activity_tracking_mother_add_weekly_weight)
        // Extras are read before setupDatePicker and setupListeners, so a loaded entry's data is
        // in place when they set up.
        handleIntentExtras()
        fetus = trackingPresenter.getFetus()
        setupHeader()
        setupDatePicker()
        setupListeners()
        // loadWeeklyWeightData already attaches the week listener when an entry was loaded, so it
        // is added here only when no entry was loaded.
        if (weeklyWeightModel == null) {
            setupWeekChangeListener()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, because handleIntentExtras reads the activity's intent
        // property rather than the parameter.
        setIntent(intent)
        handleIntentExtras()
    }

    private fun handleIntentExtras() {
        intent?.extras?.let {
            // getLong returns 0 when the key is missing, and the presenter lookup then decides
            // between editing an entry and creating one.
            val weeklyWeightId = it.getLong("EXTRA_PARAM_WEEKLY_WEIGHT_ID")
            val weeklyWeightListItem = trackingPresenter.getWeeklyWeightListItemById(weeklyWeightId)
            if (weeklyWeightListItem != null) {
                loadWeeklyWeightData(weeklyWeightListItem)
            } else {
                handleNewCreation()
            }
        }
    }

    private fun handleNewCreation() {
        pbDelete.visibility = View.GONE
    }

    // ///////////////////////
    // activity helpers //
    // ///////////////////////

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(
            object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    if (button == HeaderButtonType.LEFT) this@TrackingMotherWeeklyWeightDetailsActivity.onBackPressed()
                    if (button == HeaderButtonType.RIGHT) {
                        if (trackingPresenter.isLoggedIn()) {
                            validateInput()
                            // The loaded entry was moved to another week, so the old entry is
                            // deleted first and the presenter saves afterwards.
                            if (shouldPreviouslySelectedWeeklyWeightListItemBeDeleted()) {
                                trackingPresenter.deleteWeeklyWeightListItem(
                                    id = weeklyWeightModel!!.id!!,
                                    shouldSaveAfterwards = true,
                                    showLoader = true
                                )
                            } else {
                                handleSaveSequence()
                            }
                        } else {
                            // Users who are not logged in are sent to registration instead, tagged
                            // with the mother_weight context.
                            trackingPresenter.startPopupRegistrationFlow(
                                false,
                                "mother_weight"
                            )
                        }
                    }
                }
            },
            HeaderButtonType.LEFT,
            HeaderButtonType.RIGHT
        )
        // The button starts disabled until validateInput enables it.
        setRecordButtonEnabledState(false)
    }

    private fun setupListeners() {
        bifvWeight.findViewById<EditText>(R.id.editText).imeOptions = EditorInfo.IME_ACTION_DONE
        bifvWeight.findViewById<EditText>(R.id.editText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewHelper.hideKeyboardOn(bifvWeight.findViewById<EditText>(R.id.editText))
                true
            } else {
                false
            }
        }
        bifvWeight.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (charSequence.isNotBlank()) {
                    // Clearing the text does not set the leave warning. Only non-blank input does.
                    shouldWarnBeforeLeavingScreen = true
                }
                validateInput()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        bifvWeight.setIBaseInputFieldView(object : IBaseInputFieldView {
            override fun onFocusChanged(hasFocus: Boolean) {
                // Gaining focus marks the field as visited. Losing focus re-runs validation so a
                // pending error appears.
                if (hasFocus) visitedFields.add(bifvWeight) else validateInput()
            }
        })
        bifvWeight.setIBaseInputFieldView(object : IBaseInputFieldView {
            override fun onFocusChanged(hasFocus: Boolean) {
                if (hasFocus) visitedFields.add(bifvWeight) else validateInput()
            }
        })

        // This listener uses weeklyWeightId. showDeleteButton replaces it with one that reads the
        // loaded model's id.
        pbDelete.setOnClickListener {
            showDeleteWeeklyWeightListItemConfirmationDialog(weeklyWeightId!!)
        }
    }

    private fun setupDatePicker() {
        // This calendar outlives each dialog. Its date is overwritten by every pick and seeds the
        // next dialog when no other date is known.
        val calendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendarOpened = false
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            if (fetus != null) {
                val calendarPickerWeek = Calendar.getInstance()
                calendarPickerWeek.time = fetus!!.birthDate!!
                // Starts at week 41 on birthDate and steps back a week at a time until the start
                // is no longer after the picked date. With birthDate June 30 and a pick of June
                // 20, June 30 gives 40 and June 23 gives 39, and June 16 stops the loop. That
                // leaves week 39 with startWeek June 16.
                var weeksUntilGivenDate = 41
                while (calendarPickerWeek.time.after(calendar.time)) {
                    weeksUntilGivenDate -= 1
                    calendarPickerWeek.add(Calendar.DATE, -7)
                }

                startWeek = calendarPickerWeek.time
                week = weeksUntilGivenDate
                // week is already set at this point, so the week listener fired by this setText
                // looks up the new week.
                bifvWeek.setText("$weeksUntilGivenDate. hét")

                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                lastSelectedDate = calendar.time
            }
        }
        bifvWeek.findViewById<EditText>(R.id.editText).setOnClickListener {
            val maxDate = Calendar.getInstance()
            val minDate = Calendar.getInstance()
            if (!calendarOpened) {
                calendarOpened = true
                var year = calendar.get(Calendar.YEAR)
                var month = calendar.get(Calendar.MONTH)
                var dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                // The dialog opens on the last pick, then on the loaded entry's beginDate, and
                // otherwise on the shared calendar's date.
                if (lastSelectedDate != null || weeklyWeightModel != null) {
                    val lastSelectedDateCalendar = Calendar.getInstance()
                    when {
                        lastSelectedDate != null -> {
                            lastSelectedDateCalendar.time = lastSelectedDate!!
                        }

                        weeklyWeightModel != null -> {
                            lastSelectedDateCalendar.time = weeklyWeightModel!!.beginDate!!
                        }
                    }
                    year = lastSelectedDateCalendar[Calendar.YEAR]
                    month = lastSelectedDateCalendar[Calendar.MONTH]
                    dayOfMonth = lastSelectedDateCalendar[Calendar.DAY_OF_MONTH]
                }
                val dialog = DatePickerDialog(
                    this,
                    date,
                    year,
                    month,
                    dayOfMonth
                )
                dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, which ->
                    if (which == DatePickerDialog.BUTTON_NEGATIVE) {
                        calendarOpened = false
                    }
                }

                maxDate.time = fetus!!.birthDate!!
                minDate.time = fetus!!.birthDate!!
                maxDate.add(Calendar.DAY_OF_MONTH, -231) // earliest selectable day is 33 weeks before the birthDate
                minDate.add(Calendar.DAY_OF_MONTH, -1) // so the birthDate is not selectable
                // maxDate holds the lower bound and minDate the upper bound. The picker therefore
                // spans from 231 days before birthDate to the day before it.
                dialog.datePicker.minDate = maxDate.time.time
                dialog.datePicker.maxDate = minDate.time.time
                // The dialog cannot be dismissed by back or an outside tap, so every way out goes
                // through a path that resets calendarOpened.
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }

    private fun setupWeekChangeListener() {
        weekChangeListener = (object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                if (charSequence.isNotBlank()) {
                    // For text such as "39. hét", this keeps 39 as the week to roll back to.
                    previouslySelectedWeek = charSequence.split(".")[0].toInt()
                }
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                shouldWarnBeforeLeavingScreen = true
                // A new week starts a new form round, so weight errors stay hidden until that
                // field is focused again.
                visitedFields.clear()
                validateInput()
                // Asks the presenter for an entry already in this week. The answer comes back
                // through handleWeeklyWeightForDateResult without saving.
                if (trackingPresenter.isLoggedIn()) {
                    trackingPresenter.getWeeklyWeightListItemByWeek(week)
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        bifvWeek.findViewById<EditText>(R.id.editText).addTextChangedListener(weekChangeListener)
    }

    private fun removeWeekChangeListener() {
        if (weekChangeListener != null) {
            bifvWeek.findViewById<EditText>(R.id.editText).removeTextChangedListener(weekChangeListener)
        }
    }

    override fun handleSaveSequence() {
        // isReadyToSave becomes true only when the presenter reports no entry for the week, or
        // when an existing entry is loaded. Otherwise the week is checked first, with
        // shouldSaveAfterwards set.
        if (isReadyToSave) {
            saveWeeklyWeightModel()
        } else {
            trackingPresenter.getWeeklyWeightListItemByWeek(week, shouldSaveAfterwards = true)
        }
    }

    private fun saveWeeklyWeightModel() {
        // A loaded entry is updated in place and keeps its id. A new entry is built only when
        // isNewCreate holds.
        if (isNewCreate()) {
            weeklyWeightModel = WeeklyWeightModel()
        }

        // The weight text must be non-null here. The save button only enables once both fields are
        // filled and the weight is greater than 0.
        weeklyWeightModel!!.bodyWeight =
            formatter.convertStringToDoubleWithTwoDecimals(bifvWeight.getText()!!)
        weeklyWeightModel!!.week = week
        weeklyWeightModel!!.beginDate = startWeek

        // The end date is startWeek plus 7 days, capped at birthDate. For week 40, startWeek is
        // birthDate minus 7, so the end date equals birthDate.
        val endDateCalendar = Calendar.getInstance()
        endDateCalendar.time = startWeek
        endDateCalendar.add(Calendar.DAY_OF_MONTH, 7)

        if (endDateCalendar.time.compareTo(fetus!!.birthDate) > 0) {
            weeklyWeightModel!!.endDate = fetus!!.birthDate
        } else {
            weeklyWeightModel!!.endDate = endDateCalendar.time
        }

        trackingPresenter.uploadWeeklyWeightModel(weeklyWeightModel!!)
    }

    private fun validateInput() {
        // Weight errors appear only after the field has had focus, so an untouched form shows no
        // errors. The save button state below follows the same rules through isInputValid.
        if (visitedFields.contains(bifvWeight)) {
            when {
                isInputFieldEmpty(bifvWeight) -> {
                    bifvWeight.showError(getString(R.string.error_field_must_be_filled))
                }

                bifvWeight.getText()!!.replace(',', '.').toDoubleOrNull() == null || bifvWeight.getText()!!
                    .replace(',', '.').toDoubleOrNull()!! <= 0.0 -> {
                    bifvWeight.showError(getString(R.string.error_value_must_be_greater_than_0))
                }

                else -> bifvWeight.hideError()
            }
        }
        // The week error needs both an empty field and a visit, the same visited-field rule as the
        // weight field.
        if (bifvWeek.getText().isNullOrBlank() && visitedFields.contains(bifvWeek)) {
            bifvWeek.showError(getString(R.string.error_field_must_be_filled))
        } else {
            bifvWeek.hideError()
        }
        setRecordButtonEnabledState(isInputValid())
    }

    private fun isInputFieldEmpty(inputField: BaseInputFieldView): Boolean {
        // Also treats a lone decimal separator as empty, since neither "." nor "," parses as a
        // number.
        return inputField.getText().isNullOrBlank() ||
            inputField.getText()!!.isBlank() ||
            inputField.getText() == "." || inputField.getText() == ","
    }

    private fun isInputValid(): Boolean {
        // Commas count as decimal points, so "72,5" is valid as 72.5. Text that does not parse,
        // such as "abc", falls back to 0.0 and fails the greater-than-zero check.
        return !(isInputFieldEmpty(bifvWeek) || isInputFieldEmpty(bifvWeight)) &&
            (bifvWeight.getText()!!.replace(',', '.').toDoubleOrNull() ?: 0.0) > 0.0
    }

    private fun setRecordButtonEnabledState(isEnabled: Boolean) {
        header.setRightTextEnabledState(isEnabled)
    }

    private fun loadWeeklyWeightData(weeklyWeightListItem: WeeklyWeightModel) {
        weeklyWeightModel = weeklyWeightListItem
        weeklyWeightId = weeklyWeightListItem.id
        week = weeklyWeightModel!!.week!!
        // Saved again without a new pick, the entry keeps its own week start.
        weeklyWeightListItem.beginDate?.let { startWeek = it }
        // The loaded entry already owns its week, so the next save skips the existing-entry
        // lookup.
        isReadyToSave = true
        weeklyWeightListItem.bodyWeight!!.let {
            // A stored weight of 0.0 leaves the field empty instead of showing zero.
            if (it != 0.0) {
                bifvWeight.setText(it.let { it1 -> formatter.formatDoubleWithTwoDecimalsToString(it1) })
            }
        }
        // Detaching the listener first means this setText neither triggers a lookup nor sets the
        // leave warning.
        removeWeekChangeListener()
        bifvWeek.setText("$week. hét")
        setupWeekChangeListener()
        // A later rejected pick rolls back to the loaded week.
        previouslySelectedWeek = week
        // Clearing the last pick makes the picker reopen on the loaded beginDate.
        lastSelectedDate = null
        validateInput()
        showDeleteButton()
    }

    private fun showDeleteButton() {
        pbDelete.visibility = View.VISIBLE
        // Replaces the earlier delete listener so it uses the loaded model's id.
        pbDelete.setOnClickListener {
            showDeleteWeeklyWeightListItemConfirmationDialog(weeklyWeightModel!!.id!!)
        }
    }

    private fun shouldPreviouslySelectedWeeklyWeightListItemBeDeleted(): Boolean {
        // Compares the loaded entry's week with the number at the start of the week text, for
        // example 39 from "39. hét". This is false when nothing was loaded.
        return weeklyWeightModel?.let {
            it.week != bifvWeek.getText()!!.split(".")[0].toInt()
        } ?: false
    }

    private fun resetWeekPickerToPreviouslySavedWeek() {
        removeWeekChangeListener()
        // A previous week of 0 means nothing was chosen before, so the field is emptied.
        bifvWeek.setText(
            if (previouslySelectedWeek != 0) {
                "$previouslySelectedWeek. hét"
            } else {
                ""
            }
        )
        setupWeekChangeListener()
        // The rejected pick set week and startWeek too. Both go back with the text, and startWeek
        // is counted back from the birthDate as the picker does.
        week = previouslySelectedWeek
        // This mirrors the picker's stepping, so week 39 gives birthDate minus 14 days.
        startWeek = Calendar.getInstance().apply { time = fetus!!.birthDate!!; add(Calendar.DATE, -7 * (41 - week)) }.time
        lastSelectedDate = null
        // Rebuilds the picker so its date listener and shared calendar start fresh after the
        // rollback.
        setupDatePicker()
        validateInput()
    }

    /**
     * The presenter calls this to reopen the week field to taps, using the same flag the picker
     * clears.
     */
    override fun setCalendarClosed() {
        calendarOpened = false
    }

    override fun handleWeeklyWeightForDateResult(
        weeklyWeightModelResult: WeeklyWeightModel?,
        shouldSaveAfterwards: Boolean
    ) {
        if (weeklyWeightModelResult == null) {
            // The week is free. If the save button started this check, the save now proceeds
            // through handleSaveSequence.
            isReadyToSave = true
            if (shouldSaveAfterwards) {
                handleSaveSequence()
            }
        } else if (weeklyWeightModelResult.week != weeklyWeightModel?.week) {
            showOverwriteWeeklyWeightListItemDialog(weeklyWeightModelResult)
        }
    }

    private fun isNewCreate(): Boolean {
        // True when weeklyWeightId is null or equal to -1.
        return (weeklyWeightId != null && weeklyWeightId == -1L) || weeklyWeightId == null
    }

    // //////////////////////
    // dialog handlers //
    // //////////////////////

    private fun showLeaveScreenConfirmationDialog() {
        val dialog = buildDialog(
            message = getString(R.string.on_leave_data_lost_warning),
            title = getString(R.string.are_you_sure_you_want_to_leave)
        )

        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getLanguageString(R.string.cancel)
        ) { _, _ ->
            dialog.dismiss()
        }
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getLanguageString(R.string.exit)
        ) { _, _ ->
            finish()
        }
        dialog.show()
    }

    private fun showDeleteWeeklyWeightListItemConfirmationDialog(weeklyWeightId: Long) {
        val dialog = buildDialog(
            title = getString(R.string.tracking_delete_weekly_weight_confirmation_dialog_title),
            message = getLanguageString(R.string.tracking_delete_weekly_weight_confirmation_dialog_message)
        )

        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getLanguageString(R.string.no)
        ) { _, _ ->
            dialog.dismiss()
        }
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getLanguageString(R.string.yes)
        ) { _, _ ->
            trackingPresenter.deleteWeeklyWeightListItem(
                weeklyWeightId,
                showLoader = true
            )
        }
        dialog.show()
    }

    private fun showOverwriteWeeklyWeightListItemDialog(weeklyWeightListItem: WeeklyWeightModel) {
        val dialog = buildDialog(
            title = getString(R.string.tracking_dialog_title_overwrite_weekly_weight_list_item),
            message = getLanguageString(R.string.tracking_dialog_message_overwrite_weekly_weight_list_item)
        )

        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getLanguageString(R.string.cancel)
        ) { _, _ ->
            dialog.dismiss()
            // Cancel undoes the pick that hit an existing entry.
            resetWeekPickerToPreviouslySavedWeek()
        }
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            getLanguageString(R.string.open)
        ) { _, _ ->
            loadWeeklyWeightData(weeklyWeightListItem)
        }
        dialog.setOnDismissListener {
            // A dismiss follows either button. After Open, the rollback runs with
            // previouslySelectedWeek already set to the loaded week, so the week text stays on
            // that entry.
            resetWeekPickerToPreviouslySavedWeek()
        }
        dialog.show()
    }

    // /////////////////////
    // system handlers //
    // /////////////////////

    override fun onBackPressed() {
        // The warning appears only for logged-in users who changed something. Everyone else leaves
        // at once.
        if (shouldWarnBeforeLeavingScreen && trackingPresenter.isLoggedIn()) {
            showLeaveScreenConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }
}
