/*
 * Runs a consultation request form with an optional phone field, a consultant chooser filled from
 * the presenter's list, a subject chooser built from a fixed array, and a free-text message box.
 * The send button is enabled only while validateInput passes. initContent builds the screen and
 * asks the presenter for consultants. The presenter then calls back through
 * handleConsultantsResult, resetFormData, showConsultingSentMessage and
 * logFormDataSentToConsultant. Every listener re-runs validateInput, which shows errors only for
 * fields recorded as touched, so untouched required fields keep sending disabled without showing
 * errors.
 */
package hu.belnenia.miluklub.presentation.consulting

import android.annotation.SuppressLint
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IBaseInputFieldView
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.SpecialistModel
import hu.belnenia.miluklub.stub.UserQuestionModel
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.Globals

import kotlinx.android.synthetic.main.activity_consulting_form.*

import org.koin.android.ext.android.inject

class ConsultingFormActivity : BaseActivity(), IConsultingFormActivity {
    private val presenter by inject<IConsultingFormPresenter>()
    /**
     * Set by any editor action or focus change on the message box. Until then a blank message
     * still blocks sending, but its error stays hidden.
     */
    private var hasMessageFieldBeenVisited = false
    /**
     * Rewritten on each consultant text change by exact name match. It is null while the text
     * matches no loaded consultant.
     */
    private var selectedConsultantId: Long? = null
    /**
     * Replaced as a whole in handleConsultantsResult. It is empty until the presenter answers, so
     * name lookups return null before then.
     */
    private var consultants = arrayListOf<SpecialistModel>()
    /**
     * Fields the user has touched, checked with contains in validateInput to decide whether errors
     * show. Each focus gain or text change appends again, so entries can repeat without changing
     * any check.
     */
    private var visitedFields = arrayListOf<BaseInputFieldView>()

    override fun getPresenter(): ICvPresenter =
        presenter

    /**
     * setContentView must run first because every later step reaches views through the synthetic
     * layout properties.
     */
    override fun initContent() {
        setContentView(R.layout.activity_consulting_form)
        // The as cast throws ClassCastException if the injected presenter is not a BasePresenter.
        bottomNavigation.initWithContext(this, presenter as BasePresenter)
        setupTabLayout()
        setupHeader()
        presenter.getConsultants()
        setupSubjectList()
        setupListeners()
        setupNoteInputField()
        setupSendButtonListener()
        setupSubtitle()
    }

    /**
     * Only the right header button is registered, and pressing it opens the profile screen.
     */
    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(
            object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    if (button == HeaderButtonType.RIGHT) {
                        navigate(ProfileActivity::class.java)
                    }
                }
            },
            HeaderButtonType.RIGHT
        )
    }

    private fun setupSubtitle() {
        tvSubtitle.setLinkTextColor(ContextCompat.getColor(this, R.color.link))
    }

    private fun setupTabLayout() {
        // Index 1 is this form's tab. Index 0 leads back to the list, as handled in the listener
        // below.
        val defaultSelectedTabIndex = 1
        val tab = tabLayout.getTabAt(defaultSelectedTabIndex)
        tabLayout.selectTab(tab)
        // A custom TextView replaces the tab's label so the selected style can be applied. Its
        // layoutParams are read only after it becomes the tab's custom view, which gives it a
        // parent; a bare TextView has no layout params before that.
        val lblMain = TextView(this)
        tab?.customView = lblMain
        lblMain.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lblMain.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lblMain.text = tab?.text
        // The one-argument setTextAppearance exists from API 23 (M). Older devices go through
        // TextViewCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            lblMain.setTextAppearance(R.style.SelectedTabTextStyle)
        } else {
            @Suppress("DEPRECATION")
            TextViewCompat.setTextAppearance(lblMain, R.style.SelectedTabTextStyle)
        }

        // Selecting tab 0 hands over to the list activity through navigateWithFinish. Unselect and
        // reselect do nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab!!.position == 0) {
                    navigateWithFinish(ConsultingListActivity::class.java, false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun setupListeners() {
        bifvPhoneNumber.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
            }
        }, EditorInfo.IME_ACTION_DONE)

        // Gaining focus marks the phone field as visited. Losing focus validates, so a bad number
        // is flagged when the user leaves the field.
        bifvPhoneNumber.setIBaseInputFieldView(object : IBaseInputFieldView {
            override fun onFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    visitedFields.add(bifvPhoneNumber)
                } else {
                    pbSend.setEnabledState(validateInput())
                }
            }
        })

        // The Done key hides the keyboard and clears focus, which triggers the focus-lost branch
        // above and therefore validation. Returning true consumes the action; other actions fall
        // through.
        bifvPhoneNumber.findViewById<EditText>(R.id.editText).setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard()
                bifvPhoneNumber.clearFocus()
                true
            } else
                false
        }

        // A chosen consultant name is matched to a model by exact string equality. Text that
        // differs from the stored name by even one character leaves selectedConsultantId null.
        bifvConsultant.findViewById<EditText>(R.id.editText).addTextChangedListener(object :
            TextChangedListener<EditText>(bifvConsultant.findViewById<EditText>(R.id.editText)) {
            override fun onTextChanged(target: EditText, s: Editable?) {
                hideSoftKeyboard()
                selectedConsultantId = consultants.find { consultantModel ->
                    consultantModel.name == s.toString()
                }?.id
                visitedFields.add(bifvConsultant)
                pbSend.setEnabledState(validateInput())
            }
        })

        // Any subject change counts as a visit, so a later empty subject shows its error.
        bifvSubject.findViewById<EditText>(R.id.editText).addTextChangedListener(object :
            TextChangedListener<EditText>(bifvSubject.findViewById<EditText>(R.id.editText)) {
            override fun onTextChanged(target: EditText, s: Editable?) {
                visitedFields.add(bifvSubject)
                hideSoftKeyboard()
                pbSend.setEnabledState(validateInput())
            }
        })

        // On finger release anywhere on the background, the keyboard closes, the phone field loses
        // focus and the message cursor hides. Returning true consumes every touch that reaches
        // this listener.
        cflParent.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                hideSoftKeyboard()
                bifvPhoneNumber.clearFocus()
                cvacMessage.isCursorVisible = false
            }
            true
        }

        // A tap on the subtitle also dismisses editing, like a background tap.
        tvSubtitle.setOnClickListener {
            cvacMessage.isCursorVisible = false
            bifvPhoneNumber.clearFocus()
            hideSoftKeyboard()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupNoteInputField() {
        // While focused, the message field keeps the touch events so its own content can scroll
        cvacMessage.setOnTouchListener { v, event ->
            if (cvacMessage.hasFocus()) {
                cvacMessage.isCursorVisible = true
                v.parent.requestDisallowInterceptTouchEvent(true)
                // Masking with ACTION_MASK strips the pointer-index bits, so the value can be
                // compared with a plain action constant. ACTION_SCROLL gives interception back to
                // the parent and consumes the event.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            } else {
                cvacMessage.isCursorVisible = false
            }
            // Returning false lets the EditText handle the touch normally, including focus and
            // cursor placement.
            false
        }
        // A raw input type without the multi-line flag makes the keyboard show a Done key instead
        // of Enter, while the view itself still wraps long text.
        cvacMessage.imeOptions = EditorInfo.IME_ACTION_DONE
        cvacMessage.setRawInputType(InputType.TYPE_CLASS_TEXT)

        // Any editor action marks the message visited and validates. Returning false leaves the
        // default Done handling to the framework.
        cvacMessage.setOnEditorActionListener { v, actionId, event ->
            hasMessageFieldBeenVisited = true
            cvacMessage.isCursorVisible = false
            pbSend.setEnabledState(validateInput())
            false
        }
        configureAutomaticHeightAdjustmentForMessage()
    }

    private fun configureAutomaticHeightAdjustmentForMessage() {
        // Each edit re-validates. Height is recalculated only for non-blank text, so clearing the
        // box keeps whatever height it last had.
        cvacMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                pbSend.setEnabledState(validateInput())
                if (!s.isBlank()) {
                    adjustMessageInputFieldHeight()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // Focus gained or lost both mark the message visited. Only losing focus validates, which
        // then reveals a blank-message error.
        cvacMessage.setOnFocusChangeListener { _, hasFocus ->
            hasMessageFieldBeenVisited = true
            if (!hasFocus) {
                pbSend.setEnabledState(validateInput())
            } else {
                cvacMessage.isCursorVisible = true
            }
        }
    }

    /**
     * More than one line lets the box wrap its content; one line restores the fixed dimension
     * height. The params are reassigned because changing the height field alone does not request a
     * new layout.
     */
    private fun adjustMessageInputFieldHeight() {
        val forumInputLayoutParams = cvacMessage.layoutParams
        if (cvacMessage.lineCount > 1) {
            forumInputLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            forumInputLayoutParams.height =
                resources.getDimension(R.dimen.forum_comment_input_height).toInt()
        }
        cvacMessage.layoutParams = forumInputLayoutParams
    }

    /**
     * A logged-in user's question goes straight to the presenter. Otherwise the registration popup
     * starts, tagged with "consulting".
     */
    private fun setupSendButtonListener() {
        pbSend.setOnClickListener {
            if (presenter.isLoggedIn()) {
                presenter.sendMessageToConsultant(assembleQuestionModelFromInput(), true)
            } else {
                presenter.startPopupRegistrationFlow(false, "consulting")
            }
        }
    }

    /**
     * Returns true only when subject, consultant and message are non-blank and the phone is either
     * blank or passes validation. The phone is optional, and its format is checked only after it
     * has been visited.
     */
    private fun validateInput(): Boolean {
        var isValid = true
        if (bifvPhoneNumber.text.isNullOrBlank()) {
            bifvPhoneNumber.hideError()
        } else {
            if (visitedFields.contains(bifvPhoneNumber)) {
                // An empty string from getValidatedPhoneNumber is treated as an invalid number.
                if (bifvPhoneNumber.getValidatedPhoneNumber(bifvPhoneNumber.text.toString()) == "") {
                    isValid = false
                    bifvPhoneNumber.showError(getString(R.string.error_phone_number))
                } else {
                    bifvPhoneNumber.hideError()
                }
            }
        }

        // A blank required field always clears isValid, keeping sending disabled, but its error
        // appears only once the field is in visitedFields.
        if (bifvSubject.text.isNullOrBlank()) {
            isValid = false
            if (visitedFields.contains(bifvSubject)) {
                bifvSubject.showError(getString(R.string.error_field_must_be_filled))
            }
        } else {
            bifvSubject.hideError()
        }

        if (bifvConsultant.text.isNullOrBlank()) {
            isValid = false
            if (visitedFields.contains(bifvConsultant)) {
                bifvConsultant.showError(getString(R.string.error_field_must_be_filled))
            }
        } else {
            bifvConsultant.hideError()
        }

        if (cvacMessage.text.toString().isBlank()) {
            isValid = false
            if (hasMessageFieldBeenVisited) {
                showErrorForMessageInput()
            }
        } else {
            hideErrorForMessageInput()
        }

        return isValid
    }

    /**
     * The message box has no built-in error state. The separate error label, title colour and
     * frame drawable are switched together here and reversed in hideErrorForMessageInput.
     */
    private fun showErrorForMessageInput() {
        tvMessageErrorText.visibility = View.VISIBLE
        tvMessageErrorText.text = getString(R.string.error_field_must_be_filled)
        tvMessageTitle.setTextColor(ContextCompat.getColor(this, R.color.wrong))
        cvacMessage.background = ContextCompat.getDrawable(this, R.drawable.input_field_error_frame)
    }

    private fun hideErrorForMessageInput() {
        tvMessageErrorText.visibility = View.GONE
        tvMessageTitle.setTextColor(ContextCompat.getColor(this, R.color.base_title))
        cvacMessage.background = ContextCompat.getDrawable(this, R.drawable.input_field_frame)
    }

    /**
     * Built at send time from the current view contents. The specialist id is resolved again from
     * the consultant text rather than taken from selectedConsultantId.
     */
    private fun assembleQuestionModelFromInput(): UserQuestionModel =
        UserQuestionModel().apply {
            email = presenter.getProfileEmail()
            name = presenter.getProfileName()
            phoneNumber = bifvPhoneNumber.text
            question = cvacMessage.text.toString()
            specialistId = getSpecialistIdFromChooser()
            subject = getSubjectFromChooser()
        }

    /**
     * Returns null when no loaded consultant's name equals the field text exactly.
     */
    private fun getSpecialistIdFromChooser(): Long? =
        consultants.find { specialistModel ->
            specialistModel.name == bifvConsultant.text
        }?.id

    private fun getSubjectFromChooser(): String =
        bifvSubject.getText()

    private fun setupSubjectList() {
        bifvSubject.configureChooser(Globals.CONSULTING_SUBJECT_ARRAY, getString(R.string.title_subject))
    }

    override fun showProfileIcon() {
        header.showIcon(HeaderButtonType.RIGHT)
    }

    override fun hideProfileIcon() {
        header.hideIcon(HeaderButtonType.RIGHT)
    }

    /**
     * The list is kept for later id lookups, and its names go to the chooser in the same order.
     */
    override fun handleConsultantsResult(consultants: ArrayList<SpecialistModel>) {
        this.consultants = consultants
        val consultantNames =
            consultants
                .map {
                    it.name!!
                }.toCollection(ArrayList())
        bifvConsultant.configureChooser(consultantNames, getString(R.string.title_consultant))
    }

    /**
     * Texts are cleared first, and then errors are hidden and sending is disabled, overriding
     * whatever the change listeners set while the fields emptied. visitedFields and
     * hasMessageFieldBeenVisited are not reset, so later edits show errors straight away.
     */
    override fun resetFormData() {
        bifvPhoneNumber.text = ""
        bifvConsultant.text = ""
        bifvSubject.text = ""
        cvacMessage.setText("")
        resetInputFieldsErrorState()
        pbSend.setEnabledState(false)
    }

    override fun showConsultingSentMessage() {
        showMessage(getString(R.string.consulting_message_sent), duration = Globals.CONSULTING_MESSAGE_SENT_TOAST_DURATION_IN_MILLIS)
    }

    /**
     * Logs three analytics events. The profile id passes through CryptoHelper.convertToMD5 before
     * logging, and the consultant and subject labels are read directly from the fields' inner
     * EditTexts.
     */
    override fun logFormDataSentToConsultant() {
        presenter.firebaseAnalytics.logEvent("consulting_email") {
            param("category", "Consulting")
            param("id", CryptoHelper.convertToMD5(presenter.getProfileModel()!!.id.toString()))
        }

        presenter.firebaseAnalytics.logEvent("consulting_specialist") {
            param("category", "Consulting")
            param("label", bifvConsultant.findViewById<EditText>(R.id.editText).text.toString())
        }

        presenter.firebaseAnalytics.logEvent("consulting_subject") {
            param("category", "Consulting")
            param("label", bifvSubject.findViewById<EditText>(R.id.editText).text.toString())
        }
    }

    /**
     * Hides all four error displays without touching field contents.
     */
    private fun resetInputFieldsErrorState() {
        bifvPhoneNumber.hideError()
        bifvConsultant.hideError()
        bifvSubject.hideError()
        hideErrorForMessageInput()
    }
}
