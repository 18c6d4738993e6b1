/*
 * Builds a header view from component_actual_header with a title, subtitle, details text, an image
 * and up to three buttons, and a header type chooses which of them are visible. Text lives in the
 * six string properties and reaches the views only when reloadComponent runs. That happens once
 * while XML attributes are read, and again whenever a caller invokes it after changing the
 * properties. Button clicks pass through fixed view listeners that forward to replaceable listener
 * fields, so listeners can be set at any time. setChild fills the children area with content built
 * in code, and that area is shown only under the CHILDREN type.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ActualHeaderType
import hu.belnenia.miluklub.enums.ActualHeaderType.CHILDREN
import hu.belnenia.miluklub.enums.ActualHeaderType.DOUBLE_BUTTON
import hu.belnenia.miluklub.enums.ActualHeaderType.IMAGE_ONLY
import hu.belnenia.miluklub.enums.ActualHeaderType.SIMPLE_BUTTON
import hu.belnenia.miluklub.enums.ButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingChildHasArrivedActivity
import hu.belnenia.miluklub.stub.ChildModel
import kotlinx.android.synthetic.main.component_actual_header.view.*

class ActualHeader : ConstraintLayout {

    // reloadComponent copies each of these six strings to its view; assigning one alone leaves the
    // screen unchanged until that call.
    var leftButtonString = ""
    var rightButtonString = ""
    var mainButtonString = ""
    var headerTitle: String = ""
    var headerSubtitle: String = ""
    var headerDetails: String = ""
    // These setters get distinct JVM names because the property setters already take
    // setLeftButtonString(String) and the rest; like the property setters, they only store the
    // value.
    @JvmName("setLeftButtonStringFn") fun setLeftButtonString(value: String) { leftButtonString = value }
    @JvmName("setRightButtonStringFn") fun setRightButtonString(value: String) { rightButtonString = value }
    @JvmName("setMainButtonStringFn") fun setMainButtonString(value: String) { mainButtonString = value }
    @JvmName("setHeaderTitleFn") fun setHeaderTitle(value: String) { headerTitle = value }
    @JvmName("setHeaderSubtitleFn") fun setHeaderSubtitle(value: String) { headerSubtitle = value }
    @JvmName("setHeaderDetailsFn") fun setHeaderDetails(value: String) { headerDetails = value }

    private var attrs: AttributeSet? = null
    // Null means a click on that button does nothing, because the view listeners reach these
    // fields through a safe call.
    private var leftButtonClickListener: OnClickListener? = null
    private var rightButtonClickListener: OnClickListener? = null
    private var mainButtonClickListener: OnClickListener? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_actual_header, this)
        this.attrs?.let { readXmlAttrs(it) }
        // The view listeners read the fields at click time, so a later
        // setOnLeftButtonClickListener or similar call takes effect without rewiring the buttons.
        pbLeft.setOnClickListener { leftButtonClickListener?.onClick(it) }
        pbRight.setOnClickListener { rightButtonClickListener?.onClick(it) }
        pbMain.setOnClickListener { mainButtonClickListener?.onClick(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_actual_header, this)
        this.attrs?.let { readXmlAttrs(it) }
        // Stores the attributes and applies them; readXmlAttrs also wires the click forwarding,
        // which this constructor does not do itself.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_actual_header, this)
        this.attrs?.let { readXmlAttrs(it) }
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    // Each string is taken only when its attribute is present, so absent ones keep the
    // empty-string default; then the text is pushed to the views and visibility is applied.
    private fun readXmlAttrs(attrs: AttributeSet) {
        // Indices refer to attributes within R.styleable.DashboardHeader
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.DashboardHeader, 0, 0)
        ta.getString(4)?.let { leftButtonString = it }
        ta.getString(5)?.let { rightButtonString = it }
        ta.getString(6)?.let { mainButtonString = it }
        ta.getString(2)?.let { headerTitle = it }
        ta.getString(1)?.let { headerSubtitle = it }
        ta.getString(0)?.let { headerDetails = it }
        reloadComponent()
        // The type is an integer, 0 when absent, matched against ActualHeaderType ordinals; a
        // value that matches none leaves every view's visibility as the layout set it.
        setButtons(ta.getInteger(3, 0))
        pbLeft.setOnClickListener { leftButtonClickListener?.onClick(it) }
        pbRight.setOnClickListener { rightButtonClickListener?.onClick(it) }
        pbMain.setOnClickListener { mainButtonClickListener?.onClick(it) }
        // The TypedArray must be recycled only after the last read from it.
        ta.recycle()
    }

    // Replaces whatever is in layoutChildren with a title naming the child, a details line and a
    // button; it does not change visibility, so the content appears only after
    // setHeaderType(CHILDREN).
    fun setChild(child: ChildModel) {
        layoutChildren.removeAllViews()

        val margin = resources.getDimension(R.dimen.margin_normal).toInt()
        val boldFont = Typeface.createFromAsset(context.assets, "fonts/nunito_bold.ttf")
        val regularFont = Typeface.createFromAsset(context.assets, "fonts/nunito_regular.ttf")

        val textViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        textViewParams.setMargins(margin,margin,margin,0)
        val textViewTitle = TextView(context)
        textViewTitle.text = context.getString(R.string.actual_header_authorized_baby_soon_subtitle, child.name)
        textViewTitle.layoutParams = textViewParams
        textViewTitle.setTextSize(16f)
        textViewTitle.typeface = boldFont
        textViewTitle.setTextColor(Color.WHITE)
        layoutChildren.addView(textViewTitle)

        val textViewDetails = TextView(context)
        textViewDetails.setTextColor(Color.WHITE)
        textViewDetails.typeface = regularFont
        textViewDetails.setTextSize(14f)
        textViewDetails.layoutParams = textViewParams
        textViewDetails.text = context.getString(R.string.actual_header_authorized_baby_soon_details)
        layoutChildren.addView(textViewDetails)

        val primaryButton = PrimaryButton(context)
        primaryButton.text = context.getString(R.string.actual_header_authorized_baby_soon_button, child.name)
        primaryButton.layoutParams = textViewParams
        // setTheme takes an int, so the enum is passed by its ordinal.
        primaryButton.setTheme(ButtonType.EMPTY_WITHOUT_FRAME.ordinal)
        primaryButton.setOnClickListener {
            // The child's id goes to the next screen as a string extra; the cast below requires
            // this view to have a BaseActivity context, otherwise the click throws
            // ClassCastException.
            val bundle = Pair("EXTRA_PARAM_CHILD_ID", child.id.toString())
            (context as BaseActivity).navigate(TrackingChildHasArrivedActivity::class.java, bundle)
        }
        layoutChildren.addView(primaryButton)
    }

    fun reloadComponent() {
        pbLeft.text = leftButtonString
        pbRight.text = rightButtonString
        pbMain.text = mainButtonString
        tvTitle.text = headerTitle
        tvSubtitle.text = headerSubtitle
        tvDetails.text = headerDetails
    }

    fun setHeaderImage(drawable: Drawable) {
        ivDashboardHeader.setImageDrawable(drawable)
    }

    fun setOnLeftButtonClickListener(listener: OnClickListener) {
        leftButtonClickListener = listener
    }

    fun setOnRightButtonClickListener(listener: OnClickListener) {
        rightButtonClickListener = listener
    }

    fun setOnMainButtonClickListener(listener: OnClickListener) {
        mainButtonClickListener = listener
    }

    fun setHeaderType(type: ActualHeaderType) {
        // Goes through the same ordinal matching that the XML attribute uses.
        setButtons(type.ordinal)
    }

    // Example: DOUBLE_BUTTON shows the left and right buttons and the details area and hides the
    // main button and the children area; IMAGE_ONLY hides all five.
    private fun setButtons(headerType: Int) {
        if (headerType == IMAGE_ONLY.ordinal) {
            pbMain.visibility = GONE
            pbLeft.visibility = GONE
            pbRight.visibility = GONE
            layoutDetails.visibility = GONE
            layoutChildren.visibility = GONE
        } else if (headerType == SIMPLE_BUTTON.ordinal)  {
            pbMain.visibility = VISIBLE
            pbLeft.visibility = GONE
            pbRight.visibility = GONE
            layoutDetails.visibility = VISIBLE
            layoutChildren.visibility = GONE
        } else if (headerType == DOUBLE_BUTTON.ordinal) {
            pbMain.visibility = GONE
            pbLeft.visibility = VISIBLE
            pbRight.visibility = VISIBLE
            layoutDetails.visibility = VISIBLE
            layoutChildren.visibility = GONE
        } else if (headerType == CHILDREN.ordinal) {
            pbMain.visibility = GONE
            pbLeft.visibility = GONE
            pbRight.visibility = GONE
            layoutDetails.visibility = GONE
            layoutChildren.visibility = VISIBLE
        }
    }
}
