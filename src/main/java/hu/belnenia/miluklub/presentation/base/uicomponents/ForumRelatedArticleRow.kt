/*
 * A ConstraintLayout row that shows either a plain article link or a forum summary. Every
 * constructor inflates the same layout into this view, so the setters can find child views by id
 * on each call without caching them.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R

class ForumRelatedArticleRow: ConstraintLayout {

    private var attrs: AttributeSet? = null

    constructor(context: Context): super(context) {
        inflate(getContext(), R.layout.component_forum_related_article_row, this)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        inflate(getContext(), R.layout.component_forum_related_article_row, this)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        inflate(getContext(), R.layout.component_forum_related_article_row, this)
        this.attrs = attrs
    }

    fun setArticleTitle(title: String) {
        this.findViewById<TextView>(R.id.tvRelatedArticleTitle).text = title
    }

    fun setForumTitle(firstLine: String, commentCount: Int, newComment: Int) {
        this.findViewById<TextView>(R.id.tvRelatedArticle).text = firstLine
        // This overwrites the same title view that setArticleTitle fills, so whichever setter runs
        // last decides its text; commentCount and newComment fill the format placeholders in that
        // order.
        this.findViewById<TextView>(R.id.tvRelatedArticleTitle).text = String.format(this.context.getString(R.string.related_forum_comments_info), commentCount, newComment)
        this.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_message_circle_grey)
    }
}
