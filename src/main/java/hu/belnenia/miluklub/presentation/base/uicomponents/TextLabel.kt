/*
 * Inflates a button-styled label into a ConstraintLayout and carries an optional ArticleLabelModel
 * for callers to read back. A click listener set on it goes to both the container and the inner
 * button.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.ArticleLabelModel

class TextLabel : ConstraintLayout {

    /**
     * The JvmName annotations rename the generated accessors so the explicit getArticleLabelModel
     * and setArticleLabelModel below don't clash with them on the JVM.
     */
    @get:JvmName("getArticleLabelModelValue") @set:JvmName("setArticleLabelModelValue") var articleLabelModel: ArticleLabelModel? = null
    private var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_text_label, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_text_label, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_text_label, this)
        this.attrs = attrs
    }

    /**
     * The inner button handles its own touches, so the listener is set on it too; otherwise taps
     * on the label would not reach the caller.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        findViewById<AppCompatButton>(R.id.apcLabel).setOnClickListener(l)
    }

    fun getArticleLabelModel(): ArticleLabelModel? {
        return articleLabelModel
    }

    fun setArticleLabelModel(articleLabelModel: ArticleLabelModel?) {
        this.articleLabelModel = articleLabelModel
    }

    fun setLabelText(labelText: String) {
        findViewById<AppCompatButton>(R.id.apcLabel).text = labelText
    }

}
