/*
 * A header bar for a conversation that shows its total comment count and offers two tappable text
 * views for jumping to the start or end. The host passes a model to setConversation and supplies
 * the click listeners. This view does no scrolling itself and only forwards taps to those
 * listeners.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.ConversationModel

class ForumStickyHeader: ConstraintLayout {

    private var attrs: AttributeSet? = null
    /**
     * Holds the model last passed to setConversation and stays null until then.
     */
    var conversationModel: ConversationModel? = null

    constructor(context: Context): super(context) {
        inflate(getContext(), R.layout.component_forum_sticky_header, this)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        inflate(getContext(), R.layout.component_forum_sticky_header, this)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        inflate(getContext(), R.layout.component_forum_sticky_header, this)
        this.attrs = attrs
    }

    fun setConversation(conversationModel: ConversationModel) {
        this.conversationModel = conversationModel
        // Calling this again replaces both the stored model and the shown count.
        this.findViewById<TextView>(R.id.tvCommentCount).text = String.format(context.getString(R.string.total_comment_count), conversationModel.commentCount)
    }

    fun setJumpToStartClickListener(onClickListener: View.OnClickListener) {
        this.findViewById<TextView>(R.id.tvJumpToStart).setOnClickListener(onClickListener)
    }

    fun setJumpToEndClickListener(onClickListener: View.OnClickListener) {
        this.findViewById<TextView>(R.id.tvJumpToEnd).setOnClickListener(onClickListener)
    }
}
