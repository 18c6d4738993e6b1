/*
 * Shows a screen where the user confirms a tracked child's name, birth date and gender, then hands
 * the edited child to the presenter. initContent picks the child by the id extra from the
 * presenter's children list, then titles the header, prefills the fields and wires the listeners;
 * setupHeader and prefillData read child, so the lookup must run first. The record button is
 * re-enabled or disabled whenever either text field changes or a gender side is clicked, using one
 * rule: both texts non-blank and a gender selected. The record click copies the fields into the
 * shared child object and calls patchChild only when that same rule holds.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.SwitchButtonValue
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.Gender
import hu.belnenia.miluklub.util.IDateHelper
import kotlinx.android.synthetic.main.activity_tracking_child_has_arrived.*
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Date

// The inner text field of an input field view
private val BaseInputFieldView.editText: EditText
    get() = findViewById(R.id.editText)

class TrackingChildHasArrivedActivity : BaseActivity(), ITrackingChildHasArrivedActivity {
    override fun initContent() {
        setContentView(R.layout.activity_tracking_child_has_arrived)
        // The activity must be started with extras holding a child id that matches a child in the
        // presenter's list, otherwise the lateinit child is read before it is set.
        handleIntentExtras(intent.extras!!)
        setupHeader()
        prefillData()
        setRecordButtonOnClick()
        setupListenersForBornChildPopupUse()
    }

    private fun setRecordButtonOnClick() {
        pbRecord.setOnClickListener {
            // The fields are written into child before the validity check, so the child object is
            // changed even when patchChild is skipped.
            child.name = bifvChildName.editText.text.toString()
            child.birthDate = IDateHelper.convertStringToDate(bifvBirthDay.editText.text.toString())
            // RIGHT maps to MALE and LEFT to FEMALE; NONE also yields FEMALE, but in that case the
            // check below stops the patch.
            val gender = when (sbGender.selected) {
                SwitchButtonValue.RIGHT -> Gender.MALE
                SwitchButtonValue.LEFT -> Gender.FEMALE
                else -> Gender.FEMALE
            }
            child.gender = gender
            // The same rule the text and gender listeners use to enable pbRecord is checked again
            // here before the child is sent.
            if (bifvChildName.editText.text.isNotBlank() && bifvBirthDay.text!!.isNotBlank() && sbGender.selected != SwitchButtonValue.NONE) {
                presenter.patchChild(child)
            }
        }
    }

    override fun getPresenter(): ICvPresenter {
        return presenter
    }

    // The date picker is capped at the current moment, and the birth date field shows the stored
    // date only if it lies before now; a null date, or one at or after now, shows today's date
    // instead.
    private fun prefillData() {
        val calMaxDate = Calendar.getInstance()
        calMaxDate.time = Date()
        bifvBirthDay.setDatePickerMaxDate(calMaxDate)
        bifvChildName.editText.setText(child.name)
        child.birthDate?.let {
            if (it.before(Date())) {
                bifvBirthDay.editText.setText(IDateHelper.formatDateToString(it))
            } else {
                bifvBirthDay.editText.setText(IDateHelper.formatDateToString(Date()))
            }
        } ?: bifvBirthDay.editText.setText(IDateHelper.formatDateToString(Date()))
    }

    private fun handleIntentExtras(extras: Bundle) {
        // The extra is parsed with toLong for each comparison, so a non-numeric id throws
        // NumberFormatException; if several children share the id, the last one in the list wins.
        extras.getString("EXTRA_PARAM_CHILD_ID")!!.let {
            presenter.getChildrenList().forEach { childModel ->
                if (childModel.id == it.toLong()) {
                    child = childModel
                }
            }
        }
    }

    private fun setupHeader() {
        header.setTitle(child.name + " megérkezett")

        // Only the left button does something (acts as back); the right button is registered but
        // its click is ignored.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                when (button) {
                    HeaderButtonType.LEFT -> {
                        onBackPressed()
                    }
                    HeaderButtonType.RIGHT -> {
                    }
                }
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)

    }

    private fun setupListenersForBornChildPopupUse() {
        bifvChildName.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            // The keyboard done action is registered with an empty handler.
            override fun onKeyboardButtonClicked() {
            }
        }, EditorInfo.IME_ACTION_DONE)
        bifvChildName.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // s is the new name text; it is paired with the current birth date text, e.g. "Anna"
            // with "" keeps the button disabled.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                pbRecord.setEnabledState(
                    isCharSequenceContainsData(s, bifvBirthDay.editText.text)
                            && sbGender.selected != SwitchButtonValue.NONE
                )
            }

        })
        bifvBirthDay.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Mirror of the name watcher: the new birth date text is checked together with the
            // current name text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                pbRecord.setEnabledState(
                    isCharSequenceContainsData(s, bifvChildName.editText.text)
                            && sbGender.selected != SwitchButtonValue.NONE
                )
            }

        })
        // Choosing a gender side drops focus and hides the keyboard from the name field, then
        // re-applies the enable rule.
        sbGender.setOnLeftClickListener {
            bifvChildName.editText.clearFocus()
            bifvChildName.hideKeyboard(bifvChildName.editText)
            pbRecord.setEnabledState(
                isCharSequenceContainsData(
                    bifvBirthDay.editText.text,
                    bifvChildName.editText.text
                )
                        && sbGender.selected != SwitchButtonValue.NONE
            )
        }
        sbGender.setOnRightClickListener {
            bifvChildName.editText.clearFocus()
            bifvChildName.hideKeyboard(bifvChildName.editText)
            pbRecord.setEnabledState(
                isCharSequenceContainsData(
                    bifvBirthDay.editText.text,
                    bifvChildName.editText.text
                )
                        && sbGender.selected != SwitchButtonValue.NONE
            )
        }
    }

    // Returns true only if every passed sequence has a non-whitespace character; an empty sequence
    // is also blank, so ("Anna", "  ") gives false.
    private fun isCharSequenceContainsData(vararg charSequences: CharSequence): Boolean {
        return !charSequences.any {
            it.isBlank() || it.isEmpty()
        }
    }

    // Resolved lazily through Koin, on first access.
    private val presenter: ITrackingChildHasArrivedPresenter by inject()
    private lateinit var child: ChildModel
}
