/*
 * Lets the user pick a date, turns it into an expected birth date and a current "weeks and days"
 * age, and saves that birth date. Each edit of the date field goes to the text listener, which
 * moves dates earlier than the picker's minimum up to that minimum and then fills in the result
 * views. The record button either hands the date back to the activity that opened this one,
 * updates the existing fetus through the presenter, or opens AddChildActivityPopup. Both the
 * presenter's save path and the popup's close button end in setChildResult, which sets the
 * activity result and finishes.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText

import com.google.firebase.analytics.ktx.ParametersBuilder

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ChildStatus
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.TextChangedListener
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_tracking_birth_calculator.*

import org.koin.android.ext.android.inject

open class TrackingBirthCalculatorActivity : BaseActivity(), ITrackingBirthCalculatorActivity, IPopupBehavior {

    /**
     * The property would otherwise get a JVM getter named getPresenter, which would clash with the
     * override below, so the getter is renamed.
     */
    @get:JvmName("birthCalculatorPresenter")
    private val presenter: ITrackingBirthCalculatorPresenter by inject()
    override fun getPresenter() = presenter
    /**
     * Set only from the intent extra. handleSaveSequence compares it with "ABOUT_YOU" to choose
     * the return-to-caller path.
     */
    private var aboutYou = ""

    /**
     * handleIntentExtras must run before any click can reach handleSaveSequence.
     * setupPopupBehavior runs last, so a subclass works on a layout and header that are already
     * set up.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_birth_calculator)

        setupHeader()
        setupDatepickerChangeListener()
        handleIntentExtras()
        setupDatePicker()

        setOnClickRecordButton()
        setupPopupBehavior()
    }

    private fun handleIntentExtras() {
        if (intent.extras != null) {
            // The !! means that whenever the intent has extras, this key must be present.
            aboutYou = intent.getStringExtra("EXTRA_PARAM_MORE_ABOUT_YOU_NAV")!!
        }
    }

    private fun setOnClickRecordButton() {
        pbRecord.setOnClickListener {
            if (presenter.isLoggedIn()) {
                handleSaveSequence()
            } else {
                // A user who is not logged in may save only while popup registration is running or
                // when coming from MoreAboutYouActivity. Otherwise the registration flow starts,
                // tagged "fetus_birthdate".
                if (presenter.isPopupRegistrationStarted() || lifecycleObserver.getLastOpenedActivity() is MoreAboutYouActivity) {
                    handleSaveSequence()
                } else {
                    presenter.startPopupRegistrationFlow(false, "fetus_birthdate")
                }
            }
        }
    }

    private fun handleSaveSequence() {
        // The incoming intent is reused as the result data. Its date is converted from the
        // displayed month-name text into the plain string format.
        if (aboutYou == "ABOUT_YOU") {
            setResult(
                RESULT_OK,
                intent
                    .putExtra("EXTRA_PARAM_FETUS_BIRTH_DATE", IDateHelper.formatStringWithMonthNameToString(tvExpectedBirthDate.text.toString()))
            )
            finish()
        } else {
            if (presenter.hasFetus()) {
                // The id is read before the birth date is changed on the presenter's fetus object.
                // setFetusBirthDate then looks the child up by that id, and the result comes back
                // through setChildResult.
                val id = presenter.getFetus()?.id
                presenter.getFetus()?.birthDate = IDateHelper.convertStringToDate(IDateHelper.formatStringWithMonthNameToString(tvExpectedBirthDate.text.toString()))
                if (id != null) {
                    presenter.setFetusBirthDate(id)
                }
            } else {
                // With no fetus yet, the add-child popup is opened for a FETUS with this date
                // already filled in, and its birth calculator section is hidden.
                val intent = Intent(this, AddChildActivityPopup::class.java)
                intent.putExtra("EXTRA_PARAM_CHILD_TYPE", ChildStatus.FETUS)
                intent.putExtra(
                    "EXTRA_PARAM_FETUS_BIRTH_DATE",
                    IDateHelper.formatStringWithMonthNameToString(tvExpectedBirthDate.text.toString())
                )
                intent.putExtra("EXTRA_PARAM_SHOULD_HIDE_BIRTH_CALCULATOR_SECTION", true)
                startActivityForResult(intent, Globals.ADD_FETUS_POPUP_REQUEST_CODE)
            }
        }
    }

    private fun setupDatePicker() {
        val calendarMax = Calendar.getInstance()
        calendarMax.time = Date()
        val calendarMin = Calendar.getInstance()
        calendarMin.time = calendarMax.time
        // earliest selectable date is 279 days before today
        calendarMin.add(Calendar.DATE, -279)
        bifvDate.datePickerMinDate = calendarMin
    }

    private fun setupDatepickerChangeListener() {
        bifvDate.findViewById<EditText>(R.id.editText).addTextChangedListener(
            object : TextChangedListener<EditText>(bifvDate.findViewById<View>(R.id.editText) as EditText) {
                // Runs on every text change. So each keystroke or date pick logs an analytics
                // event, shows the result views and recomputes both values.
                override fun onTextChanged(target: EditText, s: Editable) {
                    logAnalyticsCalculatorUsed()
                    with(tvExpectedBirthDate) {
                        visibility = View.VISIBLE
                    }
                    tvExpectedBirthDateLabel.visibility = View.VISIBLE
                    tvFetusAge.visibility = View.VISIBLE
                    if (!bifvDate.findViewById<EditText>(R.id.editText).text.isBlank()) {
                        pbRecord.setEnabledState(true)
                    }

                    var selectedDate = IDateHelper.convertStringToDate(bifvDate.findViewById<EditText>(R.id.editText).text.toString())
                    // clamp to the minimum date without re-triggering this listener
                    if (selectedDate < bifvDate.datePickerMinDate!!.time) {
                        selectedDate = bifvDate.datePickerMinDate!!.time
                        // The listener is removed first so that setText does not call this method
                        // again. It is added back so that later edits are still handled.
                        bifvDate.findViewById<EditText>(R.id.editText).removeTextChangedListener(this)
                        bifvDate.setText(IDateHelper.formatDateToString(selectedDate))
                        bifvDate.findViewById<EditText>(R.id.editText).addTextChangedListener(this)
                    }

                    // expected birth date is 280 days after the selected date
                    val calendar = Calendar.getInstance()
                    calendar.time = selectedDate
                    // Adds Globals.CHILD_BIRTH_WEEK_THRESHOLD_IN_DAYS to the selected date.
                    calendar.add(Calendar.DATE, Globals.CHILD_BIRTH_WEEK_THRESHOLD_IN_DAYS)

                    val dueDate = calendar.time
                    tvExpectedBirthDate.text = IDateHelper.formatDateToStringWithMonthName(dueDate)

                    val date = Date()
                    val userAge = date.time - selectedDate.time

                    // toDays truncates toward zero. For example, 17 days ago gives 17, so weeks is
                    // 2 and days is 3, shown as "2 hetes 3 napos".
                    val userAgeInDays = TimeUnit.MILLISECONDS.toDays(userAge)
                    val weeks = (userAgeInDays / 7).toInt()
                    val days = userAgeInDays - (weeks * 7)

                    // Both checks are needed. A date 3 days ahead gives userAgeInDays -3, but
                    // integer division gives weeks 0, so only the day check sends it to "0 hetes 0
                    // napos".
                    if (weeks > -1 && userAgeInDays > -1) {
                        tvFetusAge.text = "$weeks hetes $days napos"
                    } else {
                        tvFetusAge.text = "0 hetes 0 napos"
                    }
                }
            }
        )
    }

    /**
     * Sends a "birth_calculator" event with the category "Fetus" and an MD5 hash of the profile
     * id's string form instead of the raw id.
     */
    internal fun logAnalyticsCalculatorUsed() {
        val analytics = presenter.firebaseAnalytics

        val bundle = ParametersBuilder()
        bundle.param("category", "Fetus")
        bundle.param("id", CryptoHelper.convertToMD5(presenter.getProfileModel()?.id.toString()))

        analytics.logEvent("birth_calculator", bundle.bundle)
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                // Both buttons are registered, but only LEFT does anything; RIGHT is ignored.
                when (button) {
                    HeaderButtonType.LEFT -> onBackPressed()
                    else -> {
                    }
                }
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)
    }

    /**
     * A non-null child finishes with RESULT_OK and its birth date as a string, which is null when
     * the child has no birth date. A null child finishes with RESULT_CANCELED.
     */
    override fun setChildResult(child: ChildModel?) {
        if (child != null) {
            val intent = Intent()
            intent.putExtra("EXTRA_PARAM_FETUS_BIRTH_DATE", child.birthDate?.let { IDateHelper.formatDateToString(it) })
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    /**
     * Empty hook called at the end of initContent, overridden by the popup subclass.
     */
    override fun setupPopupBehavior() {
        // to override
    }
}
