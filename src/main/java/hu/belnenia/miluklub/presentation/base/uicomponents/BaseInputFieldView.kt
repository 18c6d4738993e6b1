/*
 * Builds a labelled text input row by inflating component_input_row into itself and wiring up its
 * edit text, click overlay, labels and icon. Each constructor installs focus, editor-action,
 * text-change and click handlers, then applies XML attributes through readXmlAttrs, which ends by
 * passing the raw input type to configureInputType. Callers register listeners through setters,
 * and the private handle methods read those stored listener fields whenever the edit text or
 * overlay fires. Error display and focus share one background: setFrameByFocusState changes the
 * frame only while tvError is hidden, so the red frame from showError survives focus changes until
 * hideError.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_input_row.view.*

class BaseInputFieldView : BaseInputField {
    // Called after a chooser pick has already been written into the field, with the picked index.
    internal var chooserItemSelectedListener: OnChooserItemSelectedListener? = null
    // True from showError until hideError.
    var hasError = false

    interface OnChooserItemSelectedListener {
        fun onChooserItemSelected(itemIndex: Int)
    }

    // Checked on focus gain and on chooser taps. Changing it does not re-run configureInputType,
    // which already received its value when the attributes were read.
    var isInputFieldEnabled = true

    // Gets onFocusChanged after every focus change, whether or not the field is enabled.
    private var iBaseInputFieldView: IBaseInputFieldView? = null

    private var attrs: AttributeSet? = null

    // The field's content: reading gives what editText holds, writing goes through setText.
    var text: String?
        @JvmName("getTextValue") get() = getText()
        // The JVM names are renamed because the default accessors would have the same JVM
        // signatures as getText() and setText(String?) below. The getter never actually yields
        // null.
        @JvmName("setTextValue") set(value) = setText(value)
    // The IME action code that triggers actionListener. While it is null, no editor action is
    // matched.
    private var keyboardAction: Int? = null
    private var actionListener: KeyboardActionListener? = null
    private var textChangedListener: TextChangedListener? = null
    private var inputFieldListener: InputFieldClickListener? = null

    interface KeyboardActionListener {
        fun onKeyboardButtonClicked()
    }

    interface TextChangedListener {
        fun onTextChanged(text: String)
    }

    interface InputFieldClickListener {
        fun onClick()
    }

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.component_input_row, this)

        // No AttributeSet exists on this path and the field is still null, so no XML attributes
        // are applied here.
        attrs?.let { readXmlAttrs(it) }

        editText.setOnFocusChangeListener { view, focussed ->
            run {
                handleFocusChange(view, focussed)
            }
        }

        editText.setOnEditorActionListener { view, i, keyEvent ->
            run {
                handleEditorAction(view, i, keyEvent)
            }
        }

        // Fires on every change, including setText calls and chooser picks, not just typing. The
        // listener always receives the whole current text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                textChangedListener?.onTextChanged(text.toString())
            }
        })

        // configureChooser later replaces this handler, after which InputFieldClickListener is no
        // longer called.
        inputFieldClickArea.setOnClickListener { view ->
            run {
                handleInputFieldClick(view)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(getContext(), R.layout.component_input_row, this)

        this.attrs?.let { readXmlAttrs(it) }

        editText.setOnFocusChangeListener { view, focussed ->
            run {
                handleFocusChange(view, focussed)
            }
        }

        editText.setOnEditorActionListener { view, i, keyEvent ->
            run {
                handleEditorAction(view, i, keyEvent)
            }
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                textChangedListener?.onTextChanged(text.toString())
            }
        })

        inputFieldClickArea.setOnClickListener { view ->
            run {
                handleInputFieldClick(view)
            }
        }

        // As in the two-argument constructor, attributes come last, so the click handler that
        // configureInputType sets for choosers and date pickers is not replaced.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(getContext(), R.layout.component_input_row, this)

        // this.attrs is still null at this point, so the attributes are actually read at the end
        // of the constructor.
        this.attrs?.let { readXmlAttrs(it) }

        editText.setOnFocusChangeListener { view, focussed ->
            run {
                handleFocusChange(view, focussed)
            }
        }

        editText.setOnEditorActionListener { view, i, keyEvent ->
            run {
                handleEditorAction(view, i, keyEvent)
            }
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                textChangedListener?.onTextChanged(text.toString())
            }
        })

        inputFieldClickArea.setOnClickListener { view ->
            run {
                handleInputFieldClick(view)
            }
        }

        this.attrs = attrs
        attrs.let { readXmlAttrs(it) }
    }

    // Goes through the edit text, so TextChangedListener is notified and any length or caps
    // filters apply to the new value.
    fun setText(value: String?) {
        editText.setText(value)
    }

    // Never returns null; an empty field gives "".
    fun getText(): String {
        return editText.text.toString()
    }

    fun getTitle(): String {
        return tvTitle.text.toString()
    }

    // A blank title hides the label with GONE, so it takes no space. The previous text stays in
    // the view but is not shown.
    fun setTitle(value: String) {
        if (!value.isNullOrBlank()) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = value
        } else {
            tvTitle.visibility = View.GONE
        }
    }

    // The frame is refreshed first. On focus, an enabled field moves the caret to the end and
    // shows the cursor. A disabled field leaves the cursor state unchanged when focused and only
    // hides it on focus loss.
    private fun handleFocusChange(view: View, focused: Boolean) {
        setFrameByFocusState()

        if (focused && isInputFieldEnabled) {
            editText.setSelection(editText.text.toString().length)
            editText.isCursorVisible = true
        } else if (!focused) {
            editText.isCursorVisible = false
        }

        iBaseInputFieldView?.onFocusChanged(focused)
    }

    // Always returns true, so every IME action is consumed and the default behaviour, such as
    // moving to the next field, does not run. Only the action registered in
    // setOnKeyboardActionListener closes the keyboard and calls the listener. For example,
    // registering IME_ACTION_DONE means Done triggers it, while Next does nothing.
    private fun handleEditorAction(view: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        if (keyboardAction != null && i == keyboardAction) {
            ViewHelper.hideKeyboardOn(editText)
            actionListener?.onKeyboardButtonClicked()
        }
        return true
    }

    private fun handleInputFieldClick(view: View) {
        inputFieldListener?.onClick()
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        // Attributes are read by raw position, so the numbers below must stay in step with the
        // attribute order of the BaseInputFieldView styleable.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.BaseInputFieldView, 0, 0)

        val title = a.getString(10)
        if (!title.isNullOrBlank()) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        } else {
            tvTitle.visibility = View.GONE
        }

        val hintString = a.getString(2)
        if (!hintString.isNullOrBlank()) {
            editText.hint = hintString
        }

        val initialValue = a.getString(9)
        if (!initialValue.isNullOrBlank()) {
            setText(initialValue)
        }

        // 0, the default, means no limit. A positive value replaces any existing filters with a
        // single LengthFilter.
        val maxLength = a.getInt(4, 0)
        if (maxLength != 0) {
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(maxLength)
            editText.filters = filterArray
        }

        // Appended rather than replacing. With maxLength 5 and allCaps set, the filters become
        // LengthFilter(5) followed by AllCaps, so both apply.
        val allCaps = a.getBoolean(1, false)
        if (allCaps) {
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.AllCaps()
            editText.filters = editText.filters + filterArray.requireNoNulls()
        }

        // Defaults to -1 when absent. It is used only after recycle, in configureInputType.
        val inputType = a.getInt(3, -1)

        val aboveHintText = a.getString(0)
        if (!aboveHintText.isNullOrBlank()) {
            aboveHint.visibility = View.VISIBLE
            aboveHint.text = aboveHintText
        }

        val upperRightLink = a.getString(11)
        if (!upperRightLink.isNullOrBlank()) {
            tvUpperRightLink.visibility = View.VISIBLE
            tvUpperRightLink.text = upperRightLink
        }

        val iconId = a.getResourceId(5, 0)
        if (iconId != 0) {
            ivIcon.setImageResource(iconId)
            ivIcon.visibility = View.VISIBLE
        }

        // Holds a dimension resource id. It is converted to pixels and truncated, so 12.7px
        // becomes 12, and it is set as the end margin while zeroing the other three margins.
        val iconMarginEnd = a.getResourceId(7, 0)
        if (iconMarginEnd != 0) {
            val lp = ivIcon.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(0, 0, context.resources.getDimension(iconMarginEnd).toInt(), 0)
            ivIcon.layoutParams = lp
        }

        val iconRatio = a.getString(6)
        if (!iconRatio.isNullOrBlank()) {
            val lp = ivIcon.layoutParams as ConstraintLayout.LayoutParams
            lp.dimensionRatio = iconRatio
        }

        // The colour resource is resolved against the current theme and applied as a colour filter
        // over the icon.
        val iconTintColor = a.getResourceId(8, 0)
        if (iconTintColor != 0) {
            ivIcon.setColorFilter(ResourcesCompat.getColor(resources, iconTintColor, context.theme))
        }

        // Every value needed later is read above, because the TypedArray must not be touched after
        // recycle.
        a.recycle()

        // Runs last, with start gravity and isInputFieldEnabled as it stands now, which is true
        // during construction.
        configureInputType(
            inputType, editText, ivPasswordShower, inputFieldClickArea, isInputFieldEnabled, Gravity.START
        )
    }

    // Turns the field into a tap-to-pick list: the overlay becomes visible and takes the clicks.
    // The enabled check happens at tap time, so toggling isInputFieldEnabled later takes effect
    // without reconfiguring. The hosting activity must implement ICvScreen or the cast fails when
    // the field is tapped.
    fun configureChooser(chooserItems: ArrayList<String>, chooserTitle: String) {
        editText.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        inputFieldClickArea.visibility = View.VISIBLE
        inputFieldClickArea.setOnClickListener {
            if (!isInputFieldEnabled)
                return@setOnClickListener

            (activity as ICvScreen)
                .buildDialog(
                    message = chooserTitle,
                    single = Pair({
                        // With items ["A", "B"], picking the second gives it = 1. The text becomes
                        // "B", which also fires TextChangedListener, and then
                        // onChooserItemSelected(1) is called.
                        setText(chooserItems[it])
                        chooserItemSelectedListener?.onChooserItemSelected(it)
                    }, chooserItems)
                )
                .show()
        }
    }

    fun setIBaseInputFieldView(listener: IBaseInputFieldView?) {
        iBaseInputFieldView = listener
    }

    fun setOnChooserItemSelectedListener(listener: OnChooserItemSelectedListener) {
        chooserItemSelectedListener = listener
    }

    // Because tvError becomes visible, later focus changes leave the error frame in place.
    fun showError(message: String) {
        hasError = true
        tvTitle.setTextColor(ResourcesCompat.getColor(resources, R.color.wrong, context.theme))

        tvError.visibility = View.VISIBLE
        tvError.text = message
        editText.setBackgroundResource(R.drawable.input_field_error_frame)
    }

    fun hideError() {
        hasError = false
        tvTitle.setTextColor(ResourcesCompat.getColor(resources, R.color.black, context.theme))

        tvError.visibility = View.GONE

        // Must run after tvError is hidden, otherwise setFrameByFocusState would skip the frame
        // and leave the error background.
        setFrameByFocusState()
    }

    fun hideKeyboard() {
        hideKeyboard(editText)
        // The frame is recomputed from the current focus and error state.
        setFrameByFocusState()
    }

    fun showKeyboard() {
        showKeyboard(editText)
        setFrameByFocusState()
    }

    // Also sets imeOptions so the keyboard shows that action. A later call replaces both the
    // listener and the action.
    fun setOnKeyboardActionListener(listener: KeyboardActionListener, editorInfoAction: Int) {
        editText.imeOptions = editorInfoAction
        actionListener = listener
        keyboardAction = editorInfoAction
    }

    fun setOnTextChangedListener(listener: TextChangedListener) {
        textChangedListener = listener
    }

    fun setOnInputFieldClickListener(listener: InputFieldClickListener) {
        inputFieldListener = listener
    }

    // While an error is shown, the background is left alone.
    private fun setFrameByFocusState() {
        if (tvError.visibility != View.VISIBLE) {
            if (editText.hasFocus()) {
                editText.setBackgroundResource(R.drawable.input_field_selected_frame)
            } else {
                editText.setBackgroundResource(R.drawable.input_field_frame)
            }
        }
    }
}
