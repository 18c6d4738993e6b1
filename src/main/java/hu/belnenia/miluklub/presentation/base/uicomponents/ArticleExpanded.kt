/*
 * Shows an article card with a header image, title, author, details, a flow of text labels and
 * read or recommended markers. Each constructor inflates the layout, sizes the inner button of
 * pbMain to the primary button height with centered text, and renders the label list, which is
 * empty at that point. The read and recommended markers share screen space, and the two setters
 * keep the read marker ahead of the recommendation.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_article_expanded.view.*

class ArticleExpanded : ConstraintLayout {

    var labelList: List<TextLabel> = listOf()

    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_article_expanded, this)
        // The height is set on the AppCompatButton inside pbMain rather than on pbMain itself, and
        // the params object is reassigned so the view applies the change.
        val layoutParams = pbMain.findViewById<AppCompatButton>(R.id.apcButton).layoutParams
        layoutParams.height = resources.getDimension(R.dimen.primary_button_height).toInt()
        pbMain.findViewById<AppCompatButton>(R.id.apcButton).layoutParams = layoutParams
        pbMain.findViewById<AppCompatButton>(R.id.apcButton).gravity = Gravity.CENTER

        addLabelList(labelList)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_article_expanded, this)
        val layoutParams = pbMain.findViewById<AppCompatButton>(R.id.apcButton).layoutParams
        layoutParams.height = resources.getDimension(R.dimen.primary_button_height).toInt()
        pbMain.findViewById<AppCompatButton>(R.id.apcButton).layoutParams = layoutParams
        pbMain.findViewById<AppCompatButton>(R.id.apcButton).gravity = Gravity.CENTER
        addLabelList(labelList)
        this.attrs = attrs
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_article_expanded, this)
        val layoutParams = pbMain.findViewById<AppCompatButton>(R.id.apcButton).layoutParams
        layoutParams.height = resources.getDimension(R.dimen.primary_button_height).toInt()
        pbMain.findViewById<AppCompatButton>(R.id.apcButton).layoutParams = layoutParams
        pbMain.findViewById<AppCompatButton>(R.id.apcButton).gravity = Gravity.CENTER
        addLabelList(labelList)
    }

    // One listener handles taps on both the header image and the main button; passing null removes
    // it from both.
    fun setOnButtonClickedListener(listener: OnClickListener?) {
        ivArticleHeaderImage.setOnClickListener(listener)
        pbMain.setOnClickListener(listener)
    }

    fun setTitleName(title: String) {
        tvTitle.text = title
    }

    fun setAuthorName(name: String) {
        tvAuthor.text = name
    }

    fun setDetailsText(text: String) {
        tvDetails.text = text
    }

    // Clears earlier labels before adding, so each call replaces the whole set; each label gets
    // right and bottom padding only, and must not already have a parent, because addView rejects
    // such views.
    fun addLabelList(labelList: List<TextLabel>) {
        fblLabels.removeAllViews()
        for (tempLabel in labelList) {
            tempLabel.setPadding(0, 0, resources.getDimension(R.dimen.label_padding).toInt(),
                resources.getDimension(R.dimen.label_padding).toInt())
            fblLabels.addView(tempLabel)
        }
        fblLabels.visibility = VISIBLE
    }

    // setRead(false) leaves the recommendation hidden if an earlier setRead(true) hid it; call
    // setRecommended(true) again to bring it back.
    fun setRead(isRead : Boolean) {
        if (isRead) {
            pbRecommended.visibility = GONE
            ivIsReadCheck.visibility = VISIBLE
            tvIsRead.visibility = VISIBLE
        } else {
            ivIsReadCheck.visibility = GONE
            tvIsRead.visibility = GONE
        }
    }

    fun setRecommended(isRecommended : Boolean) {
        if (isRecommended) {
            // Read state wins in either order: setRead(true) then setRecommended(true) finds the
            // check visible and changes nothing, while the reverse order lets setRead hide the
            // recommendation.
            if (ivIsReadCheck.visibility != VISIBLE) {
                ivIsReadCheck.visibility = GONE
                tvIsRead.visibility = GONE
                pbRecommended.visibility = VISIBLE
            }
        } else {
            pbRecommended.visibility = GONE
        }
    }
}
