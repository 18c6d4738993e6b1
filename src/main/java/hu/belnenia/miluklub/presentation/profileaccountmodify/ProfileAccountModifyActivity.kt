/*
 * Lets the user edit a loaded profile's first name, nickname and parent role, then saves it
 * through the injected presenter. initContent builds the layout, header and listeners, then asks
 * the presenter for the profile. The presenter answers through loadProfileData, which stores the
 * model that the listeners later change in place. The header's right button validates and hands
 * that same changed model to the presenter. Its success or error events come back through
 * setSaveButtonEnabledState, showNicknameInputError and logProfileGenderData, and saving stays
 * disabled until an edit passes validation.
 */
package hu.belnenia.miluklub.presentation.profileaccountmodify

import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.SwitchButtonValue
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.profileaccount.ProfileAccountActivity
import hu.belnenia.miluklub.stub.ProfileModel
import hu.belnenia.miluklub.stub.ProfileRole

import kotlinx.android.synthetic.main.activity_profile_account_modify.*

import org.koin.android.ext.android.inject

class ProfileAccountModifyActivity : BaseActivity(), IProfileAccountModifyActivity {

    /**
     * Set only when a non-empty nickname is loaded; after that, clearing the nickname is flagged
     * as an error, while a profile loaded without one may leave it blank.
     */
    private var hadNickPreviously: Boolean = false
    /**
     * Null until the presenter delivers a profile; while null, edits change only the views and
     * saving sends nothing.
     */
    private var profileModel: ProfileModel? = null
    private val modifyPresenter: IProfileAccountModifyPresenter by inject()

    override fun getPresenter(): ICvPresenter {
        return modifyPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_profile_account_modify)
        setupHeader()
        setupListeners()
        // Fetching comes last, so the listeners are already attached when loadProfileData fills
        // the fields.
        modifyPresenter.fetchProfileModel()
    }

    private fun setupHeader() {
        // Starts disabled; only edits that pass validateProfileData enable it.
        setSaveButtonEnabledState(false)
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {

            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }
                if (button == HeaderButtonType.RIGHT) {
                    // Keyboards are dismissed before validating, whether or not the save then goes
                    // ahead.
                    bifvFirstName.hideKeyboard()
                    bifvEmail.hideKeyboard()
                    bifvNickname.hideKeyboard()
                    if (validateProfileData()) {
                        saveProfile()
                    }
                }
            }

        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)
    }

    /**
     * A blank first name (whitespace-only counts as blank) shows an error and fails; otherwise its
     * error is cleared. The result is also false while the nickname field shows an error, e.g. a
     * loaded nickname that was cleared, or one the server rejected.
     */
    private fun validateProfileData(): Boolean {
        var isFullDataset = true
        if (bifvFirstName.findViewById<EditText>(R.id.editText).text.isBlank()) {
            bifvFirstName.showError(getString(R.string.error_field_must_be_filled))
            isFullDataset = false
        } else {
            bifvFirstName.hideError()
        }
        return if (!bifvNickname.hasError && !bifvFirstName.hasError) isFullDataset else false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, opens ProfileAccountActivity through
        // navigateWithFinish.
        navigateWithFinish(ProfileAccountActivity::class.java, false, false)
    }

    private fun saveProfile() {
        // Sends the model as changed in place by the listeners; nothing is sent before a profile
        // has loaded.
        profileModel?.let {
            modifyPresenter.saveProfile(it)
        }
    }

    override fun loadProfileData(profile: ProfileModel) {
        profileModel = profile
        profile?.let {
            bifvFirstName.setText(it.givenName)
            bifvEmail.setText(it.email)
            // The nickname is filled only when present, and only then does blanking it count as an
            // error.
            if (!it.nickname.isNullOrEmpty()) {
                bifvNickname.setText(it.nickname)
                hadNickPreviously = true
            }
            // MOTHER selects the left switch button and FATHER the right; a null or other role
            // leaves the switch as it is.
            if (it.role != null && it.role == ProfileRole.MOTHER) {
                sbGender.setSelectedButton(SwitchButtonValue.LEFT)
            }
            if (it.role != null && it.role == ProfileRole.FATHER) {
                sbGender.setSelectedButton(SwitchButtonValue.RIGHT)
            }
        }
        // Disabled again after the fields are filled, so only a later user edit can enable saving.
        setSaveButtonEnabledState(false)
    }

    override fun setSaveButtonEnabledState(isEnabled: Boolean) {
        header.setRightTextEnabledState(isEnabled)
    }

    override fun showNicknameInputError(exp: MobileAppException) {
        // The presenter routes only these two fault codes here; BAD_REQUEST reuses the
        // must-be-filled text, and any other code shows nothing.
        if (exp.fault == "BAD_REQUEST") {
            bifvNickname.showError(getString(R.string.error_field_must_be_filled))
        } else if (exp.fault == "NICKNAME_TAKEN") {
            bifvNickname.showError(getString(R.string.profile_error_nickname_taken))
        }
    }

    override fun logProfileGenderData() {
        // Firebase Analytics
        if (sbGender.selected != SwitchButtonValue.NONE) {
            // Logged only when a side is selected; the value sent is the selected enum's ordinal
            // minus one, as a string.
            modifyPresenter.firebaseAnalytics.logEvent("parent_role") {
                param("category", "Profile")
                param("value", (sbGender.selected.ordinal - 1).toString())
            }
        }
    }

    private fun setupListeners() {
        // Registers the done action with an empty handler, so pressing done adds no behavior of
        // its own here.
        bifvFirstName.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
            }
        }, EditorInfo.IME_ACTION_DONE)

        bifvFirstName.setOnTextChangedListener(object : BaseInputFieldView.TextChangedListener {
            override fun onTextChanged(text: String) {
                profileModel?.let {
                    // Each change writes straight into the shared model, so a later save sends the
                    // latest text.
                    it.givenName = text
                }
                setSaveButtonEnabledState(validateProfileData())
            }
        })

        bifvEmail.setOnTextChangedListener(object : BaseInputFieldView.TextChangedListener {
            override fun onTextChanged(text: String) {
                profileModel?.let {
                    it.email = text
                }
            }
        })
        // The email is shown but its input is disabled, so the listener above has no user edits to
        // copy.
        bifvEmail.findViewById<EditText>(R.id.editText).isEnabled = false

        bifvNickname.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
            }
        }, EditorInfo.IME_ACTION_DONE)

        bifvNickname.setOnTextChangedListener(object : BaseInputFieldView.TextChangedListener {
            override fun onTextChanged(text: String) {
                profileModel?.let {
                    it.nickname = text
                }
                // Example: a loaded nickname cleared to spaces shows the must-be-filled error and
                // disables save; typing again clears the error, including one reported by the
                // server.
                if (text.isBlank() && hadNickPreviously) {
                    bifvNickname.showError(getString(R.string.error_field_must_be_filled))
                } else if (bifvNickname.hasError) {
                    bifvNickname.hideError()
                }
                setSaveButtonEnabledState(validateProfileData())
            }
        })

        sbGender.setOnLeftClickListener {
            // Only an actual change of role re-validates; tapping the side already selected leaves
            // the button state alone.
            if (profileModel?.role != ProfileRole.MOTHER) {
                profileModel?.role = ProfileRole.MOTHER
                setSaveButtonEnabledState(validateProfileData())
            }
        }

        sbGender.setOnRightClickListener {
            if (profileModel?.role != ProfileRole.FATHER) {
                profileModel?.role = ProfileRole.FATHER
                setSaveButtonEnabledState(validateProfileData())
            }
        }

        // Releasing a touch on the scroll area dismisses all three keyboards; the event is then
        // passed to the activity's own onTouchEvent and that result is returned.
        svProfileData.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                bifvFirstName.hideKeyboard()
                bifvEmail.hideKeyboard()
                bifvNickname.hideKeyboard()
            }
            return@setOnTouchListener super.onTouchEvent(event)
        }
    }
}
