/*
 * Compound button view that wraps one AppCompatButton and optional start and end icon views,
 * styled through XML attributes or setter calls. Construction inflates the layout, then
 * readXmlAttrs applies text, enabled state, a visual mode and an icon, in that order. The visual
 * mode goes through setTheme, which maps ButtonType ordinals to backgrounds and text colours, and
 * callers can invoke it again at runtime. Text, enabled state and clicks are all routed to the
 * inner button, so the outer layout acts only as a container.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ButtonType
import hu.belnenia.miluklub.enums.IconPosition

class PrimaryButton : ConstraintLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_primary_button, this)
        attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_primary_button, this)
        readXmlAttrs(attrs)
    }

    private var attrs: AttributeSet? = null
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_primary_button, this)
        this.attrs?.let { readXmlAttrs(it) }

        // Keep the XML attributes on the view, then apply them to the inner button and icons.
        this.attrs = attrs

        readXmlAttrs(attrs)
    }


    /**
     * The listener is set on the inner button only, not on this container, so only taps that the
     * inner button receives trigger it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {

        findViewById<AppCompatButton>(R.id.apcButton).setOnClickListener(listener)

    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        val xmlAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.PrimaryButton, 0, 0)
        // Indices refer to positions in R.styleable.PrimaryButton: 0 text, 1 mode, 2 icon, 3 icon
        // position, 4 enabled. A missing text keeps the layout's own label.
        val text = xmlAttrs.getString(0)
        if(text != null )findViewById<AppCompatButton>(R.id.apcButton).text = text


        // An absent attribute leaves the button enabled.
        val isEnable = xmlAttrs.getBoolean(4,true)

        findViewById<AppCompatButton>(R.id.apcButton).isEnabled = isEnable

        // An absent mode reads as 0, so the ButtonType whose ordinal is 0 is still applied and
        // setTheme runs on every XML inflation.
        val themeId = xmlAttrs.getInteger(1,0)
        setTheme(themeId)

        val iconRes = xmlAttrs.getResourceId(2,0)
        // Resource id 0 means no icon attribute; in that case neither icon view is touched and
        // their visibility from the layout stands.
        if(iconRes != 0){
            val drawableIcon = ResourcesCompat.getDrawable(resources,iconRes,context.getTheme())
            // The position is matched against IconPosition ordinals. The chosen icon view is shown
            // and the other set to GONE so it takes no space, and a value matching neither leaves
            // both views as they are.
            val iconPosition = xmlAttrs.getInteger(3,0)
            if(iconPosition == IconPosition.START.ordinal){

                findViewById<ImageView>(R.id.ivIconStart).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivIconEnd).visibility = View.GONE
                findViewById<ImageView>(R.id.ivIconStart).setImageDrawable(drawableIcon)
            }else if(iconPosition == IconPosition.END.ordinal){
                findViewById<ImageView>(R.id.ivIconEnd).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivIconStart).visibility = View.GONE
                findViewById<ImageView>(R.id.ivIconEnd).setImageDrawable(drawableIcon)
            }
        }

        xmlAttrs.recycle()

    }

    /**
     * Enables or disables only the inner button, which is the view that receives clicks and
     * drawable states.
     */
    fun setEnabledState(enabled: Boolean) {
        findViewById<AppCompatButton>(R.id.apcButton).isEnabled = enabled
    }

    /**
     * Reads and writes the inner button's label. The setter is renamed on the JVM because both it
     * and setText(String) would otherwise compile to the same signature.
     */
    var text: String
        get() = findViewById<AppCompatButton>(R.id.apcButton).text.toString()
        @JvmName("setTextValue") set(value) = setText(value)

     fun setText(value: String){
        findViewById<AppCompatButton>(R.id.apcButton).text = value
    }

    /**
     * Applies a visual mode given as a ButtonType ordinal. Each branch overwrites only what it
     * sets, so the size, typeface and padding from EMPTY_WITHOUT_FRAME_RECOMMENDED remain if
     * another mode is applied later. An ordinal matching no branch changes nothing beyond the
     * animator.
     */
    fun setTheme(mode: Int){

        // Clearing the state list animator removes the elevation and press lift that buttons get
        // by default from API 21 onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            findViewById<AppCompatButton>(R.id.apcButton).setStateListAnimator(null);
        }

        if(mode == ButtonType.SOLID.ordinal){

            findViewById<AppCompatButton>(R.id.apcButton).setBackgroundResource(R.drawable.primary_button_selector)

            findViewById<AppCompatButton>(R.id.apcButton).setTextColor(ResourcesCompat.getColor(resources,R.color.white,context.theme))


        }else if(mode == ButtonType.EMPTY_WITH_FRAME.ordinal){

            findViewById<AppCompatButton>(R.id.apcButton).setBackgroundResource(R.drawable.primary_button_empty_with_frame)

            findViewById<AppCompatButton>(R.id.apcButton).setTextColor(ResourcesCompat.getColor(resources,R.color.accentPrimary,context.theme))

        }else if(mode == ButtonType.EMPTY_WITHOUT_FRAME.ordinal){

            findViewById<AppCompatButton>(R.id.apcButton).setBackgroundResource(R.drawable.primary_button_empty_without_frame)

            findViewById<AppCompatButton>(R.id.apcButton).setTextColor(ResourcesCompat.getColor(resources,R.color.accentPrimary,context.theme))

        }else if(mode == ButtonType.SOLID_WITH_FRAME.ordinal){

            findViewById<AppCompatButton>(R.id.apcButton).setBackgroundResource(R.drawable.primary_button_solid_with_frame)

            findViewById<AppCompatButton>(R.id.apcButton).setTextColor(ResourcesCompat.getColor(resources,R.color.white,context.theme))

        }else if(mode == ButtonType.EMPTY_WITHOUT_FRAME_RECOMMENDED.ordinal){

            findViewById<AppCompatButton>(R.id.apcButton).setBackgroundResource(R.drawable.primary_button_empty_without_frame)

            findViewById<AppCompatButton>(R.id.apcButton).setTextColor(ResourcesCompat.getColor(resources,R.color.accentPrimary,context.theme))
            // getDimension returns pixels, hence the PX unit; passing SP here would scale the size
            // a second time.
            findViewById<AppCompatButton>(R.id.apcButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_normal))
            // The typeface is loaded from assets each time this branch runs.
            findViewById<AppCompatButton>(R.id.apcButton).setTypeface(Typeface.createFromAsset( context.assets,"fonts/nunito_bold.ttf"))
            // Horizontal padding uses margin_normal and vertical padding uses margin_small; toInt
            // drops any fractional pixels.
            findViewById<AppCompatButton>(R.id.apcButton).setPadding(
                resources.getDimension(R.dimen.margin_normal).toInt(), resources.getDimension(R.dimen.margin_small).toInt(),
                resources.getDimension(R.dimen.margin_normal).toInt(), resources.getDimension(R.dimen.margin_small).toInt())

        }else if(mode == ButtonType.EMPTY_WITH_FRAME_WRONG.ordinal){

            findViewById<AppCompatButton>(R.id.apcButton).setBackgroundResource(R.drawable.primary_button_empty_with_frame_wrong)

            findViewById<AppCompatButton>(R.id.apcButton).setTextColor(ResourcesCompat.getColor(resources,R.color.wrong,context.theme))

        }
    }
}
