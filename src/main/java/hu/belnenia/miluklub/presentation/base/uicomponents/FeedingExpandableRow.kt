/*
 * Shows a collapsible row of food choices: tapping the header alternates between expandSection and
 * closeSection. The first expand builds one CircleItemBig per FoodModel into the fblFood flexbox.
 * Selection is kept in two places, the circles' own selected state and selectedFoodList. The
 * circle click handler keeps the two in step, and expandSection re-applies the list to the circles
 * by matching ids. The food list must be set before the first expand, because the flexbox is
 * filled only once.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.flexbox.FlexboxLayout
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.FoodModel
import hu.belnenia.miluklub.util.ImageHelper
import java.util.ArrayList

class FeedingExpandableRow : ConstraintLayout {
    var foodModelList: ArrayList<FoodModel> = arrayListOf()
    var foodCircleItems: ArrayList<CircleItemBig> =  arrayListOf()
    /**
     * Starts true so that the closeSection call in each constructor flips it to false, which
     * matches the flexbox it has just hidden.
     */
    var isExpanded = true
    private var isFlexBoxFilled = false
    val selectedFoodList: ArrayList<FoodModel> = arrayListOf()
    var iFeedingExpandableRowClickListener: IFeedingExpandableRowClickListener? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_feeding_expandable_row, this)
        closeSection()
        findViewById<ConstraintLayout>(R.id.clHeader).setOnClickListener {
            if (!isExpanded) expandSection() else closeSection()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_feeding_expandable_row, this)
        closeSection()
        findViewById<ConstraintLayout>(R.id.clHeader).setOnClickListener {
            if (!isExpanded) expandSection() else closeSection()
        }
    }

    fun expandSection(){
        findViewById<FlexboxLayout>(R.id.fblFood).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivChevron).setImageResource(R.drawable.ic_chevron_down)
        // This flips the flag rather than setting it, so the flag stays correct only while calls
        // alternate with closeSection, as the header handler makes them.
        isExpanded = !isExpanded
        // Builds the circles on the first call only. It then marks each circle whose food id
        // equals an id in selectedFoodList, so foods added with selectFood while collapsed show as
        // selected here. The !! on either id throws if it is null.
        fillFlexBox()
        //Set selected items
        selectedFoodList.forEach { selectedFood ->
            foodCircleItems.forEach { foodCircleItem ->
                if(foodCircleItem.foodModel.id!! == selectedFood.id!!) foodCircleItem.select(true)
            }
        }
    }

    fun closeSection(){
        findViewById<FlexboxLayout>(R.id.fblFood).visibility = View.GONE
        findViewById<ImageView>(R.id.ivChevron).setImageResource(R.drawable.ic_chevron_up)
        isExpanded = !isExpanded
    }

    fun setFoodList(list: ArrayList<FoodModel>){
        this.foodModelList = list
    }

    fun setTitle(title: String){
        findViewById<TextView>(R.id.tvRowTitle).text = title
    }

    private fun fillFlexBox(){
        // Once this has run, later setFoodList calls add no circles.
        if(!isFlexBoxFilled){
            foodModelList.forEach { food ->
                val circleItemBig = CircleItemBig(context)
                circleItemBig.setLabel(food.name)
                circleItemBig.setLabelSize(resources.getDimension(R.dimen.text_detail))
                circleItemBig.setBackgroundColorFromString("#EAD7CA")
                circleItemBig.foodModel = food
                //Click listener
                circleItemBig.setOnClickListener{
                    // Inverts the circle's state, then adds or removes its food so
                    // selectedFoodList mirrors what is selected. remove drops only the first equal
                    // entry.
                    circleItemBig.select(!circleItemBig.isItemSelected())
                    if(circleItemBig.isItemSelected()) selectedFoodList.add(circleItemBig.foodModel)
                    else selectedFoodList.remove(circleItemBig.foodModel)
                }
                //Forward selection changes to the row listener
                circleItemBig.onCircleItemClickListener = object: ICircleItemClickListener{
                    override fun onCircleItemClicked(isSelected: Boolean) {
                        iFeedingExpandableRowClickListener?.onFoodSelected(isSelected)
                    }
                }
                ImageHelper.loadImageUsingCacheInto(
                    context,
                    food.imageURL!!,
                    circleItemBig.findViewById<ImageView>(R.id.ivImage),
                    R.drawable.background_head_image,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(context))
                )
                // Pads each circle by margin_large on the left and bottom only, with zero on the
                // top and right.
                circleItemBig.setPadding(resources.getDimension(R.dimen.margin_large).toInt(), 0, 0, resources.getDimension(R.dimen.margin_large).toInt())

                foodCircleItems.add(circleItemBig)
                //Add circleItemToFlexBox
                findViewById<FlexboxLayout>(R.id.fblFood).addView(circleItemBig)
            }
            isFlexBoxFilled = true
        }
    }
    /**
     * Only records the food. No circle changes until the next expandSection matches it by id.
     */
    fun selectFood(food: FoodModel){
        selectedFoodList.add(food)
    }

    /**
     * Clears the circles' state and the list together so that the two stay in step.
     */
    fun deselectEveryFood(){
        foodCircleItems.forEach { it.select(false) }
        selectedFoodList.clear()
    }

    /**
     * Reads the circles, not selectedFoodList, so it returns false before the first expand even if
     * selectFood has been called.
     */
    fun hasSelectedItem(): Boolean{
        foodCircleItems.forEach {
            if(it.isItemSelected()) return true
        }
        return false
    }



}
