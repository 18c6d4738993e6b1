/*
 * Draws a PIN field itself, with one underline per expected character and each typed character
 * centred above its line. When the view comes from XML, init reads the spacing, line offset and
 * stroke width, and takes the character count from android maxLength (default 4). onDraw
 * recomputes the character width from the current view width on every pass. onTextChanged forwards
 * the whole text to an OnPinEnteredListener after each edit.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat

import hu.belnenia.miluklub.R

class PinEntryEditText : AppCompatEditText{

    private var density = 1f

    private val XML_NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android"

    private var mSpace = 0f // space between the lines

    private var mCharSize = 0f

    private var mNumChars = 0f

    private var mLineSpacing = 0f // height of the text above the lines

    var mMaxLength = 0

    private var onPinEnteredListener: OnPinEnteredListener? = null

    private var lineStrokeWidth = 0f

    private var textLength: Int = 0

    private var textWidths: FloatArray = kotlin.floatArrayOf()

    var mLinesPaint: Paint? = null

    constructor(context: Context?) : super(context!!) {
        mLinesPaint = Paint(paint)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.PinEntryEditText, 0, 0
        )

        density = context.resources.displayMetrics.density

        // Styleable values are read by index. An XML float is taken as dp and scaled by density
        // below, and the defaults are divided by density first so that the scaling restores their
        // pixel size.
        mSpace = typedArray.getFloat(2, resources.getDimension(R.dimen.pin_character_spacing) / density)
        mCharSize = typedArray.getFloat(1, resources.getDimension(R.dimen.pin_text_size))
        mMaxLength = attrs.getAttributeIntValue(XML_NAMESPACE_ANDROID,"maxLength", 4)
        mNumChars = mMaxLength.toFloat()
        mLineSpacing = typedArray.getFloat(4, resources.getDimension(R.dimen.pin_line_spacing) / density)

        mLineSpacing *= density
        mSpace *= density
        mLinesPaint = Paint(paint)

        // Holds one width per character; onDraw grows it when the text is longer than mMaxLength.
        textWidths = FloatArray(mMaxLength)

        lineStrokeWidth = typedArray.getDimension(5, resources.getDimension(R.dimen.one))

        setBackgroundResource(0)
    }

    override fun onDraw(canvas: Canvas) {
        val text = text
        textLength = text!!.length

        val availableWidth = width - paddingRight - paddingLeft
        if (mSpace < 0) {
            // A negative spacing makes the gaps as wide as the characters: with 400 px available
            // and 4 characters, each slot is 400 / 7, about 57 px.
            mCharSize = (availableWidth / (2*mNumChars - 1))
        } else {
            // Otherwise the gaps are fixed: with 400 px, 4 characters and 20 px spacing, mCharSize
            // is (400 - 60) / 4 = 85 px.
            mCharSize = ((availableWidth - (mSpace * (mNumChars - 1))) / mNumChars)
        }

        var startX = paddingLeft
        val bottom = height - paddingBottom

        //Text Width
        if (textWidths.size < textLength) {
            textWidths = FloatArray(textLength)
        }
        // Widths are measured with the line paint, then used to centre each glyph drawn with the
        // text paint.
        mLinesPaint!!.getTextWidths(getText(), 0, textLength, textWidths)

        for (i in 0 until mNumChars.toInt()) {
            updateColorForLines()
            canvas.drawLine(
                startX.toFloat(), bottom.toFloat(), startX + mCharSize,
                bottom.toFloat(), mLinesPaint!!
            )

            // Only the first mNumChars characters are drawn; slots beyond the text show just their
            // underline.
            if (getText()!!.length > i) {
                val middle = startX + mCharSize / 2
                canvas.drawText(
                    getText().toString(),
                    i,
                    i + 1,
                    middle - textWidths[i] / 2,
                    bottom - mLineSpacing,
                    paint
                )
            }

            if (mSpace < 0) {
                // Steps are truncated to whole pixels, so with 85 px slots and 20 px spacing
                // startX advances by 105 each time.
                startX += (mCharSize * 2).toInt()
            } else {
                startX += (mCharSize + mSpace).toInt()
            }
        }
    }

    private fun updateColorForLines() {
        mLinesPaint!!.strokeWidth = lineStrokeWidth
        mLinesPaint!!.color = ResourcesCompat.getColor(resources, R.color.pin_line, context.theme)
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        if (onPinEnteredListener != null) {
            onPinEnteredListener!!.onPinEntered(text)
        }
    }

    fun setOnPinEnteredListener(l: OnPinEnteredListener) {
        onPinEnteredListener = l
    }
}
