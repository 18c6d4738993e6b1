/*
 * Renders one onboarding bullet whose text and optional icon are read from XML attributes of the
 * OnboardingPageListItem styleable when it is inflated from a layout. The constructors that
 * receive an AttributeSet store it and pass it to readXmlAttrs, which copies the values into the
 * inflated views.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R

import kotlinx.android.synthetic.main.component_list_item_onboarding_page.view.*

class OnboardingPageListItem : ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_list_item_onboarding_page, this)
        attrs?.let{
            readXmlAttrs(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.component_list_item_onboarding_page, this)
        this.attrs = attrs
        this.attrs?.let{
            readXmlAttrs(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_list_item_onboarding_page, this)
        this.attrs?.let {
            readXmlAttrs(it)
        }
        this.attrs = attrs
        this.attrs?.let{
            readXmlAttrs(it)
        }
    }

    private fun readXmlAttrs(attrs: AttributeSet) {
        // Attributes that are not given in XML leave the layout's own text and icon in place.
        context?.let { context ->
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.OnboardingPageListItem,
                0, 0
            )

            typedArray.getString(R.styleable.OnboardingPageListItem_android_text)?.let {
                tvText.text = it
            }
            // getResourceId returns the default 0 when no icon is set, so the icon stays as laid
            // out and is only shown for a real resource.
            typedArray.getResourceId(R.styleable.OnboardingPageListItem_icon, 0)?.takeIf { it != 0 }?.let {
                acivIcon.setImageResource(it)
                acivIcon.visibility = View.VISIBLE
            }

            // The TypedArray must be recycled after reading so the pooled array can be reused.
            typedArray.recycle()
        }
    }
}
