/*
 * Drives a screen for recording, editing and deleting one day's symptom diary, either for the
 * parent or for a child. initContent reads the child list and the intent extras, wires the header
 * and date field, then either prepares a blank entry or asks the presenter for a stored diary by
 * id. The presenter answers through the overridden callbacks loadCategories, loadDiary and
 * handleSymptomDiaryForDateResult, which all work on the shared fields symptomDiaryModel, diaryId,
 * isReadyToSave and previouslySelectedDate. Each date edit looks up any diary already stored for
 * that date, and saving runs that lookup first when it has not yet succeeded.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ChildStatus
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.ITrackingImagesSectionItemSelectionListener
import hu.belnenia.miluklub.presentation.base.uicomponents.PrimaryButton
import hu.belnenia.miluklub.presentation.base.uicomponents.TrackingImagesSection
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.SymptomCategoryModel
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import hu.belnenia.miluklub.stub.SymptomModel
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper.Companion.convertStringDateToUTCDate
import hu.belnenia.miluklub.util.IDateHelper.Companion.convertStringDateToUTCString
import hu.belnenia.miluklub.util.IDateHelper.Companion.convertStringToDate
import hu.belnenia.miluklub.util.IDateHelper.Companion.formatDateToString
import hu.belnenia.miluklub.util.ImageHelper
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Date

class TrackingDayActivity : BaseActivity(), ITrackingDayActivity {

    private val trackingDayPresenter: ITrackingDayPresenter by inject()
    private val profileInteractor: IProfileInteractor by inject()

    /**
     * A value of -1 marks a new entry for isNewCreate; loadDiary replaces it with the loaded
     * diary's id.
     */
    private var diaryId: Long? = -1
    override var childId: Long? = null
    override var symptomDiaryModel: SymptomDiaryModel? = null
    private var children: ArrayList<ChildModel> = ArrayList()
    private val categoriesSection: ArrayList<TrackingImagesSection> = ArrayList()
    override var type: SymptomDiaryType = SymptomDiaryType.PARENT
    /**
     * Becomes true once a date lookup finds no diary or a diary is loaded; while false,
     * handleSaveSequence runs a lookup before saving.
     */
    private var isReadyToSave: Boolean = false
    private var datePickerChangeListener: TextWatcher? = null
    /**
     * Holds the date text from just before the last edit, and the loaded date after loadDiary;
     * resetDatePickerToPreviouslySavedDate writes it back.
     */
    private var previouslySelectedDate: String? = null
    /**
     * Set by date edits, symptom toggles and note interaction; onBackPressed then asks for
     * confirmation.
     */
    private var shouldWarnBeforeLeavingScreen: Boolean = false
    private var childName: String? = null
    private var isToday: Boolean = false
    /**
     * setupNoteInputField runs again on every loadDiary, and this flag keeps the height watcher
     * from being added more than once.
     */
    private var notesHeightAdjustmentConfigured: Boolean = false

    override fun getPresenter(): ICvPresenter {
        return trackingDayPresenter
    }

    /**
     * The child list is read before handleIntentExtras because the child name lookup there
     * searches it.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_day)
        children = trackingDayPresenter.getChildrenList()
        setupHeader()
        setupDatePicker()
        // The screen needs an extras bundle; without one the non-null assertion throws.
        handleIntentExtras(intent.extras!!)
        loadInitialData()
    }

    private fun handleIntentExtras(extras: Bundle) {
        // The mode is matched by ordinal; if the key is missing, getInt returns 0 and the type
        // with ordinal 0 is chosen, and if nothing matches, type keeps its PARENT default.
        for (type in SymptomDiaryType.values()) {
            if (extras.getInt("EXTRA_PARAM_SYMPTOM_DIARY_MODE") == type.ordinal) {
                this.type = type
                break
            }
        }
        diaryId = extras.getLong("EXTRA_PARAM_SYMPTOM_DIARY_ID", -1)
        isToday = extras.getBoolean("EXTRA_PARAM_SYMPTOM_IS_TODAY", false)
        // A missing or -1 child id is stored as null; a known id also fills childName, which stays
        // null when the id is not in the list.
        childId = extras.getLong("EXTRA_PARAM_CHILD_ID", -1)
        if (childId != -1L) {
            childName = children.firstOrNull { child -> child.id == childId }?.name
            return
        }
        childId = null
    }

    private fun setupDatePicker() {
        // The current moment is passed as the picker's maximum date, and the text colour is forced
        // on the inner field.
        findViewById<BaseInputFieldView>(R.id.bifvDate).setDatePickerMaxDate(Calendar.getInstance())
        findViewById<BaseInputFieldView>(R.id.bifvDate).findViewById<EditText>(R.id.editText).setTextColor(ContextCompat.getColor(this, R.color.base_text))
    }

    private fun loadInitialData() {
        // This first title comes from the isToday extra; for a stored diary, loadDiary sets it
        // again from the diary's own date.
        setupTitle(isToday)
        if (isNewCreate()) {
            handleNewCreation()
        } else {
            handleExistingData()
        }
    }

    private fun handleNewCreation() {
        if (isToday) {
            // The date text is set before the change listener is attached, so prefilling does not
            // start a lookup or mark the screen as edited.
            findViewById<BaseInputFieldView>(R.id.bifvDate).setText(formatDateToString(Date()))
        } else {
            findViewById<BaseInputFieldView>(R.id.bifvDate).setText("")
        }
        getCategories()
        setupDatePickerChangeListener()
        // The record button stays disabled until validateInput sees both a date and a selected
        // symptom.
        setRecordButtonEnabledState(false)
        setupNoteInputField("")
        findViewById<PrimaryButton>(R.id.pbDelete).visibility = View.GONE
    }

    private fun handleExistingData() {
        setupDeleteButton()
        // Categories are not requested here; loadDiary requests them once a diary arrives, so its
        // symptoms can be preselected.
        trackingDayPresenter.getSymptomDiaryById(diaryId!!, childId)
    }

    private fun setupDeleteButton() {
        findViewById<PrimaryButton>(R.id.pbDelete).visibility = View.VISIBLE
        findViewById<PrimaryButton>(R.id.pbDelete).setOnClickListener {
            showDeleteSymptomDiaryConfirmationDialog()
        }
    }

    private fun showDeleteSymptomDiaryConfirmationDialog() {
        val dialog = this.buildDialog(
            null,
            getString(R.string.tracking_delete_diary_confirmation_dialog_title),
            getLanguageString(R.string.tracking_delete_diary_confirmation_dialog_message)
        )
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLanguageString(R.string.no)) { _, _ ->
            dialog.dismiss()
        }
        // Only the positive button deletes, with a loader; the negative one just closes the
        // dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getLanguageString(R.string.yes)) { _, _ ->
            trackingDayPresenter.deleteSymptomDiary(
                diaryId!!,
                childId,
                showLoader = true
            )
        }
        dialog.show()
    }

    override fun onBackPressed() {
        // The warning appears only after an edit and only for a logged-in user; otherwise the
        // screen closes at once.
        if (shouldWarnBeforeLeavingScreen && trackingDayPresenter.isLoggedIn()) {
            showLeaveScreenConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun showLeaveScreenConfirmationDialog() {
        val dialog = this.buildDialog(
            null,
            getString(R.string.tracking_leave_screen_dialog_title),
            getLanguageString(R.string.tracking_leave_screen_dialog_message),
        )
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLanguageString(R.string.cancel)) { _, _ ->
            dialog.dismiss()
        }
        // This calls the superclass directly, so leaving skips the check in the override and the
        // dialog does not open again.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getLanguageString(R.string.go_back)) { _, _ ->
            super.onBackPressed()
        }
        dialog.show()
    }


    /**
     * Each date edit marks the screen as edited, rechecks the record button and, for a logged-in
     * user in parent mode or with a chosen child, looks up any diary on the new date without
     * saving afterwards.
     */
    private fun setupDatePickerChangeListener() {
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                previouslySelectedDate = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                shouldWarnBeforeLeavingScreen = true
                validateInput()
                if (
                    trackingDayPresenter.isLoggedIn() &&
                    (type != SymptomDiaryType.PARENT && childId != null || type == SymptomDiaryType.PARENT)
                ) {
                    trackingDayPresenter.getSymptomDiaryByDate(
                        convertStringDateToUTCString(s.toString()),
                        childId,
                        shouldSaveAfterwards = false
                    )
                }
            }

            override fun afterTextChanged(s: Editable) {}

        }
        // The watcher is kept so it can be detached while the date is set from code; each setup
        // call makes a new watcher and overwrites this reference, so removal must come before
        // every re-attach.
        datePickerChangeListener = textWatcher
        findViewById<BaseInputFieldView>(R.id.bifvDate).findViewById<EditText>(R.id.editText).addTextChangedListener(textWatcher)
    }

    private fun removeDatePickerChangeListener() {
        datePickerChangeListener?.let {
            findViewById<BaseInputFieldView>(R.id.bifvDate).findViewById<EditText>(R.id.editText).removeTextChangedListener(it)
        }
    }

    private fun setupHeader() {
        // The left button goes through onBackPressed, so the unsaved-change warning still applies;
        // the right button is the record action.
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }
                if (button == HeaderButtonType.RIGHT) {
                    if (trackingDayPresenter.isLoggedIn()) {
                        // In child mode, having no born child opens the add-child popup and stops
                        // the save; otherwise the first born child is used when none was chosen.
                        if (type == SymptomDiaryType.CHILD) {
                            if (!trackingDayPresenter.hasBornChild()) {
                                showAddBornChildPopup()
                                return
                            } else if (childId == null) {
                                childId = trackingDayPresenter.getBornChildren(true)[0].id
                            }
                        }
                        // When a loaded diary's date was changed, the presenter is asked to delete
                        // the diary under the old date and save it afterwards, instead of saving
                        // from here.
                        if (shouldPreviouslySelectedDiaryBeDeleted()) {
                            trackingDayPresenter.deleteSymptomDiary(
                                symptomDiaryModel!!.id!!,
                                childId,
                                shouldSaveAfterwards = true,
                                showLoader = true
                            )
                        } else {
                            handleSaveSequence()
                        }
                    } else {
                        // A logged-out user is sent to registration with a tag for the current
                        // mode instead of saving.
                        trackingDayPresenter.startPopupRegistrationFlow(
                            false,
                            if (type == SymptomDiaryType.CHILD) {
                                "child_symptoms"
                            } else {
                                "mother_symptoms"
                            }

                        )
                    }

                }
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)
    }

    /**
     * This runs in two passes when needed. If the date was not checked yet, the presenter looks it
     * up with shouldSaveAfterwards set to true. When no diary exists,
     * handleSymptomDiaryForDateResult sets isReadyToSave and calls this method again, which then
     * saves. When a diary exists, the overwrite dialog appears and nothing is saved.
     */
    override fun handleSaveSequence() {
        if (isReadyToSave) {
            saveSymptomsDiary()
        } else {
            trackingDayPresenter.getSymptomDiaryByDate(
                convertStringDateToUTCString(findViewById<BaseInputFieldView>(R.id.bifvDate).text.toString()),
                childId,
                shouldSaveAfterwards = true
            )
        }
    }

    private fun showAddBornChildPopup() {
        val intent = Intent(this, AddChildActivityPopup::class.java)
        intent.putExtra("EXTRA_PARAM_CHILD_TYPE", ChildStatus.CHILD)
        // The new child's id comes back in onActivityResult under the same request code.
        startActivityForResult(intent, Globals.ADD_CHILD_POPUP_REQUEST_CODE)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Globals.ADD_CHILD_POPUP_REQUEST_CODE) {
                if (data != null) {
                    // This local value shadows the property; -1 means no id was returned and
                    // clears the chosen child.
                    val childId = data.getLongExtra("EXTRA_PARAM_CHILD_ID", -1)
                    if (childId != -1L) {
                        this.childId = childId
                        // The name is looked up in the list read at start; if the id is not there,
                        // the title falls back to the generic child text.
                        childName = children.firstOrNull { child -> child.id == this.childId }?.name
                        setupTitle(isToday)
                    } else {
                        this.childId = null
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * True only when a diary is loaded and its stored date differs from the field's date as a UTC
     * date; when no diary is loaded, it is always false.
     */
    private fun shouldPreviouslySelectedDiaryBeDeleted(): Boolean {
        if (symptomDiaryModel != null && symptomDiaryModel!!.date != convertStringDateToUTCDate(
                findViewById<BaseInputFieldView>(R.id.bifvDate).text!!
            )
        ) {
            return true
        }
        return false
    }


    private fun saveSymptomsDiary() {
        // A new entry gets a fresh model; otherwise the loaded model is changed in place and keeps
        // its id.
        if (isNewCreate()) {
            symptomDiaryModel = SymptomDiaryModel()
        }
        symptomDiaryModel!!.note = findViewById<CvAutoComplete>(R.id.cvacNotes).text.toString()
        symptomDiaryModel!!.profileId = profileInteractor.getProfileId()
        symptomDiaryModel!!.date = convertStringDateToUTCDate(findViewById<BaseInputFieldView>(R.id.bifvDate).text!!)
        val symptoms: ArrayList<SymptomModel> = ArrayList()
        // Symptoms are gathered from every section, in section order.
        categoriesSection.forEach {
            symptoms.addAll(it.getSelectedItems())
        }
        symptomDiaryModel!!.symptoms = symptoms
        trackingDayPresenter.saveSymptomDiary(symptomDiaryModel!!, childId)
    }

    private fun getCategories() {
        showLoader()
        // The content stays hidden and the loader stays up until loadCategories rebuilds the
        // sections.
        findViewById<ScrollView>(R.id.svMainContent).visibility = View.GONE
        if (type == SymptomDiaryType.PARENT) {
            trackingDayPresenter.loadParentCategories()
        } else if (type == SymptomDiaryType.CHILD) {
            trackingDayPresenter.loadChildCategories()
        }
    }

    /**
     * The sections are rebuilt from scratch each time, and any symptom of the current diary is
     * preselected by id; symptoms without an id are skipped.
     */
    override fun loadCategories(symptomCategories: ArrayList<SymptomCategoryModel>) {
        categoriesSection.clear()
        findViewById<LinearLayout>(R.id.llCategories).removeAllViews()
        val selectedSymptomIds: ArrayList<Long> = ArrayList()
        if (symptomDiaryModel != null) {
            if (symptomDiaryModel!!.symptoms != null && symptomDiaryModel!!.symptoms!!.isNotEmpty()) {
                symptomDiaryModel!!.symptoms!!.forEach {
                    if (it.id != null) {
                        selectedSymptomIds.add(it.id!!)
                    }
                }
            }
        }
        symptomCategories.forEach { category ->
            val newSection = TrackingImagesSection(this)
            newSection.setTitle(category.name)
            newSection.setData(category.symptoms, selectedSymptomIds, selectable = true)
            // Any toggle counts as an edit and rechecks whether recording is allowed.
            newSection.iTrackingImagesSectionItemSelectionListener = object : ITrackingImagesSectionItemSelectionListener {
                override fun onCircleItemSelectionChanged(isSelected: Boolean, hasSelectedItem: Boolean) {
                    shouldWarnBeforeLeavingScreen = true
                    validateInput()
                }
            }
            // Each circle item carries its SymptomModel as its tag, and that symptom's image URL
            // must be non-null; the screen width in dp is passed along as the image size.
            newSection.getCircleItems().forEach { circleItem ->
                ImageHelper.loadImageUsingCacheInto(
                    this,
                    (circleItem.tag as SymptomModel).imageUrl!!,
                    circleItem.findViewById<ShapeableImageView>(R.id.ivImage),
                    R.drawable.background_head_image, ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this))
                )
            }
            findViewById<LinearLayout>(R.id.llCategories).addView(newSection)
            categoriesSection.add(newSection)
        }
        // The button state is rechecked here because preselected symptoms may already make the
        // entry valid.
        validateInput()
        findViewById<ScrollView>(R.id.svMainContent).visibility = View.VISIBLE
        adjustNotesHeight()
        hideLoader()
    }

    /**
     * Adopting the diary's id makes isNewCreate false, so later saves update this model and
     * deletion is offered.
     */
    override fun loadDiary(symptomDiary: SymptomDiaryModel) {
        symptomDiaryModel = symptomDiary
        isReadyToSave = true
        diaryId = symptomDiaryModel!!.id
        // Categories are requested again so the new sections preselect this diary's symptoms.
        getCategories()
        // The watcher is detached while the loaded date is written, so no new lookup starts and
        // the screen is not marked as edited.
        removeDatePickerChangeListener()
        findViewById<BaseInputFieldView>(R.id.bifvDate).setText(formatDateToString(symptomDiaryModel!!.date!!))
        setupDatePickerChangeListener()
        // The loaded date becomes the value that a cancelled overwrite dialog restores.
        previouslySelectedDate = findViewById<BaseInputFieldView>(R.id.bifvDate).text
        setupNoteInputField(symptomDiaryModel!!.note)
        // The title depends on the diary's own date, not on the intent extra.
        setupTitle(DateUtils.isToday(symptomDiary.date!!.time))
        setupDeleteButton()
    }

    private fun setupNoteInputField(text: String?) {
        // While focused, the notes field keeps touch events from the surrounding scroll view
        findViewById<CvAutoComplete>(R.id.cvacNotes).setOnTouchListener { touchedView, motionEvent ->
            if (findViewById<EditText>(R.id.cvacNotes).hasFocus()) {
                shouldWarnBeforeLeavingScreen = true
                touchedView.parent.requestDisallowInterceptTouchEvent(true)
                // When the gesture ends, it is handed back to the scroll view.
                // All events fall through to the field.
                when (motionEvent.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchedView.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            false
        }
        // The Done action and a plain text class are set as the raw input type, so the keyboard
        // offers Done instead of a new line.
        findViewById<EditText>(R.id.cvacNotes).imeOptions = EditorInfo.IME_ACTION_DONE
        findViewById<EditText>(R.id.cvacNotes).setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        // Returning false leaves the default Done handling in place after the cursor is hidden.
        findViewById<EditText>(R.id.cvacNotes).setOnEditorActionListener { _, _, _ ->
            shouldWarnBeforeLeavingScreen = true
            findViewById<EditText>(R.id.cvacNotes).isCursorVisible = false
            return@setOnEditorActionListener false
        }
        configureAutomaticHeightAdjustmentForNotes()
        // The text is set after the watcher exists, so a non-blank loaded note also adjusts the
        // height.
        findViewById<EditText>(R.id.cvacNotes).setText(text)
    }

    private fun configureAutomaticHeightAdjustmentForNotes() {
        if (notesHeightAdjustmentConfigured) {
            return
        }
        notesHeightAdjustmentConfigured = true
        findViewById<EditText>(R.id.cvacNotes).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(text: Editable) {
                if (!text.isBlank()) {
                    adjustNotesHeight()
                }
            }
        })
    }

    /**
     * Text with more than one line lets the field wrap its content; otherwise, including a line
     * count of 0 before layout, it uses the fixed input height.
     */
    private fun adjustNotesHeight() {
        val params = findViewById<EditText>(R.id.cvacNotes).layoutParams
        if (findViewById<EditText>(R.id.cvacNotes).lineCount > 1) {
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            params.height = resources.getDimension(R.dimen.forum_comment_input_height).toInt()
        }
        findViewById<EditText>(R.id.cvacNotes).layoutParams = params
    }

    /**
     * A null result means the date is free. For example, on a new entry the model is null, so any
     * diary found on the picked date differs in date and opens the overwrite dialog. A diary with
     * the same date as the current model is simply loaded.
     */
    override fun handleSymptomDiaryForDateResult(
        symptomDiaryResult: SymptomDiaryModel?,
        shouldSaveAfterwards: Boolean
    ) {
        if (symptomDiaryResult == null) {
            val text = findViewById<BaseInputFieldView>(R.id.bifvDate).text
            // With no date text, nothing is marked ready and a pending save does not continue.
            if (text != null) {
                setupTitle(DateUtils.isToday(convertStringToDate(text).time))
                isReadyToSave = true
                if (shouldSaveAfterwards) {
                    handleSaveSequence()
                }
            }
        } else {
            if (symptomDiaryResult.date != symptomDiaryModel?.date) {
                showOverwriteSymptomDiaryDialog(symptomDiaryResult)
            } else {
                loadDiary(symptomDiaryResult)
            }
        }
    }

    /**
     * Stops at the first section that reports a selection.
     */
    private fun hasSelectedSymptom(): Boolean {
        categoriesSection.forEach {
            if (it.hasSelectedItem()) {
                return true
            }
        }
        return false
    }

    private fun hasSelectedDate(): Boolean {
        findViewById<BaseInputFieldView>(R.id.bifvDate).text?.let { text ->
            if (!text.isBlank()) {
                return true
            }
        }
        return false
    }

    private fun setRecordButtonEnabledState(isEnabled: Boolean) {
        findViewById<HeaderView>(R.id.header).setRightTextEnabledState(isEnabled)
    }

    /**
     * Cancel restores the previous date. Open loads the found diary and then closes the dialog, so
     * the dismiss listener writes back the date that loadDiary just stored, which leaves the field
     * unchanged.
     */
    private fun showOverwriteSymptomDiaryDialog(symptomDiary: SymptomDiaryModel) {
        val dialog = this.buildDialog(
            null,
            getString(R.string.tracking_dialog_title_overwrite_current_day),
            getLanguageString(R.string.tracking_dialog_message_overwrite_current_day),
        )
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLanguageString(R.string.cancel)) { _, _ ->
            dialog.dismiss()
            resetDatePickerToPreviouslySavedDate()
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getLanguageString(R.string.open)) { _, _ ->
            loadDiary(symptomDiary)
        }
        // This covers closing the dialog without pressing a button, and it also runs after either
        // button closes the dialog.
        dialog.setOnDismissListener {
            resetDatePickerToPreviouslySavedDate()
        }
        dialog.show()
    }

    private fun resetDatePickerToPreviouslySavedDate() {
        // Detaching the watcher keeps the restored text from starting another lookup and another
        // dialog.
        removeDatePickerChangeListener()
        findViewById<BaseInputFieldView>(R.id.bifvDate).setText(previouslySelectedDate)
        setupDatePickerChangeListener()
        validateInput()
    }

    /**
     * Recording is allowed only with a non-blank date and at least one selected symptom in any
     * section.
     */
    private fun validateInput() {
        setRecordButtonEnabledState(hasSelectedDate() && hasSelectedSymptom())
    }

    /**
     * Today's entries and entries without a date show the title for the current mode, using the
     * child's name when it is known. Entries for another day show the date text itself.
     */
    private fun setupTitle(isToday: Boolean) {
        if (isToday) {
            if (type == SymptomDiaryType.PARENT) {
                findViewById<HeaderView>(R.id.header).setTitle(
                    getString(R.string.tracking_title_day_mother)
                )
            } else if (type == SymptomDiaryType.CHILD) {
                findViewById<HeaderView>(R.id.header).setTitle(
                    if (childName != null) {
                        String.format(getString(R.string.symptom_diary_list_item_title_child), childName)
                    } else {
                        getString(R.string.symptom_diary_list_item_title_child_empty)
                    }
                )
            }
        } else if (!isToday) {
            if (findViewById<BaseInputFieldView>(R.id.bifvDate).text.isNullOrBlank()) {
                if (type == SymptomDiaryType.PARENT) {
                    findViewById<HeaderView>(R.id.header).setTitle(
                        getString(R.string.tracking_title_day_mother)
                    )
                } else if (type == SymptomDiaryType.CHILD) {
                    findViewById<HeaderView>(R.id.header).setTitle(
                        if (childName != null) {
                            String.format(getString(R.string.symptom_diary_list_item_title_child), childName)
                        } else {
                            getString(R.string.symptom_diary_list_item_title_child_empty)
                        }
                    )
                }
            } else {
                findViewById<HeaderView>(R.id.header).setTitle(
                    findViewById<BaseInputFieldView>(R.id.bifvDate).text!!
                )
            }
        }
    }

    /**
     * Only -1 means a new entry; a null id counts as an existing diary.
     */
    private fun isNewCreate(): Boolean {
        return diaryId != null && diaryId == -1L
    }

}
