/*
 * Renders one MealModel as a list row inside a ConstraintLayout: feed circles go into llMealFeeds,
 * food circles go into flSolidMeals, and there is a comment label, an optional title and an end
 * icon. initWithMealModel stores the model and then runs setupMealFeeds, setupSolidMeals and
 * setCommentLabel. Both setup methods read the stored mealModel field with !!, so it must be set
 * before they run. Each setup method clears its container first, so calling initWithMealModel
 * again rebuilds the row instead of appending to it.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.imageview.ShapeableImageView

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.stub.FeedType
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.stub.Unit
import hu.belnenia.miluklub.util.IFormatter
import hu.belnenia.miluklub.util.ImageHelper

import kotlinx.android.synthetic.main.component_list_item_meal.view.*

import org.koin.core.KoinComponent
import org.koin.core.inject

class MealListItem : ConstraintLayout, KoinComponent {
  /**
   * Resolved lazily through Koin on first use, which is when setupMealFeeds formats the first
   * quantity.
   */
  private val formatter: IFormatter by inject()
  private var attrs: AttributeSet? = null
  /**
   * Public and nullable, but setupMealFeeds and setupSolidMeals dereference it with !!, so it must
   * be non-null before either of them runs.
   */
  var mealModel: MealModel? = null

  /**
   * Every constructor inflates the layout into this view, so the synthetic child views can be used
   * as soon as construction finishes.
   */
  constructor(context: Context) : super(context) {
    inflate(context, R.layout.component_list_item_meal, this)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    inflate(context, R.layout.component_list_item_meal, this)
    this.attrs = attrs
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
    context, attrs, defStyle
  ) {
    inflate(context, R.layout.component_list_item_meal, this)
  }

  /**
   * The order matters: the model is stored first because both setup methods read the field rather
   * than a parameter.
   */
  fun initWithMealModel(mealModel: MealModel) {
    this.mealModel = mealModel

    setupMealFeeds()
    setupSolidMeals()
    setCommentLabel(mealModel.note)
  }

  private fun setupMealFeeds() {
    // Clearing first keeps a reused row from collecting circles from an earlier model.
    llMealFeeds.removeAllViews()

    // All circles built in this method share this one params object, with a margin_small top
    // margin.
    val layoutParams = LinearLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT
    )
    layoutParams.setMargins(0, context.resources.getDimensionPixelSize(R.dimen.margin_small), 0, 0)

    // An empty string means that unit did not appear. If several MILK feeds use the same unit, the
    // last one overwrites the earlier value.
    var milkMinutesString = ""
    var milkMgString = ""
    var milkMlString = ""
    // Go throug the mealfeeds to categorize what type feeds we have in the meal
    for (mealFeed in mealModel!!.mealFeeds!!) {
      when (mealFeed!!.feedType) {
        FeedType.MILK -> {
          when (mealFeed!!.unit) {
            Unit.ML -> milkMlString = formatter.formatDoubleWithTwoDecimalsToString(
              mealFeed.quantity!!
            ) + " ml"
            Unit.MG -> milkMgString = formatter.formatDoubleWithTwoDecimalsToString(
              mealFeed.quantity!!
            ) + " mg"
            Unit.MIN -> milkMinutesString =
              formatter.formatDoubleWithTwoDecimalsToString(mealFeed.quantity!!) + " perc"
            else -> {}
          }
        }
        else -> {}
      }

    }

    var circleItemMealHorizontalMilk: CircleItemMealHorizontal? = null
    var circleItemMealHorizontalFormula: CircleItemMealHorizontal? = null
    var circleItemMealHorizontalJuniorDrink: CircleItemMealHorizontal? = null
    for (mealFeed in mealModel!!.mealFeeds!!) {
      when (mealFeed!!.feedType) {
        // Set up the valid circle items based on the feed types
        FeedType.MILK -> {
          // Only the first MILK feed creates the circle. Its label still combines every milk
          // amount gathered in the first pass, in the order minutes, mg, ml.
          if (circleItemMealHorizontalMilk == null) {
            circleItemMealHorizontalMilk = CircleItemMealHorizontal(context)
            circleItemMealHorizontalMilk.layoutParams = layoutParams
            var milkStatusString = ""
            if (milkMinutesString.isNotBlank()) {
              milkStatusString += milkMinutesString + " + "
            }

            if (milkMgString.isNotBlank()) {
              milkStatusString += milkMgString + " + "
            }

            if (milkMlString.isNotBlank()) {
              milkStatusString += milkMlString + " + "
            }

            // Example: with minutes and ml present, the label becomes "<milk> - <min> perc + <ml>
            // ml" once the trailing " + " is cut off. With no amounts, the label ends in "- " and
            // is left as it is.
            var labelString = context.getString(R.string.milk) + " - $milkStatusString"
            if (labelString.endsWith(" + ")) {
              labelString = labelString.substring(0, labelString.length - 3)
            }
            circleItemMealHorizontalMilk.setLabel(labelString)

            val imageView =
              circleItemMealHorizontalMilk.findViewById<ShapeableImageView>(R.id.ivImage)

            imageView.background = ContextCompat.getDrawable(context, R.drawable.ic_milk)
          }
        }
        // Each FORMULA feed builds a new circle and replaces the holder. The label reads the
        // quantity as ml no matter what the feed's unit is.
        FeedType.FORMULA -> {
          circleItemMealHorizontalFormula = CircleItemMealHorizontal(context)
          circleItemMealHorizontalFormula.layoutParams = layoutParams
          val labelText =
            context.getString(R.string.formula) + " " + formatter.formatDoubleWithTwoDecimalsToString(
              mealFeed.quantity!!
            ) + " ml"
          circleItemMealHorizontalFormula.setLabel(labelText)

          val imageView =
            circleItemMealHorizontalFormula.findViewById<ShapeableImageView>(R.id.ivImage)
          imageView.background = ContextCompat.getDrawable(context, R.drawable.ic_formula)
        }
        // Same pattern as formula, but the label uses " - " between the name and the quantity.
        FeedType.JUNIOR_DRINK -> {
          circleItemMealHorizontalJuniorDrink = CircleItemMealHorizontal(context)
          circleItemMealHorizontalJuniorDrink.layoutParams = layoutParams
          val labelText =
            context.getString(R.string.junior_drink) + " - " + formatter.formatDoubleWithTwoDecimalsToString(
              mealFeed.quantity!!
            ) + " ml"
          circleItemMealHorizontalJuniorDrink.setLabel(labelText)

          val imageView =
            circleItemMealHorizontalJuniorDrink.findViewById<ShapeableImageView>(R.id.ivImage)
          imageView.background = ContextCompat.getDrawable(context, R.drawable.ic_junior_drink)
        }
        else -> {}
      }
      // Detaching and re-adding moves a circle that is already attached to the end. So after each
      // feed the current holders sit in the order milk, formula, junior drink. For example, feeds
      // [FORMULA, MILK] end up as milk then formula.
      if (circleItemMealHorizontalMilk != null) {
        (circleItemMealHorizontalMilk.parent as? ViewGroup)?.removeView(circleItemMealHorizontalMilk)
        llMealFeeds.addView(circleItemMealHorizontalMilk)
      }
      if (circleItemMealHorizontalFormula != null) {
        (circleItemMealHorizontalFormula.parent as? ViewGroup)?.removeView(
          circleItemMealHorizontalFormula
        )
        llMealFeeds.addView(circleItemMealHorizontalFormula)
      }
      if (circleItemMealHorizontalJuniorDrink != null) {
        (circleItemMealHorizontalJuniorDrink.parent as? ViewGroup)?.removeView(
          circleItemMealHorizontalJuniorDrink
        )
        llMealFeeds.addView(circleItemMealHorizontalJuniorDrink)
      }
    }

    // One more view for the solid meal holders
    if (mealModel?.mealFoods != null && mealModel?.mealFoods?.isNotEmpty() == true && (mealModel?.mealFoods?.size != 1 || mealModel?.mealFoods?.get(
        0
      )?.name != null)
    ) {
      // Added after the loop so it comes last. The condition leaves it out when the foods list
      // holds a single item with a null name.
      val circleItemMealHorizontalSolidMeals = CircleItemMealHorizontal(context)
      circleItemMealHorizontalSolidMeals.layoutParams = layoutParams
      val labelText = context.getString(R.string.solid_meal)
      circleItemMealHorizontalSolidMeals.setLabel(labelText)

      val imageView =
        circleItemMealHorizontalSolidMeals.findViewById<ShapeableImageView>(R.id.ivImage)
      imageView.background = ContextCompat.getDrawable(context, R.drawable.ic_solid_meal)

      llMealFeeds.addView(circleItemMealHorizontalSolidMeals)
    }
  }

  private fun setupSolidMeals() {
    // Solid meals view not required
    if (mealModel?.mealFoods == null || mealModel?.mealFoods?.isEmpty() == true) {
      // Hidden when the foods list is null or empty, and nothing else is built.
      flSolidMeals.visibility = View.GONE
      return
    }

    flSolidMeals.removeAllViews()
    flSolidMeals.visibility = View.VISIBLE

    // A separate params object with end and bottom margins for the food items.
    val layoutParams = LinearLayout.LayoutParams(
      LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT
    )
    layoutParams.setMargins(
      0, 0, context.resources.getDimensionPixelSize(R.dimen.margin_extra_small),
      context.resources.getDimensionPixelSize(R.dimen.margin_medium)
    )

    mealModel!!.mealFoods?.forEach { meal ->
      // No more than 12 solid meals can be camegorised now
      if (flSolidMeals.childCount < 12) {
        val circleItemMealVertical = CircleItemMealVertical(context)
        circleItemMealVertical.layoutParams = layoutParams

        if (meal!!.name != null) {
          circleItemMealVertical.setLabel(meal!!.name!!)
        }
        if (meal.imageURL != null) {
          val imageView = circleItemMealVertical.findViewById<ImageView>(R.id.ivImage)
          // Loads the food image through ImageHelper, with background_head_image as the fallback
          // drawable and the screen width converted to dp as the last argument. This runs before
          // the name check at the next step.
          ImageHelper.loadImageUsingCacheInto(
            context,
            meal.imageURL!!,
            imageView,
            R.drawable.background_head_image,
            ViewHelper.pixelToDp(ViewHelper.getScreenWidth(context))
          )
        }

        // Foods without a name are built but not attached.
        if (meal!!.name != null) {
          flSolidMeals.addView(circleItemMealVertical)
        }
      }
    }

  }

  fun setTitle(title: String?) {
    // Only null hides the title. An empty string stays visible.
    if (title == null) {
      tvTitle.visibility = View.GONE
    } else {
      tvTitle.text = title
      tvTitle.visibility = View.VISIBLE
    }
  }

  fun setCommentLabel(comment: String?) {
    // Unlike setTitle, an empty comment also hides the label. A blank comment such as " " is still
    // shown.
    if (comment == null || comment.isEmpty()) {
      tvComment.visibility = View.GONE
    } else {
      tvComment.text = comment
      tvComment.visibility = View.VISIBLE
    }
  }

  /**
   * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) as it is.
   */
  fun setEndIconVisibility(visibility: Int) {
    ivIconEnd.visibility = visibility
  }
}
