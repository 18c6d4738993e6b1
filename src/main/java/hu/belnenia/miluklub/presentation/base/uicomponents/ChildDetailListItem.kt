/*
 * A custom ConstraintLayout that inflates a child-details form and switches it between a
 * born-child mode and a not-yet-born mode, then reads the entered values back as a ChildModel. The
 * caller first picks a mode; the two popup modes also attach TextWatchers and gender-switch click
 * listeners that keep the confirm button enabled only while the required fields are filled. For a
 * born child, existing data can be written into the fields, and both assemble methods wrap the
 * field values in a ChildListItemModel and pass it through ChildHelper.convertChildToStub.
 * Subviews are looked up by id on every use, and no references to them are cached in fields.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.SwitchButtonValue
import hu.belnenia.miluklub.model.ChildHelper
import hu.belnenia.miluklub.model.ChildListItemModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.Gender
import hu.belnenia.miluklub.util.IDateHelper
import java.util.Calendar
import org.koin.core.KoinComponent

/**
 * Every constructor inflates the same layout into this view and installs the default keyboard
 * actions, so the subviews exist before any public method runs.
 */
class ChildDetailListItem : ConstraintLayout, KoinComponent {

    /**
     * Set only by the two-argument constructor and left null by the other two.
     */
    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_list_item_detail_child, this)
        setupListeners()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_list_item_detail_child, this)
        setupListeners()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_list_item_detail_child, this)
        setupListeners()
        this.attrs = attrs
    }

    /**
     * Default keyboard behaviour for the non-popup layout. Next on the called-as field hides the
     * keyboard and moves on to the estimated-arrival field. Done on the name field only hides the
     * keyboard. Both popup setups later register listeners with empty bodies on these same fields.
     */
    private fun setupListeners() {
        findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).hideKeyboard()
                // callOnClick fires the click listener of the estimated-arrival click area
                // directly, as if the user had tapped it.
                findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).findViewById<View>(R.id.inputFieldClickArea).callOnClick()
            }
        }, EditorInfo.IME_ACTION_NEXT)
        findViewById<BaseInputFieldView>(R.id.bifvChildName).setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                findViewById<BaseInputFieldView>(R.id.bifvChildName).hideKeyboard()
            }
        }, EditorInfo.IME_ACTION_DONE)
    }

    /**
     * The caller supplies what happens when the calculator arrow icon is tapped.
     */
    fun setupCalculatorNavigationListener(onClickListener: OnClickListener) {
        findViewById<AppCompatImageView>(R.id.acivContinueToBirthDateCalculator).setOnClickListener(onClickListener)
    }

    /**
     * Hides every not-born section and the calculator section. Unlike the popup variant, it does
     * not check rbBorn or show clDataBorn, so those keep their layout state.
     */
    fun setOnlyBornChildSelectMode() {
        findViewById<RadioButton>(R.id.rbNotBornYet).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clDataNotBornYet).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clMainSection).visibility = View.VISIBLE
    }

    /**
     * Popup form of born mode. It hides the close button, shows the header and the confirm button,
     * checks the born radio and adds validation listeners. Each call adds another set of
     * TextWatchers, because addTextChangedListener appends rather than replaces.
     */
    fun setOnlyBornChildSelectModePopup() {
        findViewById<AppCompatImageButton>(R.id.acibCloseSegment).visibility = View.GONE
        findViewById<TextView>(R.id.tvChildDetailsHeader).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rbNotBornYet).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clDataNotBornYet).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clMainSection).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rbBorn).isChecked = true
        findViewById<RadioButton>(R.id.rbBorn).isSelected = true
        findViewById<ConstraintLayout>(R.id.clDataBorn).visibility = View.VISIBLE
        findViewById<PrimaryButton>(R.id.pbConfirm).visibility = View.VISIBLE
        // Calendar.getInstance() is the current moment, so a birthday after today cannot be
        // picked.
        findViewById<BaseInputFieldView>(R.id.bifvBirthDay).setDatePickerMaxDate(Calendar.getInstance())
        setupListenersForBornChildPopupUse()
    }

    /**
     * The lambda ignores hasFocus, so both gaining and losing focus on either field hide the
     * keyboard and clear focus from the main section.
     */
    fun setupFocusChangeListenersForChild(activity: BaseActivity) {
        findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).setOnFocusChangeListener { v, hasFocus ->
            activity.hideKeyboardAndRemoveFocusFrom(findViewById<ConstraintLayout>(R.id.clMainSection))
        }
        findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).setOnFocusChangeListener { v, hasFocus ->
            activity.hideKeyboardAndRemoveFocusFrom(findViewById<ConstraintLayout>(R.id.clMainSection))
        }
    }

    private fun setupListenersForBornChildPopupUse() {
        findViewById<BaseInputFieldView>(R.id.bifvChildName).setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
            }
        }, EditorInfo.IME_ACTION_DONE)
        // Confirm is enabled only when the name and birthday are both non-blank and a gender is
        // chosen. For example, with name "Anna", birthday empty and gender LEFT, the check gives
        // false.
        findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // s holds only this field's new text, so the birthday is read from its own
                // EditText to check both fields together.
                findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(
                    isCharSequenceContainsData(s, findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).text) &&
                            findViewById<SwitchButton>(R.id.sbGender).getSelected() != SwitchButtonValue.NONE
                )
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(
                    isCharSequenceContainsData(s, findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).text) &&
                            findViewById<SwitchButton>(R.id.sbGender).getSelected() != SwitchButtonValue.NONE
                )
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // A gender tap does not go through the TextWatchers. It clears focus and the keyboard from
        // the name field, then repeats the same three-part check. The argument order differs, but
        // the result does not depend on order.
        findViewById<SwitchButton>(R.id.sbGender).setOnLeftClickListener { v ->
            findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).clearFocus()
            findViewById<BaseInputFieldView>(R.id.bifvChildName).hideKeyboard(findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText))
            findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(
                isCharSequenceContainsData(
                    findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).text,
                    findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).text
                ) && findViewById<SwitchButton>(R.id.sbGender).getSelected() != SwitchButtonValue.NONE
            )
        }
        // Same as the left-hand handler, so selecting either side re-evaluates the confirm button.
        findViewById<SwitchButton>(R.id.sbGender).setOnRightClickListener { v ->
            findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).clearFocus()
            findViewById<BaseInputFieldView>(R.id.bifvChildName).hideKeyboard(findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText))
            findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(
                isCharSequenceContainsData(
                    findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).text,
                    findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).text
                ) && findViewById<SwitchButton>(R.id.sbGender).getSelected() != SwitchButtonValue.NONE
            )
        }
    }

    /**
     * The gender mapping mirrors getSelectedGender: MALE selects RIGHT and FEMALE selects LEFT.
     * Any other gender leaves the switch as it was. If the popup listeners are already attached,
     * setting the text fires their TextWatchers and updates the confirm button.
     */
    fun prefillDataWithChild(childModel: ChildModel) {
        findViewById<BaseInputFieldView>(R.id.bifvChildName).text = childModel.name
        when (childModel.gender) {
            Gender.MALE -> {
                findViewById<SwitchButton>(R.id.sbGender).setSelectedButton(SwitchButtonValue.RIGHT)
            }
            Gender.FEMALE -> {
                findViewById<SwitchButton>(R.id.sbGender).setSelectedButton(SwitchButtonValue.LEFT)
            }
            else -> {}
        }
        // The !! throws NullPointerException when birthDate is null, so this only suits a child
        // whose birth date is known.
        findViewById<BaseInputFieldView>(R.id.bifvBirthDay).text = IDateHelper.formatDateToString(childModel.birthDate!!)
    }

    /**
     * Builds a born child from the name field, the parsed birthday field and the switch gender.
     * The gender is null when no side is selected. The !! throws if the birthday field's text is
     * null.
     */
    fun assembleChildDataFromInput(): ChildModel {
        return ChildHelper.convertChildToStub(
            from = ChildListItemModel(
                name = findViewById<BaseInputFieldView>(R.id.bifvChildName).text,
                isBorn = true,
                birthDate = IDateHelper.convertStringToDate(findViewById<BaseInputFieldView>(R.id.bifvBirthDay).text!!),
                gender = getSelectedGender()
            )
        )
    }

    /**
     * The not-born counterpart of setOnlyBornChildSelectModePopup. It keeps the calculator section
     * visible and limits the estimated-arrival picker to dates from tomorrow on. Like that method,
     * repeated calls add more TextWatchers.
     */
    fun setOnlyFetusSelectModePopup() {
        findViewById<AppCompatImageButton>(R.id.acibCloseSegment).visibility = View.GONE
        findViewById<TextView>(R.id.tvChildDetailsHeader).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rbBorn).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clDataBorn).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clMainSection).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rbNotBornYet).isChecked = true
        findViewById<RadioButton>(R.id.rbNotBornYet).isSelected = true
        findViewById<ConstraintLayout>(R.id.clDataNotBornYet).visibility = View.VISIBLE
        findViewById<PrimaryButton>(R.id.pbConfirm).visibility = View.VISIBLE
        // add rolls over month and year boundaries, so on the last day of a month the minimum
        // becomes the first day of the next month.
        val tomorrow = Calendar.getInstance().also {
            it.add(Calendar.DAY_OF_MONTH, 1)
        }
        findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).setDatePickerMinDate(tomorrow)
        setupListenersForFetusPopupUse()
    }

    /**
     * Confirm needs only the called-as name and the estimated arrival to be non-blank; gender
     * plays no part in this mode.
     */
    private fun setupListenersForFetusPopupUse() {
        findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(
                    isCharSequenceContainsData(
                        s,
                        findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).findViewById<EditText>(R.id.editText).text
                    )
                )
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Done on the called-as field gets an empty handler here.
        findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
            }
        }, EditorInfo.IME_ACTION_DONE)
        // Mirrors the called-as watcher, with the roles of the two fields swapped.
        findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(
                    isCharSequenceContainsData(
                        s,
                        findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).findViewById<EditText>(R.id.editText).text
                    )
                )
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * As in setupFocusChangeListenersForChild, any focus change on either field, gained or lost,
     * hides the keyboard from the main section.
     */
    fun setupFocusChangeListenersForFetus(activity: BaseActivity) {
        findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).findViewById<EditText>(R.id.editText).setOnFocusChangeListener { v, hasFocus ->
            activity.hideKeyboardAndRemoveFocusFrom(findViewById<ConstraintLayout>(R.id.clMainSection))
        }
        findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).findViewById<EditText>(R.id.editText).setOnFocusChangeListener { v, hasFocus ->
            activity.hideKeyboardAndRemoveFocusFrom(findViewById<ConstraintLayout>(R.id.clMainSection))
        }
    }

    /**
     * Gender is always null and isBorn is false. The estimated-arrival text is parsed into the
     * birthDate slot, and the !! throws if that text is null.
     */
    fun assembleFetusDataFromInput(): ChildModel {
        return ChildHelper.convertChildToStub(
            from = ChildListItemModel(
                name = findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).text,
                isBorn = false,
                birthDate = IDateHelper.convertStringToDate(findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).text!!),
                gender = null
            )
        )
    }

    /**
     * Returns false as soon as any argument is blank, whether empty or whitespace only. For
     * example, ("Anna", " ") gives false and ("Anna", "2") gives true. With no arguments the loop
     * never runs and the result is true.
     */
    private fun isCharSequenceContainsData(vararg sequences: CharSequence): Boolean {
        var notEmpty = true
        sequences.forEach {
            if (it.isBlank() || it.length == 0) {
                notEmpty = false
            }
        }

        return notEmpty
    }

    /**
     * The listener is set as given; whether the button can be clicked depends on the enabled state
     * managed by the popup listeners.
     */
    fun setConfirmButtonClickListener(onClickListener: OnClickListener) {
        findViewById<PrimaryButton>(R.id.pbConfirm).setOnClickListener(onClickListener)
    }

    /**
     * LEFT maps to FEMALE and RIGHT to MALE. Any other switch value, including NONE, gives null.
     */
    private fun getSelectedGender(): Gender? {
        return when (findViewById<SwitchButton>(R.id.sbGender).getSelected()) {
            SwitchButtonValue.LEFT -> Gender.FEMALE
            SwitchButtonValue.RIGHT -> Gender.MALE
            else -> null
        }
    }

    /**
     * Replaces the confirm button's label.
     */
    fun setConfirmButtonText(text: String) {
        findViewById<PrimaryButton>(R.id.pbConfirm).text = text
    }

    /**
     * Sets the text of the header that the popup modes make visible.
     */
    fun setChildNumberTitle(text: String) {
        findViewById<TextView>(R.id.tvChildDetailsHeader).text = text
    }

    /**
     * Hides only the calculator section and leaves the other sections' visibility as it was.
     */
    fun hideBirthCalculatorSection() {
        findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).visibility = View.GONE
    }
}
