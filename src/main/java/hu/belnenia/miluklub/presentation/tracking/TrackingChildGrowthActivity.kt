/*
 * Shows a form where a user records a child's age in months, weight, height and head circumference
 * as a growth diary entry, either editing an existing entry or starting a new one. Startup reads
 * the child and entry ids from the intent, then either loads the entry through the presenter or
 * works out the child's current age and asks the presenter whether an entry exists for that month.
 * Text watchers and focus changes re-run validation, which sets error messages and enables the
 * header's right button. Saving goes through the presenter, which reports month lookups back
 * through handleGrowthDiaryForMonthResult. The shared fields growthDiaryModel, month,
 * previouslySelectedMonth and shouldWarnBeforeLeavingScreen carry state between these callbacks
 * and dialogs.
 */
package hu.belnenia.miluklub.presentation.tracking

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
import hu.belnenia.miluklub.stub.GrowthDiaryModel
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter
import org.koin.android.ext.android.inject

class TrackingChildGrowthActivity : BaseActivity(), ITrackingChildGrowthActivity {
    /**
     * Injected lazily through Koin; getPresenter hands the same instance to BaseActivity.
     */
    private val trackingPresenter: ITrackingChildGrowthPresenter by inject()
    override fun getPresenter(): ICvPresenter {
        return trackingPresenter
    }

    private val formatter: IFormatter by inject()

    /**
     * Stays null only until handleIntentExtras runs; after that it holds the extra, or -1 when the
     * intent has no child id.
     */
    override var childId: Long? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * -1 means no existing entry is being edited; loadGrowthDiaryData later replaces it with the
     * loaded model's id.
     */
    private var growthDiaryId: Long? = null


    /**
     * The layout must be set before handleIntentExtras, which uses findViewById, and the ids must
     * be read before setupHeader builds its title from childId. The listeners are attached last,
     * so text written while loading does not mark the screen as changed or start a month lookup.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_child_growth)

        handleIntentExtras()


        setupHeader()
        setupListeners()
    }

    /**
     * setIntent is needed because handleIntentExtras reads the activity's intent rather than the
     * parameter. Unlike at startup, the text watchers are already attached here, so the text it
     * writes fires them.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntentExtras()
    }

    private fun handleIntentExtras() {
        intent?.let {
            // extras!! requires the intent to carry a bundle; getLong falls back to -1 when a key
            // is missing.
            childId = this@TrackingChildGrowthActivity.intent.extras!!.getLong(
                    "EXTRA_PARAM_CHILD_ID",
                    -1L
            )
            growthDiaryId = this@TrackingChildGrowthActivity.intent.extras!!.getLong(
                    "EXTRA_PARAM_GROWTH_DIARY_ID",
                    -1L
            )
            if (growthDiaryId != -1L) {
                //show delete button
                findViewById<PrimaryButton>(R.id.pbDelete).visibility =
                        View.VISIBLE
                val entry = trackingPresenter.getGrowthDiaryById(
                        growthDiaryId!!
                )
                loadGrowthDiaryData(entry)
            } else {
                handleNewCreation()
            }
        }
    }

    /**
     * Set to true by the watchers once any field receives non-blank text; no code in this class
     * sets it back to false.
     */
    private var shouldWarnBeforeLeavingScreen: Boolean = false
    override fun onBackPressed() {
        // Guests, meaning users who are not logged in, leave without a prompt even when they have
        // typed values.
        if (shouldWarnBeforeLeavingScreen && trackingPresenter.isLoggedIn()) {
            showLeaveScreenConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun showLeaveScreenConfirmationDialog() {
        val dialog = buildDialog(
            title = getString(R.string.tracking_leave_screen_dialog_title),
            message = getLanguageString(R.string.tracking_leave_screen_dialog_message)
        )

        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getLanguageString(R.string.cancel)
        ) { _, _ ->
            dialog.dismiss()
        }

        // The button calls super.onBackPressed directly, skipping this class's override, so
        // confirming does not open the dialog again.
        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getLanguageString(R.string.go_back)
        ) { _, _ ->
            super.onBackPressed()
        }
        dialog.show()

    }

    /**
     * childId must match a child in the presenter's list, because both the id check and the
     * firstOrNull result are force-unwrapped.
     */
    private fun handleNewCreation() {
        findViewById<PrimaryButton>(R.id.pbDelete).visibility =
                View.GONE

        val child =
                trackingPresenter.getChildrenList()
                        .firstOrNull {
                            it.id!! == childId!!
                        }!!
        // Only ages from 0 to 36 months match the picker's options; a child aged 40 months leaves
        // the month field blank and no lookup runs.
        month = IDateHelper.calculateMonthDifferenceBetweenSpecificDateAndToday(child.birthDate!!)
        if (month <= 36 && month >= 0) {
            // The lookup uses shouldSaveAfterwards false, so a null result does nothing. A found
            // entry opens the overwrite dialog, because growthDiaryModel is still null and its
            // month cannot match.
            findViewById<BaseInputFieldView>(R.id.bifvMonths).setText(
                    String.format(
                            getString(R.string.child_nth_months_old),
                        month
                )
            )
            //see if there is a saved model for this month
            trackingPresenter.getGrowthDiaryByMonth(
                    childId!!,
                    month,
                    shouldSaveAfterwards = false,
                    showLoader = false
            )
        }
    }

    /**
     * The title is written only once childId is set; the lookup matches the child by id without
     * force-unwrapping.
     */
    private fun setupHeader() {
        childId?.let {
            findViewById<HeaderView>(R.id.header).setTitle(
                    String.format(
                            getString(R.string.tracking_title_growth),
                            trackingPresenter.getChildrenList()
                                    .firstOrNull { user -> user.id == childId }?.name
                    )
            )
        }

        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(
                object : HeaderView.HeaderButtonClickedListener {
                    override fun onClick(button: HeaderButtonType) {
                        if (button == HeaderButtonType.LEFT) {
                            onBackPressed()
                        }
                        if (button == HeaderButtonType.RIGHT) {
                            // Logged-in users save, while guests are sent into the registration
                            // popup flow instead.
                            if (trackingPresenter.isLoggedIn()) {
                                // validateInput runs first so that the error messages reflect the
                                // current fields before the save path begins.
                                validateInput()
                                // growthDiaryModel is non-null here, because
                                // shouldPreviouslySelectedGrowthDiaryBeDeleted checks it before
                                // returning true.
                                if(shouldPreviouslySelectedGrowthDiaryBeDeleted()){
                                    //need to first delete the growth diary, then on response afterwards create new one
                                    trackingPresenter.deleteGrowthDiaryById(
                                            growthDiaryModel!!.id!!,
                                            childId!!,
                                            shouldSaveAfterwards = true,
                                            showLoader = true
                                    )
                                } else {
                                    handleSaveSequence()
                                }
                            } else {
                                trackingPresenter.startPopupRegistrationFlow(false, "child_percentile")
                            }
                        }
                    }
                },
                HeaderButtonType.LEFT,
                HeaderButtonType.RIGHT
        )
        // The save button starts disabled until validateInput finds acceptable input.
        setContinueButtonEnabledState(false)
    }

    /**
     * The first three fields move to the next field on the IME action; the head circumference
     * field uses Done, which hides the keyboard.
     */
    private fun setupListeners() {

        setupInputField(findViewById(R.id.bifvMonths), EditorInfo.IME_ACTION_NEXT)
        setupMonthChangeListener()
        setupInputField(findViewById(R.id.bifvWeight), EditorInfo.IME_ACTION_NEXT)
        setupInputField(findViewById(R.id.bifvHeight), EditorInfo.IME_ACTION_NEXT)
        setupInputField(findViewById(R.id.bifvHeadCircum), EditorInfo.IME_ACTION_DONE)

        findViewById<PrimaryButton>(R.id.pbDelete).setOnClickListener {
            // growthDiaryId!! depends on the delete button being visible only after an entry id
            // has been set.
            showDeleteGrowthDiaryConfirmationDialog(growthDiaryId!!, childId!!)
        }
    }

    /**
     * Kept in a field so resetMonthPickerToPreviouslySavedMonth can detach it while it writes text
     * from code.
     */
    private var monthChangeListener: TextWatcher? = null
    private fun setupMonthChangeListener() {
        val monthData = ArrayList<String>()
        // The loop builds 37 options, from 0 to 36. Each option begins with its number, which
        // getMonthDataFromString depends on.
        for (month in 0..36) {
            monthData.add(String.format(getString(R.string.child_nth_months_old), month))
        }
        findViewById<BaseInputFieldView>(R.id.bifvMonths).configureChooser(
                monthData,
                getString(R.string.title_tracking_growth_input_field_months)
        )
        monthChangeListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // This stores the month shown before the edit, so a cancelled overwrite dialog can
                // restore it.
                previouslySelectedMonth = if(!s.isBlank()){
                    getMonthDataFromString(s.toString())
                } else {
                    null
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // For each non-blank change, the code updates month, marks the screen as changed
                // and re-validates. For logged-in users it also starts a lookup whose result
                // arrives in handleGrowthDiaryForMonthResult.
                if (!s.isBlank()) {
                    month = getMonthDataFromString(s.toString())
                    shouldWarnBeforeLeavingScreen = true
                    validateInput()
                    if (trackingPresenter.isLoggedIn()){
                        //load saved growth diary data for this month
                        childId?.let { trackingPresenter.getGrowthDiaryByMonth(it, month, shouldSaveAfterwards = false, showLoader = false) }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

        }
        findViewById<BaseInputFieldView>(R.id.bifvMonths)
                .findViewById<EditText>(R.id.editText)
                .addTextChangedListener(monthChangeListener!!)
    }

    /**
     * The code reads the first space-separated token as an integer; if a chooser option starts
     * with "14 ", the result is 14. A token that is not an integer throws NumberFormatException.
     */
    private fun getMonthDataFromString(s: String): Int = s.split(" ")[0].toInt()

    /**
     * This is also applied to the month field, which therefore has this watcher as well as the
     * month watcher.
     */
    private fun setupInputField(inputField: BaseInputFieldView, imeOptions: Int) {

        inputField.findViewById<EditText>(R.id.editText).imeOptions =
                imeOptions
        inputField.findViewById<EditText>(R.id.editText).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    ViewHelper.hideKeyboardOn(inputField.findViewById<EditText>(R.id.editText))
                    true
                }
                else -> false
            }
        }

        inputField.findViewById<EditText>(R.id.editText).addTextChangedListener(object :
                TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Validation runs even for blank text, so clearing the last filled measurement
            // disables the save button again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!s.isBlank()) {
                    shouldWarnBeforeLeavingScreen = true
                }
                validateInput()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        inputField.setIBaseInputFieldView(object : IBaseInputFieldView {
            // Losing focus re-validates, so errors appear for a field the user tabbed away from
            // without typing.
            override fun onFocusChanged(hasFocus: Boolean) {
                if (!hasFocus) {
                    validateInput()
                }
            }
        })
    }

    private fun removeMonthChangeListener(){
        monthChangeListener?.let {
            findViewById<BaseInputFieldView>(R.id.bifvMonths).findViewById<EditText>(R.id.editText).removeTextChangedListener(it)
        }
    }

    /**
     * The result is true only when an entry is loaded and the picker now shows another month. For
     * example, a loaded month of 5 with the picker showing 7 returns true.
     */
    private fun shouldPreviouslySelectedGrowthDiaryBeDeleted(): Boolean {
        return (growthDiaryModel != null && growthDiaryModel?.month != findViewById<BaseInputFieldView>(R.id.bifvMonths).getText()!!.split(" ")[0].toInt())
    }

    private var previouslySelectedMonth: Int? = null
    /**
     * The listener is detached while the text is restored, so the change does not start another
     * lookup and reopen the overwrite dialog. setupMonthChangeListener then reconfigures the
     * chooser and attaches a new watcher.
     */
    private fun resetMonthPickerToPreviouslySavedMonth() {
        removeMonthChangeListener()
        // When no earlier month was captured, the field is set to an empty string.
        findViewById<BaseInputFieldView>(R.id.bifvMonths).setText(previouslySelectedMonth?.let {month -> String.format(getString(R.string.child_nth_months_old), month) } ?: "")
        setupMonthChangeListener()

        previouslySelectedMonth = null
        validateInput()
        // hideError comes after validateInput, because an empty month field would otherwise keep
        // the "must be filled" error from validateMonthInput.
        findViewById<BaseInputFieldView>(R.id.bifvMonths).hideError()
    }

    private fun showDeleteGrowthDiaryConfirmationDialog(growthDiaryId: Long, childId: Long) {
        val dialog = buildDialog(
                title = getString(R.string.tracking_delete_growth_diary_confirmation_dialog_title),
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
            trackingPresenter.deleteGrowthDiaryById(growthDiaryId, childId, showLoader = true)
        }
        dialog.show()
    }

    /**
     * Called by the presenter with the entry found for a month, or null when there is none.
     */
    override fun handleGrowthDiaryForMonthResult(growthDiaryResult: GrowthDiaryModel?, shouldSaveAfterwards: Boolean) {
      //user doesn't have an entry for this month, save away
        if(growthDiaryResult == null){
            if (shouldSaveAfterwards) {
                handleSaveSequence()
            }
        } else {
            //user has a saved growth diary for this month
            if(growthDiaryResult.month != growthDiaryModel?.month){
                showOverwriteGrowthDiaryDialog(growthDiaryResult)
            }

        }
    }

    /**
     * Open loads the found entry, which makes it the current growthDiaryModel and growthDiaryId.
     * Cancel restores the month the picker showed before.
     */
    private fun showOverwriteGrowthDiaryDialog(growthDiaryModel: GrowthDiaryModel) {
        val dialog = buildDialog(
                title = getString(R.string.tracking_dialog_title_overwrite_weekly_weight_list_item),
                message = getLanguageString(R.string.tracking_dialog_message_overwrite_weekly_weight_list_item)
        )
        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getLanguageString(R.string.cancel)
        ) { _, _ ->
            dialog.dismiss()
            resetMonthPickerToPreviouslySavedMonth()
        }
        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getLanguageString(R.string.open)
        ) { _, _ ->
            loadGrowthDiaryData(growthDiaryModel)
        }
        // Touching outside does not dismiss the dialog, so the user has to pick one of its
        // buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * This is public through the interface and is reached both from the header and from
     * handleGrowthDiaryForMonthResult. The model it sends is built fresh from the fields, and its
     * id is never set here.
     */
    override fun handleSaveSequence() {
        trackingPresenter.saveGrowthDiaryModel(
                childId = childId!!,
                growthDiaryModel = assembleGrowthDiaryModelFromInput(),
                showLoader = true
        )
    }



    /**
     * Error messages are refreshed first. The button is enabled only when a month is chosen, at
     * least one measurement is positive, and no measurement exceeds its cap.
     */
    private fun validateInput() {
        validateDecimalInputFields()
        validateMonthInput()
        setContinueButtonEnabledState(isInputValid() && validateConstraintsForDecimalInputFields())
    }


    private fun validateDecimalInputFields() {
        validateDecimalInputField(findViewById(R.id.bifvWeight))
        validateDecimalInputField(findViewById(R.id.bifvHeight))
        validateDecimalInputField(findViewById(R.id.bifvHeadCircum))
    }

    /**
     * A field that is empty, or holds only "." or ",", shows no error. Any other non-positive or
     * unparseable value shows the greater-than-zero error.
     */
    private fun validateDecimalInputField(inputField: BaseInputFieldView) {
        if (!isInputFieldEmpty(inputField)) {
            if (isInputZero(inputField)) {
                inputField.showError(getString(R.string.error_value_must_be_greater_than_0))
            } else {
                inputField.hideError()
            }
        } else {
            inputField.hideError()
        }
    }

    private fun validateConstraintsForDecimalInputFields(): Boolean {
        // Each check is stored before the && so that every field gets its error shown, instead of
        // stopping at the first failure.
        val weightValid = validateConstraintMaximum(findViewById(R.id.bifvWeight), 20.0)
        val heightValid = validateConstraintMaximum(findViewById(R.id.bifvHeight), 150.0)
        val headCircumValid = validateConstraintMaximum(findViewById(R.id.bifvHeadCircum), 60.0)
        return weightValid && heightValid && headCircumValid
    }

    private fun validateConstraintMaximum(
            inputField: BaseInputFieldView,
            maxConstraint: Double? = null
    ): Boolean {
        //shows an error and returns false if the value exceeds maxConstraint
        if (maxConstraint == null) return true
        return if (isInputFieldValid(inputField) && inputField.getText()!!.replace(',', '.').toDouble() > maxConstraint) {
            inputField.showError(String.format(getString(R.string.error_value_must_be_greater_than_x), maxConstraint))
            false
        } else true
    }

    private fun validateMonthInput() {
        if (findViewById<BaseInputFieldView>(R.id.bifvMonths).getText() == null ||
                findViewById<BaseInputFieldView>(R.id.bifvMonths).getText()!!.isBlank()
        ) {
            findViewById<BaseInputFieldView>(R.id.bifvMonths).showError(getString(R.string.error_field_must_be_filled))
        } else {
            findViewById<BaseInputFieldView>(R.id.bifvMonths).hideError()
        }
    }


    private fun setContinueButtonEnabledState(isEnabled: Boolean) {
        findViewById<HeaderView>(R.id.header).setRightTextEnabledState(isEnabled)
    }

    private fun isInputValid(): Boolean {
        // The month must be filled in; after that, the method returns true as soon as any one of
        // the three measurements is valid.
        if (findViewById<BaseInputFieldView>(R.id.bifvMonths).getText()!!.isNullOrBlank()) {
            return false
        }
        if (isInputFieldValid(findViewById(R.id.bifvWeight))) {
            return true
        }
        if (isInputFieldValid(findViewById(R.id.bifvHeight))) {
            return true
        }
        if (isInputFieldValid(findViewById(R.id.bifvHeadCircum))) {
            return true
        }
        return false
    }

    private fun isInputFieldValid(inputField: BaseInputFieldView): Boolean {
        return !isInputZero(inputField) && !isInputFieldEmpty(inputField)
    }

    private fun isInputFieldEmpty(inputField: BaseInputFieldView): Boolean {
        val text = inputField.getText()
        // A lone "." or "," counts as empty, matching the text a user has when they start typing a
        // decimal.
        return text.isNullOrBlank() || (text.isNotBlank() && (text == "." || text == ","))
    }

    private fun isInputZero(inputField: BaseInputFieldView): Boolean {
        // Unparseable text also counts as zero. For example, "abc", "-1" and "0,0" all return
        // true.
        return inputField.getText()!!.replace(',', '.').toDoubleOrNull() == null || inputField.getText()!!.replace(',', '.').toDoubleOrNull()!! <= 0.0
    }

    /**
     * The month comes from the picker's leading number. A measurement is set only when its field
     * holds a positive number, and is otherwise left at the model's default.
     */
    private fun assembleGrowthDiaryModelFromInput(): GrowthDiaryModel {
        val growthDiaryModel =
                GrowthDiaryModel()
        findViewById<BaseInputFieldView>(R.id.bifvMonths).getText()?.let {
            if (!it.isBlank()) {
                growthDiaryModel.month = it.split(" ")[0].toInt()
            }
        }
        findViewById<BaseInputFieldView>(R.id.bifvWeight).getText()?.let {
            if (isInputFieldValid(findViewById(R.id.bifvWeight))) {
                growthDiaryModel.weight = formatter.convertStringToDoubleWithTwoDecimals(
                        it
                )
            }
        }
        findViewById<BaseInputFieldView>(R.id.bifvHeight).getText()?.let {
            if (isInputFieldValid(findViewById(R.id.bifvHeight))) {
                growthDiaryModel.height = formatter.convertStringToDoubleWithTwoDecimals(
                        it
                )
            }
        }
        findViewById<BaseInputFieldView>(R.id.bifvHeadCircum).getText()?.let {
            if (isInputFieldValid(findViewById(R.id.bifvHeadCircum))) {
                growthDiaryModel.headcircum = formatter.convertStringToDoubleWithTwoDecimals(
                        it
                )
            }
        }
        return growthDiaryModel
    }

    /**
     * This holds the entry currently shown, or null while a new entry is being created. month
     * holds the last month parsed from the picker or computed from the birth date.
     */
    private var growthDiaryModel: GrowthDiaryModel? = null
    private var month: Int = 0
    /**
     * When the month watcher is attached, setting the month text here starts another lookup. That
     * lookup returns an entry with the same month as the one just stored, so the overwrite dialog
     * does not open again.
     */
    private fun loadGrowthDiaryData(growthDiaryModel: GrowthDiaryModel) {
        this.growthDiaryModel = growthDiaryModel
        growthDiaryId = growthDiaryModel.id
        //Months
        findViewById<BaseInputFieldView>(R.id.bifvMonths).setText(
                String.format(
                        getString(R.string.child_nth_months_old),
                        growthDiaryModel.month
                )
        )

        //Height
        if (growthDiaryModel.height != null && growthDiaryModel.height != 0.0) {
            findViewById<BaseInputFieldView>(R.id.bifvHeight)
                    .setText(
                            formatter.formatDoubleWithTwoDecimalsToString(
                                    growthDiaryModel.height!!
                            )
                    )
        }

        //Weight
        if (growthDiaryModel.weight != null && growthDiaryModel.weight != 0.0) {
            findViewById<BaseInputFieldView>(R.id.bifvWeight)
                    .setText(
                            formatter.formatDoubleWithTwoDecimalsToString(
                                    growthDiaryModel.weight!!
                            )
                    )
        }

        //HeadCircum
        if (growthDiaryModel.headcircum != null && growthDiaryModel.headcircum != 0.0) {
            findViewById<BaseInputFieldView>(R.id.bifvHeadCircum)
                    .setText(
                            formatter.formatDoubleWithTwoDecimalsToString(
                                    growthDiaryModel.headcircum!!
                            )
                    )
        }

        //show delete button
        findViewById<PrimaryButton>(R.id.pbDelete).visibility =
                View.VISIBLE
    }
}
