/*
 * Provides a comment input bar: a CvAutoComplete text field plus camera, gallery, info and
 * image-preview controls. Their events go either to click listeners passed in or to the
 * IForumBottomCommentBar callback. Each constructor inflates the layout, wires focus and info
 * events to the callback, and schedules a height adjustment on the first draw. Callers then opt
 * into behaviour: setupIcons adds the send arrow and sends when it is tapped, while
 * configureAutomaticHeightAdjustment adds resizing alone. Both register a new text watcher on
 * every call, so calling either more than once stacks watchers.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.cvframeworklibrary.presentation.component.CvAutoComplete
import hu.belnenia.miluklub.R
import kotlin.reflect.KFunction1

class ForumBottomCommentBar : ConstraintLayout {
    /**
     * Only the two-argument constructor fills this; the other constructors leave it null.
     */
    private var attrs: AttributeSet? = null
    var forumImagePreview: Bitmap? = null
    var previewImageURL: String? = null
    var iForumBottomCommentBar: IForumBottomCommentBar? = null
    @JvmName("getForumImagePreviewFn") fun getForumImagePreview() = forumImagePreview
    @JvmName("setForumImagePreviewFn") fun setForumImagePreview(value: Bitmap?) { forumImagePreview = value }
    @JvmName("getPreviewImageURLFn") fun getPreviewImageURL() = previewImageURL
    @JvmName("setPreviewImageURLFn") fun setPreviewImageURL(value: String?) { previewImageURL = value }
    @JvmName("setIForumBottomCommentBarFn") fun setIForumBottomCommentBar(value: IForumBottomCommentBar?) { iForumBottomCommentBar = value }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_forum_bottom_comment_bar, this)
        // Only gaining focus is forwarded; losing focus reaches no callback.
        findViewById<CvAutoComplete>(R.id.etComment).setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) iForumBottomCommentBar?.onForumInputHasFocus(view)
        }
        findViewById<AppCompatImageButton>(R.id.acibInfo).setOnClickListener {
            iForumBottomCommentBar?.onInfoButtonPressed()
        }
        // Adjusts the height on draw and then removes itself. The removal is posted because
        // ViewTreeObserver rejects removing an OnDrawListener from inside onDraw. Until the posted
        // removal runs, further draws can call adjustInputFieldHeight again.
        findViewById<CvAutoComplete>(R.id.etComment).viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {

            override fun onDraw() {
                val listener = this
                post { findViewById<CvAutoComplete>(R.id.etComment).viewTreeObserver.removeOnDrawListener(listener) }
                adjustInputFieldHeight()
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.component_forum_bottom_comment_bar, this)
        findViewById<CvAutoComplete>(R.id.etComment).setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) iForumBottomCommentBar?.onForumInputHasFocus(view)
        }
        findViewById<AppCompatImageButton>(R.id.acibInfo).setOnClickListener {
            iForumBottomCommentBar?.onInfoButtonPressed()
        }
        findViewById<CvAutoComplete>(R.id.etComment).viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {

            override fun onDraw() {
                val listener = this
                post { findViewById<CvAutoComplete>(R.id.etComment).viewTreeObserver.removeOnDrawListener(listener) }
                adjustInputFieldHeight()
            }
        })
    }

    /**
     * Same setup as the other constructors, plus it keeps the attribute set.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_forum_bottom_comment_bar, this)
        findViewById<CvAutoComplete>(R.id.etComment).setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus) iForumBottomCommentBar?.onForumInputHasFocus(view)
        }
        findViewById<AppCompatImageButton>(R.id.acibInfo).setOnClickListener {
            iForumBottomCommentBar?.onInfoButtonPressed()
        }
        findViewById<CvAutoComplete>(R.id.etComment).viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {

            override fun onDraw() {
                val listener = this
                post { findViewById<CvAutoComplete>(R.id.etComment).viewTreeObserver.removeOnDrawListener(listener) }
                adjustInputFieldHeight()
            }
        })
        attrs.also {
            this.attrs = it
        }
    }

    fun setOnCameraClickListener(onClickListener: OnClickListener){
        findViewById<ImageView>(R.id.ivCamera).setOnClickListener(onClickListener)
    }

    fun setOnGalleryClickListener(listener: OnClickListener?){
        findViewById<ImageView>(R.id.ivGallery).setOnClickListener(listener)
    }

    fun setOnTemporaryImageDeleteListener(listener: OnClickListener?){
        findViewById<AppCompatImageButton>(R.id.acibDeleteTemporaryImage).setOnClickListener(listener)
    }

    /**
     * Null hides clImagePreview and clears its bitmap, so passing null is how the preview is
     * dismissed.
     */
    fun setImagePreview(bitmap: Bitmap?){
        if(bitmap != null){
            findViewById<ConstraintLayout>(R.id.clImagePreview).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivPreviewImage).setImageBitmap(bitmap)
        } else {
            findViewById<ConstraintLayout>(R.id.clImagePreview).visibility = View.GONE
            findViewById<ImageView>(R.id.ivPreviewImage).setImageBitmap(null)
        }
    }

    fun setInput(input: String){
        findViewById<CvAutoComplete>(R.id.etComment).setText(input)
    }

    fun setupIcons(send: KFunction1<String, Unit>){
        findViewById<CvAutoComplete>(R.id.etComment).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(text: Editable) {
                // Non-blank text shows the arrow as the field's right drawable and resizes the
                // field. Blank text goes back to CvAutoComplete's default clear-button setup.
                if(text.isNotBlank()){
                    adjustInputFieldHeight()
                    findViewById<CvAutoComplete>(R.id.etComment).configureClearButton(rightDrawable = R.drawable.ic_arrow_right_blue)
                }else{
                    findViewById<CvAutoComplete>(R.id.etComment).configureClearButton()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Tapping the right-hand drawable sends the comment and clears the input
        findViewById<CvAutoComplete>(R.id.etComment).setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP && !findViewById<CvAutoComplete>(R.id.etComment).text.isBlank() &&
                motionEvent.x >= (findViewById<CvAutoComplete>(R.id.etComment).width - findViewById<CvAutoComplete>(R.id.etComment).compoundDrawables[2].bounds.width() - findViewById<CvAutoComplete>(R.id.etComment).paddingEnd)) {
                // Reached on finger lift over non-blank text when x falls in the right-drawable
                // strip; compoundDrawables[2] is the right drawable. For example, with width 1000,
                // drawable width 48 and paddingEnd 16, any x of 936 or more counts.
                send(findViewById<CvAutoComplete>(R.id.etComment).text.toString())
                // Clearing fires afterTextChanged with blank text, which swaps the arrow back out.
                findViewById<CvAutoComplete>(R.id.etComment).text.clear()
                // Returning true consumes the touch so the field does not also handle it. All
                // other touches fall through with false.
                return@setOnTouchListener true
            }
            false
        }
    }

    fun configureAutomaticHeightAdjustment(){
        findViewById<CvAutoComplete>(R.id.etComment).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(text: Editable) {
                // Blank text skips the adjustment, so an emptied field keeps its last layout
                // height setting.
                if(text.isNotBlank()){
                    adjustInputFieldHeight()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * More than one line switches the height to WRAP_CONTENT so the field grows with its text, and
     * a single line pins it to forum_comment_input_height. Assigning layoutParams back is what
     * requests a new layout with the changed height.
     */
    private fun adjustInputFieldHeight(){
        val layoutParams = findViewById<CvAutoComplete>(R.id.etComment).layoutParams
        if(findViewById<CvAutoComplete>(R.id.etComment).lineCount > 1){
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }else{
            layoutParams.height = context.resources.getDimension(R.dimen.forum_comment_input_height).toInt()
        }

        findViewById<CvAutoComplete>(R.id.etComment).layoutParams = layoutParams
    }

    /**
     * Hides the label and the info button; no method here shows them again.
     */
    fun setEditCommentMode(){
        findViewById<TextView>(R.id.tvCommentLabel).visibility = View.GONE
        findViewById<AppCompatImageButton>(R.id.acibInfo).visibility = View.GONE
    }

    /**
     * Returns the text exactly as typed, with no trimming.
     */
    fun getContent(): String {
        return findViewById<CvAutoComplete>(R.id.etComment).text.toString()
    }

}
