/*
 * A base ConstraintLayout for form inputs that turns an integer index into an EnumInputTypes value
 * and sets up a supplied EditText to match. Text-like kinds get a keyboard type and filters, and
 * passwords get a show/hide toggle. Date, time and date-time kinds get a click area that opens a
 * picker dialog. Each picker parses the current text into a Calendar through the IDateHelper
 * formatters and writes the chosen value back as formatted text. Pickers are built through the
 * activity getter, which casts the context to BaseActivity when no activity was set, so picker
 * clicks need a BaseActivity context.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.EnumInputTypes
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.util.IDateHelper

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

import java.util.Calendar
import java.util.regex.Pattern

abstract class BaseInputField : ConstraintLayout, IDateHelper {
  /**
   * Stays null until configureInputType receives an in-range index.
   */
  protected var inputType: EnumInputTypes? = null
  var datePickerMinDate: Calendar? = null
  var datePickerMaxDate: Calendar? = null
  /**
   * The JvmName is required because the Kotlin property setter already compiles to
   * setDatePickerMinDate, and without it the two JVM signatures would clash.
   */
  @JvmName("setDatePickerMinDateFn") fun setDatePickerMinDate(value: Calendar?) { datePickerMinDate = value }
  @JvmName("setDatePickerMaxDateFn") fun setDatePickerMaxDate(value: Calendar?) { datePickerMaxDate = value }

  // Falls back to the hosting activity when none was set explicitly
  protected var activity: BaseActivity? = null
    get() = field ?: (context as BaseActivity)

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

  @SuppressLint("ClickableViewAccessibility")
  private fun configureDatePicker(
    et: EditText,
    clickArea: View,
    enabled: Boolean,
    isDateTime: Boolean = false
  ) {
    // The value is written by the picker rather than typed, and the click area is made visible so
    // it receives the taps.
    et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    clickArea.visibility = View.VISIBLE

    clickArea.setOnClickListener {
      // The enabled flag is captured when the field is configured, so enabling the field later
      // does not change this listener.
      if (!enabled) {
        return@setOnClickListener
      }
      requestFocus()
      val date = Calendar.getInstance()
      if (!et.text.isNullOrBlank()) {
        // A non-blank value is parsed back so the dialog opens on the current entry; otherwise it
        // opens at the current moment.
        date.time = if (isDateTime) et.text.toString().formatYearMonthDateHourMinute(
          context
        ) else et.text.toString().formatYearMonthDate()
      }
      // The bounds are read at click time, so values set after configureInputType still apply.
      val minDate = datePickerMinDate
      val maxDate = datePickerMaxDate
      activity!!.buildDefaultDatePickerDialog(
        date, maxDate, minDate, isDateTime,
        listener = object : CvActivity.OnDateSelectedListener {
          override fun onDateSelected(date: Calendar) {

            // A date-only pick is cut to midnight by clearing both HOUR_OF_DAY and HOUR along with
            // the smaller fields.
            if (!isDateTime) {
              date.set(Calendar.HOUR_OF_DAY, 0)
              date.set(Calendar.HOUR, 0)
              date.set(Calendar.MINUTE, 0)
              date.set(Calendar.SECOND, 0)
              date.set(Calendar.MILLISECOND, 0)
              et.setText(date.time.formatYearMonthDate())
            } else {
              et.setText(date.time.formatYearMonthDateHourMinute(context))
            }
            // This matches the requestFocus made when the click area was tapped.
            clearFocus()
          }
        }).show()
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun configureTimePicker(et: EditText, clickArea: View, enabled: Boolean) {
    et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    clickArea.visibility = View.VISIBLE

    clickArea.setOnClickListener {
      if (!enabled) {
        return@setOnClickListener
      }
      // With an empty field the time dialog starts at 00:00 today; otherwise it starts at the
      // parsed time.
      val date = Calendar.getInstance()
      date.set(Calendar.HOUR_OF_DAY, 0)
      date.set(Calendar.HOUR, 0)
      date.set(Calendar.MINUTE, 0)
      date.set(Calendar.SECOND, 0)
      date.set(Calendar.MILLISECOND, 0)
      if (!et.text.isNullOrBlank()) {
        date.time = et.text.toString().formatHourMinute(context)
      }

      activity!!.buildDefaultTimePickerDialog(date, listener = object : CvActivity.OnDateSelectedListener {
        override fun onDateSelected(date: Calendar) {
          et.setText(date.time.formatHourMinute(context))
        }
      }).show()
    }
  }

  fun configureInputType(
    inputTypeIndex: Int,
    editText: EditText,
    ivPasswordShower: ImageView?,
    inputFieldClickArea: View,
    isInputFieldEnabled: Boolean,
    gravity: Int = Gravity.CENTER
  ) {
    // An out-of-range index, for example -1 or values().size, returns early and leaves inputType
    // and the EditText unchanged.
    if (inputTypeIndex < 0 || inputTypeIndex >= EnumInputTypes.values().size) {
      return
    }
    inputType = EnumInputTypes.values()[inputTypeIndex]

    when (EnumInputTypes.values()[inputTypeIndex]) {
      EnumInputTypes.PASSWORD -> {
        editText.gravity = gravity
        // Only centered password fields get start and end padding equal to the icon width, which
        // keeps the text centered clear of the toggle. The width is read in a global layout
        // callback that removes itself after the first pass.
        if (gravity == Gravity.CENTER && ivPasswordShower != null) {
          ivPasswordShower.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
              editText.setPaddingRelative(
                ivPasswordShower.width,
                editText.paddingTop, ivPasswordShower.width,
                editText.paddingBottom
              )
              ivPasswordShower.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
          })
        }
        ivPasswordShower?.visibility = View.VISIBLE
        editText.isLongClickable = false
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        ivPasswordShower?.setOnClickListener {
          // The check compares the exact flag combination. Plain TYPE_CLASS_TEXT shows the
          // password, and the selection is moved to the end after each switch so the cursor stays
          // after the text.
          if (editText.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            editText.inputType = InputType.TYPE_CLASS_TEXT
            editText.setSelection(editText.text.length)
            ivPasswordShower.setImageResource(R.drawable.ic_eye_hide)
          } else {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            editText.setSelection(editText.text.length)
            ivPasswordShower.setImageResource(R.drawable.ic_eye)
          }
        }
        // Assigning filters replaces any filters already on the EditText rather than adding to
        // them.
        editText.filters = EmojiFilter.filter
      }

      EnumInputTypes.TEXT -> {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        editText.filters = EmojiFilter.filter
      }

      EnumInputTypes.EMAIL -> editText.inputType =
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

      EnumInputTypes.NUMBER -> editText.inputType = InputType.TYPE_CLASS_NUMBER

      EnumInputTypes.DATE -> configureDatePicker(editText, inputFieldClickArea, isInputFieldEnabled)

      EnumInputTypes.TIME -> configureTimePicker(editText, inputFieldClickArea, isInputFieldEnabled)

      EnumInputTypes.DATETIME -> configureDatePicker(editText, inputFieldClickArea, isInputFieldEnabled, true)

      EnumInputTypes.DECIMAL -> editText.inputType =
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

      EnumInputTypes.PHONE -> editText.inputType = InputType.TYPE_CLASS_PHONE

      else -> {}
    }
  }

  // Rejects input containing surrogates, combining marks or other symbols (emoji)
  object EmojiFilter {
    /**
     * The getter builds a new filter array on each access.
     */
    val filter: Array<InputFilter>
      get() = arrayOf(
        InputFilter { source, start, end, dest, dstart, dend ->
          for (i in start until end) {
            // One matching char rejects the whole inserted chunk. Pasting "hi😀" inserts nothing,
            // because the emoji arrives as a surrogate pair.
            when (Character.getType(source[i])) {
              Character.SURROGATE.toInt(), Character.NON_SPACING_MARK.toInt(), Character.OTHER_SYMBOL.toInt() -> {
                return@InputFilter ""
              }
            }
          }
          null
        })
  }

  class DecimalDigitsInputFilter : InputFilter {
    override fun filter(
      source: CharSequence,
      start: Int,
      end: Int,
      dest: Spanned,
      dstart: Int,
      dend: Int
    ): CharSequence {
      // The pattern is checked against the text the field would hold after the edit. It accepts
      // digits with at most one fractional digit, an empty string, or a lone dot: "12.5" passes,
      // while "12.55" and "1.2.3" are rejected.
      val pattern = Pattern.compile("[0-9]*+((\\.[0-9]?)?)||(\\.)?")
      val output = dest.subSequence(0, dstart).toString() + source + dest.subSequence(
        dend,
        dest.length
      ).toString()
      val matcher = pattern.matcher(output)
      // Returning "" drops the edit, and returning source keeps it unchanged.
      return if (!matcher.matches()) "" else source
    }
  }

  fun getValidatedPhoneNumber(number: String): String {
    // A new PhoneNumberUtil is created on every call.
    val phoneUtil = PhoneNumberUtil.createInstance(context)
    val numberProto: Phonenumber.PhoneNumber
    try {
      // HU is the default region, so numbers written without "+" are read as Hungarian. A valid
      // number is returned exactly as typed, and a parse failure or an invalid number yields "".
      numberProto = phoneUtil.parse(number, "HU")
      if (!phoneUtil.isValidNumber(numberProto)) return ""
    } catch (e: NumberParseException) {
      return ""
    }
    return number
  }

  fun hideKeyboard(et: EditText) {
    // The keyboard is hidden before the layout gives up focus.
    ViewHelper.hideKeyboardOn(et)
    clearFocus()
  }

  fun showKeyboard(et: EditText) {
    ViewHelper.showKeyboardOn(et)
    // The keyboard is shown before the layout requests focus, the reverse of hideKeyboard.
    requestFocus()
  }
}
