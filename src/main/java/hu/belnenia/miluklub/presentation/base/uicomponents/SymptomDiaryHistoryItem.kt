/*
 * History row view that inflates component_symptom_diary_history_item and fills in its title, an
 * optional comment and a wrapping row of symptom images. Callers set each part independently. The
 * comment label is hidden when the comment is null or empty, and the image box is hidden when
 * there are no symptoms. Each call with a non-empty list clears the FlexboxLayout and adds one
 * CircleItemSmall per symptom, with its image loaded through ImageHelper.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.flexbox.FlexboxLayout
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.SymptomModel
import hu.belnenia.miluklub.util.ImageHelper

class SymptomDiaryHistoryItem : ConstraintLayout {

    /**
     * Holds the last non-empty list passed to setSymptoms; a null or empty call leaves it
     * unchanged.
     */
    private var symptomsList: ArrayList<SymptomModel> = arrayListOf()

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_symptom_diary_history_item, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(context, R.layout.component_symptom_diary_history_item, this)
    }

    private var attrs: AttributeSet? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_symptom_diary_history_item, this)
        this.attrs = attrs
    }

    fun setTitle(title: String)
    {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    /**
     * Null and empty comments are treated alike, hiding the label so no blank gap remains; any
     * other text is shown and the label made visible.
     */
    fun setCommentLabel(comment: String?)
    {
        comment?.let {
            if (it.isEmpty()) {
                findViewById<TextView>(R.id.tvComment).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvComment).text = it
                findViewById<TextView>(R.id.tvComment).visibility = View.VISIBLE
            }
        } ?: run {
            findViewById<TextView>(R.id.tvComment).visibility = View.GONE
        }
    }

    fun setSymptoms(symptoms: ArrayList<SymptomModel>?) {

        // Hides the image box and returns before removeAllViews, so circles added by an earlier
        // call stay as children while hidden.
        if (symptoms.isNullOrEmpty()) {
            findViewById<FlexboxLayout>(R.id.flImages).visibility = View.GONE
            return
        }

        // Clearing first stops repeated calls from appending duplicates of earlier symptoms.
        findViewById<FlexboxLayout>(R.id.flImages).removeAllViews()

        symptomsList = symptoms

        // One LayoutParams instance is shared by every circle: a square of circle_size_small
        // pixels with margin_small on the right and bottom only, so dimens of 40 and 8 give 40px
        // circles with 8px gaps.
        val layoutParams = LinearLayout.LayoutParams(
            context.resources.getDimensionPixelSize(R.dimen.circle_size_small),
            context.resources.getDimensionPixelSize(R.dimen.circle_size_small)
        ).apply {
            setMargins(
                0,
                0,
                context.resources.getDimensionPixelSize(R.dimen.margin_small),
                context.resources.getDimensionPixelSize(R.dimen.margin_small)
            )
        }

        symptoms.forEach {
            val circleItemSmall = CircleItemSmall(context)
            circleItemSmall.layoutParams = layoutParams
            // imageUrl is force-unwrapped, so a symptom with a null imageUrl throws a
            // NullPointerException here and stops the loop partway through the list; the screen
            // width is passed to the loader after conversion with pixelToDp.
            circleItemSmall.findViewById<ImageView>(R.id.ivImage).let { image ->
                ImageHelper.loadImageUsingCacheInto(
                    context,
                    it.imageUrl!!,
                    image,
                    R.drawable.background_head_image,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(context)),
                )
            }
            findViewById<FlexboxLayout>(R.id.flImages).addView(circleItemSmall)
        }
    }
}
