package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.util.IHorizontalMenuItem

/**
 * Menu row with text, optional start icon, end icon and separator. A click reports menuItemId to
 * iHorizontalMenuItem.
 */
class HorizontalMenuItem : ConstraintLayout {

    var iHorizontalMenuItem: IHorizontalMenuItem? = null
    /**
     * Stays at its initial value unless XML supplies an id. Whatever it holds is what
     * onHorizontalMenuItemSelected receives.
     */
    private var menuItemId: String = ""
    private var menuItemClickListener: OnClickListener? = null

    private var attrs: AttributeSet? =  null

    constructor(context: Context) : super(context){
        View.inflate(context, R.layout.component_horizontal_menu_item, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        View.inflate(context, R.layout.component_horizontal_menu_item, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }
        // This and the three-argument constructor apply XML attributes, and with them the row click
        // listener installed in readXmlAttrs.
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        View.inflate(context, R.layout.component_horizontal_menu_item, this)
        this.attrs = attrs
        this.attrs?.let {
            readXmlAttrs(it)
        }
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.HorizontalMenuItem, 0, 0)

        // Set menu text
        array.getString(1)?.let {
            findViewById<TextView>(R.id.menuText).text = it
        }

        // Menu Id
        array.getString(0)?.let {
            menuItemId = it
        }

        // Set menu item icon color
        val menuItemIconColor: Int = array.getColor(6,
            ContextCompat.getColor(context, R.color.accentPrimary)
        )
        findViewById<ImageView>(R.id.ivIconStart).setColorFilter(menuItemIconColor)

        // Hide or show separator
        val showSeparator: Boolean = array.getBoolean(3, true)
        findViewById<View>(R.id.bottom_separator).visibility = if(showSeparator) View.VISIBLE else View.GONE

        // Default not visible
        array.getResourceId(5, -1).let {
            if (it == -1){
                findViewById<ImageView>(R.id.ivIconStart).visibility = View.GONE
            }else{
                findViewById<ImageView>(R.id.ivIconStart).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivIconStart).setImageResource(it)
            }
        }

        // Default end arrow
        array.getResourceId(4, R.drawable.ic_arrow_end).let {
            if (it == -1){
                findViewById<ImageView>(R.id.ivIconEnd).visibility = View.GONE
            }else{
                findViewById<ImageView>(R.id.ivIconEnd).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivIconEnd).setImageResource(it)
            }
        }

        // Show ivEnd Icon
        val showEndIcon: Boolean = array.getBoolean(2, true)
        // Final end-icon visibility is decided here; showEndIcon defaults to true.
        findViewById<ImageView>(R.id.ivIconEnd).visibility = if (showEndIcon) View.VISIBLE else View.GONE

        // Add click listener to the item layout and call User's own listener
        findViewById<ConstraintLayout>(R.id.item_layout).setOnClickListener {
            menuItemClickListener?.onClick(it)
            iHorizontalMenuItem?.onHorizontalMenuItemSelected(menuItemId)
        }

        array.recycle()
    }

    /**
     * Fires only if readXmlAttrs installed the row click listener.
     */
    fun setOnMenuItemClickListener(listener: OnClickListener){
        menuItemClickListener = listener
    }

    fun setText(value: String){
        findViewById<TextView>(R.id.menuText).text = value
    }

    fun showSeparator(value: Boolean){
        findViewById<View>(R.id.bottom_separator).visibility = if(value) View.VISIBLE else View.GONE
    }

    fun setSeparatorMarginNotFullWidth() {
        // New params: full width, R.dimen.one high, margin_normal on the left and right. They
        // replace the existing params entirely.
        val layoutParams: LayoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.one))
        layoutParams.setMargins(resources.getDimensionPixelSize(R.dimen.margin_normal),0,resources.getDimensionPixelSize(R.dimen.margin_normal),0)
        findViewById<View>(R.id.bottom_separator).layoutParams = layoutParams
    }

    companion object {
        /**
         * Used to initialize a horizontal menu which can contain horizontal menu items
         * This function registers the user's implementation of the [IHorizontalMenuItem] for the menu items
         *
         * @param context: [IHorizontalMenuItem] - where the user want to handle the click events
         * @param parent: [LinearLayout] - The container LinearLayout which should contain Horizontal Menu Items
         *
         */
        fun initMenuItems(context: IHorizontalMenuItem, parent: LinearLayout){
            // Only direct children are visited; items nested inside other containers are not
            // wired. An empty parent does nothing.
            if (parent.childCount > 0){
                for (i in 0 until parent.childCount){
                    val view: View = parent.getChildAt(i)
                    if (view is HorizontalMenuItem){
                        view.iHorizontalMenuItem = context

                    }
                }
            }
        }
    }
}
