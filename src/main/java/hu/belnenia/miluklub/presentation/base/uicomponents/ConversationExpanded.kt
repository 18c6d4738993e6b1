/*
 * A forum conversation card inflated from component_conversation_expanded that shows a title, a
 * head image, comment counts and a favourite star. The favourite flag is its only state:
 * setFavouriteVisible sets it and draws the matching star, and setFavouriteStar then flips it, so
 * setFavouriteStar must run only after setFavouriteVisible. setOnButtonClickedListener and
 * setOnFavouriteClicked both attach to ivConversationHeadImage, so whichever is called last
 * decides what a tap on the head image does. enableHeaderMode hides the bottom bar and the main
 * button so the card can serve as a header.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import hu.belnenia.miluklub.R
import kotlinx.android.synthetic.main.component_conversation_expanded.view.*

class ConversationExpanded : ConstraintLayout {

    private var attrs: AttributeSet? = null
    // Null until setFavouriteVisible runs; setFavouriteStar dereferences it with !!.
    private var favourite: Boolean? = null

    constructor(context: Context) : super(context){
        inflate(context, R.layout.component_conversation_expanded, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ){
        inflate(context, R.layout.component_conversation_expanded, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_conversation_expanded, this)
        this.attrs = attrs
    }

    fun getConversationTitle(): String {
        return tvTitle.text.toString()
    }

    fun setCommentText(commentCount: Int?, newComment: Int?){
        // For example, 12 and 3 give "12 hozzászólás (3 új)"; a null count is rendered as the text
        // null.
        tvComments.text = "$commentCount hozzászólás ($newComment új)"
    }

    fun setOnButtonClickedListener(listener: OnClickListener?){
        pbMain.setOnClickListener(listener)
        ivConversationHeadImage.setOnClickListener(listener)
    }

    fun setOnFavouriteClicked(onClickListener: OnClickListener){
        ivConversationHeadImage.setOnClickListener(onClickListener)
        ivFavouriteStar.setOnClickListener(onClickListener)
    }

    fun setFavouriteVisible(isFavourite: Boolean){
        this.favourite = isFavourite
        if (isFavourite){
            ivFavouriteStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.forum_favourite_star_white_filled))
        }
        else{
            ivFavouriteStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.forum_favourite_star_white))
        }
        ivFavouriteStar.visibility = View.VISIBLE
        tvFavourite.visibility = View.VISIBLE
    }

    fun enableHeaderMode(){
        clBottomBar.visibility = View.GONE
        pbMain.visibility = View.GONE
    }

    fun setConversationTitle(title: String){
            tvTitle.text = title
    }

    fun setBackgroundImage(backgroundHeadImage: Int){
        ivConversationHeadImage.setImageResource(backgroundHeadImage)
    }

    fun getImageView(): ImageView {
        return ivConversationHeadImage
    }

    // Draws the star for the opposite of the current flag, then flips the flag: with favourite
    // true it shows the empty star and favourite becomes false.
    fun setFavouriteStar(){
        if (favourite!!){
            ivFavouriteStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.forum_favourite_star_white))
        }
        else{
            ivFavouriteStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.forum_favourite_star_white_filled))
        }
        favourite = !favourite!!
    }

}
