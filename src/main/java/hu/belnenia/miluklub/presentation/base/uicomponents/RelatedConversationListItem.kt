/*
 * Single row view for a related conversation that shows a title and a comment-count line. It also
 * carries a ConversationType and a ConversationModel for whoever handles its clicks. Each
 * constructor inflates the row layout into itself, and the setters write directly to its text
 * views.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.stub.ConversationModel

class RelatedConversationListItem : ConstraintLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_list_item_related_conversation, this)
    }

    /**
     * The setter is renamed on the JVM so it does not clash with setType(ConversationType), which
     * assigns the same field.
     */
    @set:JvmName("setTypeValue") var type: ConversationType? = null
    var conversationModel: ConversationModel? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_list_item_related_conversation, this)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun setCommentCountText(count: Int?, newCount: Int?) {
        // The string resource is a format pattern filled with count and then newCount, in that
        // order.
        findViewById<TextView>(R.id.tvComments).text =
            String.format(context.getString(R.string.related_conversation_list_item_comments), count, newCount)
    }

    /**
     * Delegates to setOnClickListener, so a later call replaces the previous listener instead of
     * adding a second one.
     */
    fun addOnClickListener(onClickListener: OnClickListener) {
        setOnClickListener(onClickListener)
    }

    fun setType(type: ConversationType) {
        this.type = type
    }
}
