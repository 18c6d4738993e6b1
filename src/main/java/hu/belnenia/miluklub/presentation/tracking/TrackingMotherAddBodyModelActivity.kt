/*
 * Collects a mother's height, weight and twin-pregnancy answer, checks them, and passes them to
 * the injected presenter for upload. initContent sets the layout, fills the fields from intent
 * extras, wires the header and then attaches the input listeners; the fill step must come after
 * setContentView because it looks views up. One validation routine is shared by the header, text,
 * focus and radio listeners. It checks only fields recorded in visitedFields and enables or
 * disables the header's right button. Once the presenter reports a successful upload, the stored
 * model is forwarded to the symptoms screen. A back press asks for confirmation when input has
 * changed and the user is logged in.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.DialogInterface
import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IBaseInputFieldView
import hu.belnenia.miluklub.stub.BasicBodyModel
import hu.belnenia.miluklub.util.IFormatter
import org.koin.android.ext.android.inject

class TrackingMotherAddBodyModelActivity : BaseActivity(), ITrackingMotherAddBodyModelActivity {

    private val presenter: ITrackingMotherAddBodyModelPresenter by inject()
    override fun getPresenter(): ICvPresenter = presenter
    private val formatter: IFormatter by inject()

    /**
     * Replaced with a freshly built model just before upload; handleSuccessfulUpload forces its
     * height, weight and twins to be non-null, so it depends on assembleAndUploadBasicBodyModel
     * having run first.
     */
    private var basicBodyModel = BasicBodyModel()

    /**
     * Fields that have gained focus at least once; validateInput checks and flags errors only for
     * these, so untouched fields show no error. A field is added on every focus gain and may
     * appear more than once; only membership is ever tested.
     */
    private val visitedFields = arrayListOf<BaseInputFieldView>()

    internal var shouldWarnBeforeLeavingScreen = false

    override fun initContent() {
        setContentView(R.layout.activity_tracking_mother_add_body_model)
        // Runs before setupListeners, so pre-filled values do not fire the text listeners and do
        // not mark the screen as changed.
        handleExtras()
        setupHeader()
        setupListeners()
    }

    private fun handleExtras() {
        // Without extras the fields keep their layout defaults. If extras exist but a key is
        // missing, Bundle.getDouble yields 0.0 and getBoolean yields false, and those values are
        // what gets filled in.
        intent?.extras?.apply {
            findViewById<BaseInputFieldView>(R.id.bifvHeight).text = formatter
                .formatDoubleAsStringWithTwoDecimalsToString(
                    getDouble("EXTRA_PARAM_BASIC_BODY_HEIGHT").toString()
                )
            findViewById<BaseInputFieldView>(R.id.bifvWeight).text = formatter
                .formatDoubleAsStringWithTwoDecimalsToString(
                    getDouble("EXTRA_PARAM_BASIC_BODY_WEIGHT").toString()
                )
            // Only radio_yes is set here; a false value leaves both buttons as the layout defines
            // them, and validateInput rejects the form until one is checked.
            findViewById<RadioButton>(R.id.radio_yes).isChecked = getBoolean(
                "EXTRA_PARAM_BASIC_BODY_TWINS"
            )
        }
    }

    private fun setupHeader() {
        findViewById<HeaderView>(R.id.header).setOnHeaderButtonClickedListener(
            object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    if (button == HeaderButtonType.LEFT) onBackPressed()
                    // A press on the right button does nothing unless validation passes; that
                    // validation call also refreshes the field errors.
                    if (button == HeaderButtonType.RIGHT && validateInput()) {
                        // Logged-out users get the registration popup instead, and the entered
                        // values are not uploaded from this path.
                        if (presenter.isLoggedIn()) {
                            assembleAndUploadBasicBodyModel()
                        } else {
                            presenter.startPopupRegistrationFlow(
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
        // visitedFields is still empty at this point because listeners are attached later, so the
        // right button starts disabled. This overrides the state that validateInput itself just
        // set.
        findViewById<HeaderView>(R.id.header).setRightTextEnabledState(
            validateInput() && visitedFields.isNotEmpty()
        )
    }

    private fun assembleAndUploadBasicBodyModel() {
        // The text!! calls rely on validation having rejected empty fields before this is reached.
        BasicBodyModel().apply {
            height = formatter.convertStringToDoubleWithTwoDecimals(
                findViewById<BaseInputFieldView>(R.id.bifvHeight).text!!
            )
            weight = formatter.convertStringToDoubleWithTwoDecimals(
                findViewById<BaseInputFieldView>(R.id.bifvWeight).text!!
            )
            twins = findViewById<RadioButton>(R.id.radio_yes).isChecked
            // Stored before the upload call so the success callback can forward exactly these
            // values.
            basicBodyModel = this
            presenter.uploadBasicBodyModel(basicBodyModel)
        }
    }

    private fun setupListeners() {
        // Only the height keyboard is switched to Done; the weight field keeps the IME action set
        // by its layout.
        findViewById<BaseInputFieldView>(R.id.bifvHeight).findViewById<EditText>(R.id.editText)
            .imeOptions = EditorInfo.IME_ACTION_DONE
        findViewById<BaseInputFieldView>(R.id.bifvWeight).findViewById<EditText>(R.id.editText)
            .setOnEditorActionListener { _, action, _ ->
                if (action == EditorInfo.IME_ACTION_DONE) {
                    ViewHelper.hideKeyboardOn(
                        findViewById<BaseInputFieldView>(R.id.bifvWeight)
                            .findViewById<EditText>(R.id.editText)
                    )
                    true
                } else {
                    false
                }
            }
        findViewById<BaseInputFieldView>(R.id.bifvHeight).findViewById<EditText>(R.id.editText)
            .setOnEditorActionListener { _, action, _ ->
                if (action == EditorInfo.IME_ACTION_DONE) {
                    ViewHelper.hideKeyboardOn(
                        findViewById<BaseInputFieldView>(R.id.bifvHeight)
                            .findViewById<EditText>(R.id.editText)
                    )
                    true
                } else {
                    false
                }
            }
        findViewById<BaseInputFieldView>(R.id.bifvHeight).findViewById<EditText>(R.id.editText)
            .addTextChangedListener(object : TextChangedListener<EditText>(
                findViewById<BaseInputFieldView>(R.id.bifvHeight).findViewById(R.id.editText)
            ) {
                // Each keystroke marks the screen as changed and revalidates, which keeps the
                // header button state current.
                override fun onTextChanged(target: EditText, s: Editable) {
                    shouldWarnBeforeLeavingScreen = true
                    validateInput()
                }
            })
        findViewById<BaseInputFieldView>(R.id.bifvWeight).findViewById<EditText>(R.id.editText)
            .addTextChangedListener(object : TextChangedListener<EditText>(
                findViewById<BaseInputFieldView>(R.id.bifvWeight).findViewById(R.id.editText)
            ) {
                override fun onTextChanged(target: EditText, s: Editable) {
                    shouldWarnBeforeLeavingScreen = true
                    validateInput()
                }
            })
        findViewById<BaseInputFieldView>(R.id.bifvHeight)
            .setIBaseInputFieldView(object : IBaseInputFieldView {
                // Losing focus revalidates, while gaining focus only records the field, so errors
                // first appear once the user edits or leaves it.
                override fun onFocusChanged(hasFocus: Boolean) {
                    if (!hasFocus) {
                        validateInput()
                    } else {
                        visitedFields.add(findViewById<BaseInputFieldView>(R.id.bifvHeight))
                    }
                }
            })
        findViewById<BaseInputFieldView>(R.id.bifvWeight)
            .setIBaseInputFieldView(object : IBaseInputFieldView {
                override fun onFocusChanged(hasFocus: Boolean) {
                    if (!hasFocus) {
                        validateInput()
                    } else {
                        visitedFields.add(findViewById<BaseInputFieldView>(R.id.bifvWeight))
                    }
                }
            })
        findViewById<RadioGroup>(R.id.rgTwinPregnancy)
            .setOnCheckedChangeListener { _, _ ->
                shouldWarnBeforeLeavingScreen = true
                validateInput()
            }
    }

    internal fun validateInput(): Boolean {
        var result = true
        if (visitedFields.contains(findViewById<BaseInputFieldView>(R.id.bifvWeight))) {
            when {
                isInputFieldEmpty(findViewById(R.id.bifvWeight)) -> {
                    result = false
                    findViewById<BaseInputFieldView>(R.id.bifvWeight)
                        .showError(getString(R.string.error_field_must_be_filled))
                }
                findViewById<BaseInputFieldView>(R.id.bifvWeight).text!!.replace(',', '.').toDoubleOrNull() == null ||
                        findViewById<BaseInputFieldView>(R.id.bifvWeight).text!!.replace(',', '.').toDouble() <= 0.0 -> {
                    result = false
                    findViewById<BaseInputFieldView>(R.id.bifvWeight)
                        .showError(getString(R.string.error_value_must_be_greater_than_0))
                }
                else -> findViewById<BaseInputFieldView>(R.id.bifvWeight).hideError()
            }
        }
        if (visitedFields.contains(findViewById<BaseInputFieldView>(R.id.bifvHeight))) {
            when {
                isInputFieldEmpty(findViewById(R.id.bifvHeight)) -> {
                    result = false
                    findViewById<BaseInputFieldView>(R.id.bifvHeight)
                        .showError(getString(R.string.error_field_must_be_filled))
                }
                findViewById<BaseInputFieldView>(R.id.bifvHeight).text!!.replace(',', '.').toDoubleOrNull() == null ||
                        findViewById<BaseInputFieldView>(R.id.bifvHeight).text!!.replace(',', '.').toDouble() <= 0.0 -> {
                    result = false
                    findViewById<BaseInputFieldView>(R.id.bifvHeight)
                        .showError(getString(R.string.error_value_must_be_greater_than_0))
                }
                else -> findViewById<BaseInputFieldView>(R.id.bifvHeight).hideError()
            }
        }
        // A twin answer is required no matter which fields have been visited, so the result is
        // false while neither radio button is checked.
        result = result && (findViewById<RadioButton>(R.id.radio_no).isChecked ||
                findViewById<RadioButton>(R.id.radio_yes).isChecked)
        findViewById<HeaderView>(R.id.header).setRightTextEnabledState(result)
        return result
    }

    // A lone decimal separator counts as an empty field
    private fun isInputFieldEmpty(inputField: BaseInputFieldView): Boolean {
        // The first check already covers null, empty and whitespace-only text.
        return (inputField.text.isNullOrBlank() || inputField.text!!.isBlank()) ||
                (inputField.text == "." || inputField.text == ",")
    }

    /**
     * Called after a successful upload. It passes the uploaded values to the next screen under the
     * same keys that handleExtras reads.
     */
    override fun handleSuccessfulUpload() {
        navigate(
            TrackingSymptomsMotherActivity::class.java,
            *arrayOf(
                Pair("EXTRA_PARAM_BASIC_BODY_HEIGHT", basicBodyModel.height!!),
                Pair("EXTRA_PARAM_BASIC_BODY_WEIGHT", basicBodyModel.weight!!),
                Pair("EXTRA_PARAM_BASIC_BODY_TWINS", basicBodyModel.twins!!)
            )
        )
    }

    private fun showLeaveScreenConfirmationDialog() {
        buildDialog(
            title = getString(R.string.are_you_sure_you_want_to_leave),
            description = getString(R.string.on_leave_data_lost_warning)
        ).apply {
            // Cancel only closes the dialog. Exit finishes the activity directly instead of
            // calling super.onBackPressed.
            setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getLanguageString(R.string.cancel)
            ) { _, _ -> dismiss() }
            setButton(
                DialogInterface.BUTTON_POSITIVE,
                getLanguageString(R.string.exit)
            ) { _, _ -> finish() }
            show()
        }
    }

    override fun onBackPressed() {
        // Logged-out users and unchanged screens leave at once without being asked.
        if (shouldWarnBeforeLeavingScreen && presenter.isLoggedIn()) {
            showLeaveScreenConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }
}
