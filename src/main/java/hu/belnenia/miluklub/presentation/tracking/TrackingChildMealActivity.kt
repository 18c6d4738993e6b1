/*
 * Records or edits one meal for a child: milk, formula and junior drink amounts, foods picked from
 * category rows, the date, the time, the meal's number in the day, and a note. Every input edit
 * runs validateInput, which enables the header's record button only when a meal number is chosen
 * and some amount or food is given. Changing the date or meal number asks the presenter for a meal
 * already stored there. That answer comes back through handleMealModelResult, which either marks
 * the form ready to save or offers to open the existing meal. The presenter also supplies food
 * categories and stored meals, which fill the form through handleFoodCategoriesResult and
 * loadMealData. When the code fills the date, time or meal number itself, it first detaches that
 * field's stored TextWatcher and attaches a new one afterwards, so its own writes don't start
 * another lookup.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.DialogInterface
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.TriButtonValue
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.FeedingExpandableRow
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IFeedingExpandableRowClickListener
import hu.belnenia.miluklub.presentation.base.uicomponents.TrackingSection
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.FeedType
import hu.belnenia.miluklub.stub.FoodCategoryModel
import hu.belnenia.miluklub.stub.FoodModel
import hu.belnenia.miluklub.stub.MealFeedModel
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.stub.Unit as MeasureUnit
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter
import kotlinx.android.synthetic.main.activity_tracking_child_meal.*
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Works as the view side of ITrackingChildMealPresenter; the override methods are the entry points
 * the presenter side can call back into.
 */
class TrackingChildMealActivity : BaseActivity(), ITrackingChildMealActivity {

    /**
     * Injected through Koin; it also holds the user's feeding and junior drink preferences that
     * decide which sections are shown.
     */
    private val trackingPresenter by inject<ITrackingChildMealPresenter>()
    private val formatter by inject<IFormatter>()

    /**
     * Hands the injected presenter to the base activity so it can drive the presenter's lifecycle.
     */
    override fun getPresenter(): ICvPresenter {
        return trackingPresenter
    }

    /**
     * Id of the meal being edited. Null or 0 means a new meal, and assembleMealModelFromInput then
     * leaves the id unset.
     */
    var mealModelId: Long? = null
    /**
     * The stored meal last loaded into the form. shouldPreviouslySelectedMealBeDeleted compares
     * the current date and meal number against it.
     */
    var mealModel: MealModel? = null
    /**
     * One row per food category, in the order handleFoodCategoriesResult added them; food
     * selection, validation and meal loading all walk this list.
     */
    private val rowList = ArrayList<FeedingExpandableRow>()
    var child: ChildModel? = null

    /**
     * Prompt view for opting in to feeding tracking. It is created once and reused when the
     * visibility methods run again.
     */
    private var emptyFeedingSection: TrackingSection? = null

    /**
     * previouslySelectedDate and previouslySelectedTime are captured in beforeTextChanged.
     * Together with previouslySelectedMealSequence they are what the overwrite dialog's cancel
     * button restores.
     */
    private var previouslySelectedDate: String? = null
    private var selectedDate: Date = Date()
    private var selectedTime: Date? = null
    private var previouslySelectedTime: String? = null
    private var previouslySelectedMealSequence: Int? = null

    /**
     * The watchers are kept so they can be removed before the code itself writes into the date,
     * time or meal number field.
     */
    private var datePickerChangeListener: TextWatcher? = null
    private var timePickerChangeListener: TextWatcher? = null
    private var mealSequenceChangeListener: TextWatcher? = null

    /**
     * False until a lookup finds no meal at the chosen date and number, or until a meal is loaded;
     * while false, saving first runs that lookup.
     */
    private var isReadyToSave = false

    /**
     * Dirty flag: input edits set it, and loadMealData clears it. onBackPressed asks for
     * confirmation only while it is true.
     */
    private var shouldWarnBeforeLeavingScreen = false

    //-------------------------------------------- INIT - SETUP --------------------------------------------//
    override fun initContent() {
        // The header and the intent extras must be handled first, because the branch below needs
        // the child, and the visibility setup after it needs the child's birth date.
        setContentView(R.layout.activity_tracking_child_meal)
        setupHeader()
        handleIntentExtras()

        // With feeding opted in, categories load first, and handleFoodCategoriesResult then calls
        // getMealByIdIfPossible, so the rows exist before a stored meal selects foods in them.
        if (trackingPresenter.feedingPreference) {
            if (child != null) {
                trackingPresenter.getFoodCategories(true)
            }
        } else {
            getMealByIdIfPossible()
        }

        setSectionsVisibilityByAge()
        // The date is filled before setupListeners attaches the date watcher, so this first write
        // triggers no lookup and doesn't mark the form dirty.
        setCurrentDateAndTime()
        configureMealSequenceChooser()
        setupTriButtonListeners()
        setupListeners()
    }

    private fun handleIntentExtras() {
        val bundle = intent.extras
        if (bundle != null) {
            // The child is looked up by id in the presenter's children list. Bundle.getLong yields
            // 0 for a missing key.
            bundle.getLong("EXTRA_PARAM_CHILD_ID").let { id ->
                child = trackingPresenter.getChildrenList().firstOrNull { it.id == id }!!
            }
            // A missing extra gives 0 here, which getMealByIdIfPossible and
            // assembleMealModelFromInput treat the same as no meal.
            bundle.getLong("EXTRA_PARAM_MEAL_MODEL_ID").let {
                mealModelId = it
            }
        }
    }

    /**
     * configureNotes(null) sets up the note field's touch, IME and focus behaviour and starts it
     * empty.
     */
    private fun setupListeners() {
        setupOnDateClickListeners()
        setupExpansionClickListeners()
        setupInputChangeListeners()
        configureNotes(null)
    }

    /**
     * All three amount fields share one pattern: the IME Done action hides the keyboard, and each
     * text change marks the form dirty and revalidates.
     */
    private fun setupInputChangeListeners() {
        bifvMilkAmount.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                hideKeyboardAndRemoveFocusFrom(clMainSection)
            }
        }, EditorInfo.IME_ACTION_DONE)
        bifvMilkAmount.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                shouldWarnBeforeLeavingScreen = true
                validateInput()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        bifvFormulaAmount.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                hideKeyboardAndRemoveFocusFrom(clMainSection)
            }
        }, EditorInfo.IME_ACTION_DONE)
        bifvFormulaAmount.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                shouldWarnBeforeLeavingScreen = true
                validateInput()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        bifvJuniorDrinkAmount.setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
            override fun onKeyboardButtonClicked() {
                hideKeyboardAndRemoveFocusFrom(clMainSection)
            }
        }, EditorInfo.IME_ACTION_DONE)
        bifvJuniorDrinkAmount.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                shouldWarnBeforeLeavingScreen = true
                validateInput()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The meal number chooser gets its watcher here. The date and time watchers come from
        // setupOnDateClickListeners.
        setupMealSequenceChangeListener()

        configureAutomaticHeightAdjustmentForNotes()
    }

    private fun setupFoodChangeListeners() {
        // Food rows only exist after categories load, so this runs from
        // handleFoodCategoriesResult. Each row's listener is replaced, so calling this again
        // leaves one listener per row.
        rowList.forEach { row ->
            row.iFeedingExpandableRowClickListener = (object : IFeedingExpandableRowClickListener {
                override fun onFoodSelected(isSelected: Boolean) {
                    shouldWarnBeforeLeavingScreen = true
                    validateInput()
                }
            })
        }
    }

    /**
     * Only non-blank text marks the form dirty and resizes the field.
     */
    private fun configureAutomaticHeightAdjustmentForNotes() {
        cvacNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(text: Editable) {
                if (!text.isBlank()) {
                    shouldWarnBeforeLeavingScreen = true
                    adjustInputFieldHeight()
                }
            }
        })
    }

    /**
     * Multi-line notes grow with their content. A single line goes back to the fixed height from
     * the forum_comment_input_height dimension.
     */
    private fun adjustInputFieldHeight() {
        val layoutParams = cvacNotes.layoutParams

        if (cvacNotes.lineCount > 1) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams.height = resources.getDimension(R.dimen.forum_comment_input_height).toInt()
        }

        cvacNotes.layoutParams = layoutParams
    }

    /**
     * With a known child, sections follow the child's age and the stored preferences. Without one,
     * both opt-in prompts are shown.
     */
    override fun setSectionsVisibilityByAge() {
        if (child?.id != null) {
            setSectionsVisibilityByAgeWithChild()
        } else {
            setSectionsVisibilityByAgeWithoutChild()
        }
    }

    private fun setSectionsVisibilityByAgeWithChild() {
        // Age in milliseconds from the birth date to now. The birth date must be set, because the
        // !! throws otherwise.
        val childDateInMillis = Date().time - child?.birthDate?.time!!

        // Example: a child born 200 days ago fails this check (200 is not above 330), so the
        // junior drink label is hidden, but passes the check below (200 > 120), so the feeding
        // section appears.
        if (TimeUnit.MILLISECONDS.toDays(childDateInMillis) > 330L) {
            // Until the user opts in, a prompt with an article link replaces the junior drink
            // fields.
            if (!trackingPresenter.juniorDrinkPreference) {
                llJuniorDrink.visibility = View.VISIBLE
                val trackingSection = TrackingSection(this)
                val juniorDrinkDescription = getLanguageString(R.string.junior_drink_description)
                val alsoRecordThis = getString(R.string.also_record_this)
                trackingSection.setData(null, null, juniorDrinkDescription, alsoRecordThis)
                trackingSection.findViewById<TextView>(R.id.tvContent).handleUrlClicks {
                    navigate(
                        ArticleDetailsActivity::class.java, Pair(
                            "EXTRA_PARAM_ARTICLE_URL",
                            "tejalapu-taplalek-1-eves-korban-gum"
                        )
                    )
                }

                // Opting in reveals the junior drink input and stores the preference through the
                // presenter right away.
                trackingSection.setOnButtonClickListener {
                    tvJuniorDrinkLabel.visibility = View.VISIBLE
                    ivJuniorDrinkChevron.visibility = View.VISIBLE
                    bifvJuniorDrinkAmount.visibility = View.VISIBLE
                    llJuniorDrink.visibility = View.GONE

                    trackingPresenter.juniorDrinkPreference = true
                }

                llJuniorDrink.addView(trackingSection)
            } else {
                tvJuniorDrinkLabel.visibility = View.VISIBLE
                ivJuniorDrinkChevron.visibility = View.VISIBLE
                bifvJuniorDrinkAmount.visibility = View.VISIBLE
                llJuniorDrink.visibility = View.GONE
            }

        } else {
            // Only tvJuniorDrink is hidden here; the junior drink input fields are left as they
            // are.
            tvJuniorDrink.visibility = View.GONE
        }

        if (TimeUnit.MILLISECONDS.toDays(childDateInMillis) > 120L) {
            tvFeedingLabel.visibility = View.VISIBLE
            llFoodTypes.visibility = View.VISIBLE

            // Without the feeding preference, the food area shows just the prompt; its button
            // stores the preference, loads the categories and removes the prompt.
            if (!trackingPresenter.feedingPreference) {
                // Created only once, so repeated calls reuse the same view instead of stacking new
                // prompts.
                if (emptyFeedingSection == null) {
                    emptyFeedingSection = TrackingSection(this)
                }
                emptyFeedingSection!!.setData(
                    null,
                    null,
                    getString(R.string.feeding_description),
                    getString(R.string.also_record_this)
                )
                emptyFeedingSection!!.findViewById<TextView>(R.id.tvContent).handleUrlClicks {
                    navigate(
                        ArticleDetailsActivity::class.java, Pair(
                            "EXTRA_PARAM_ARTICLE_URL",
                            "a-hozzataplalas-utemezese-a-babanal-ht"
                        )
                    )
                }
                emptyFeedingSection!!.setOnButtonClickListener {
                    trackingPresenter.feedingPreference = true
                    trackingPresenter.getFoodCategories(true)
                    emptyFeedingSection?.let {
                        llFoodTypes.removeView(it)
                    }
                }

                // Clearing the container first means the reused prompt isn't added while it
                // already sits in this parent, and any earlier rows are dropped.
                llFoodTypes.removeAllViews()
                llFoodTypes.addView(emptyFeedingSection)
                llFoodTypes.visibility = View.VISIBLE
            } else {
                // With feeding opted in, only the prompt is removed; the category rows loaded in
                // initContent stay.
                emptyFeedingSection?.let {
                    llFoodTypes.removeView(it)
                }
            }

        } else {
            tvFeedingLabel.visibility = View.GONE
            llFoodTypes.visibility = View.GONE
        }

    }

    /**
     * With no child, the opt-in clicks are only kept in hasClickedJuniorDrink and
     * hasClickedFeeding; handleSaveSequence writes them to the presenter preferences when a meal
     * is uploaded.
     */
    private fun setSectionsVisibilityByAgeWithoutChild() {
        hasClickedJuniorDrink = false
        hasClickedFeeding = false

        // Both prompts are shown regardless of age, because there is no birth date to test.
        llJuniorDrink.visibility = View.VISIBLE
        val trackingSection = TrackingSection(this)
        trackingSection.setData(
            null,
            null,
            getString(R.string.junior_drink_description),
            getString(R.string.also_record_this)
        )

        trackingSection.findViewById<TextView>(R.id.tvContent).handleUrlClicks {
            navigate(
                ArticleDetailsActivity::class.java, Pair(
                    "EXTRA_PARAM_ARTICLE_URL",
                    "tejalapu-taplalek-1-eves-korban-gum"
                )
            )
        }

        // Records the choice locally instead of setting juniorDrinkPreference, so the preference
        // is stored only if a meal is actually saved.
        trackingSection.setOnButtonClickListener {
            hasClickedJuniorDrink = true

            tvJuniorDrinkLabel.visibility = View.VISIBLE
            ivJuniorDrinkChevron.visibility = View.VISIBLE
            bifvJuniorDrinkAmount.visibility = View.VISIBLE
            llJuniorDrink.visibility = View.GONE
        }

        llJuniorDrink.addView(trackingSection)

        // Shows the feeding prompt. Unlike the child case, it gets the feeding title, and its
        // button also shows the feeding label.
        if (!hasClickedFeeding) {
            if (emptyFeedingSection == null) {
                emptyFeedingSection = TrackingSection(this)
            }

            emptyFeedingSection!!.setData(
                getString(R.string.feeding),
                null,
                getString(R.string.feeding_description),
                getString(R.string.also_record_this)
            )
            emptyFeedingSection!!.findViewById<TextView>(R.id.tvContent).handleUrlClicks {
                navigate(
                    ArticleDetailsActivity::class.java,
                    Pair(
                        "EXTRA_PARAM_ARTICLE_URL",
                        "a-hozzataplalas-utemezese-a-babanal-ht"
                    )
                )
            }
            emptyFeedingSection!!.setOnButtonClickListener {
                hasClickedFeeding = true
                tvFeedingLabel.visibility = View.VISIBLE
                trackingPresenter.getFoodCategories(true)
                emptyFeedingSection?.let {
                    llFoodTypes.removeView(it)
                }
            }

            // Same reuse rule as the child case: empty the container before adding the single
            // prompt view.
            llFoodTypes.removeAllViews()
            llFoodTypes.addView(emptyFeedingSection)
            llFoodTypes.visibility = View.VISIBLE

        } else {
            emptyFeedingSection?.let {
                llFoodTypes.removeView(it)
            }

            tvFeedingLabel.visibility = View.VISIBLE
            trackingPresenter.getFoodCategories(true)
        }

    }

    /**
     * Replaces every URLSpan in the text with a ClickableSpan that passes the span's URL to
     * onClicked, so links run app code instead of opening the URL. The callers here ignore the URL
     * and open a fixed article.
     */
    fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
        val spannableBuilder = SpannableStringBuilder.valueOf(text)
        // Each new span covers the same start and end as the URLSpan it replaces. Text without URL
        // spans passes through unchanged.
        spannableBuilder.getSpans(0, spannableBuilder.length, URLSpan::class.java).forEach {
            spannableBuilder.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClicked?.invoke(it.url)
                    }
                },
                spannableBuilder.getSpanStart(it),
                spannableBuilder.getSpanEnd(it),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The original URLSpan is removed, so a tap fires only the replacement span.
            spannableBuilder.removeSpan(it)
        }
        text = spannableBuilder
        // Without LinkMovementMethod the TextView doesn't send taps to ClickableSpans, so the
        // links would do nothing.
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The tri button picks the milk unit: left is MIN, middle is MG, right is ML, matching
     * assembleMealFeedListFromInput. Only the left unit limits input to whole numbers.
     */
    private fun setupTriButtonListeners() {
        triButton.setOnLeftClickListener {
            // When switching to whole numbers, an existing decimal is cut down first. Example:
            // "12,7" becomes 12.7, and then "12". Text that doesn't parse is left as it is.
            if (!bifvMilkAmount.findViewById<EditText>(R.id.editText).text.isBlank()) {
                val amount = bifvMilkAmount.findViewById<EditText>(R.id.editText).text.toString()
                    .replace(',', '.').toDoubleOrNull()
                if (amount != null) {
                    bifvMilkAmount.findViewById<EditText>(R.id.editText).setText(amount.toInt().toString())
                }
            }
            bifvMilkAmount.findViewById<EditText>(R.id.editText).inputType =
                InputType.TYPE_CLASS_NUMBER
        }

        // Middle and right both allow decimal input.
        triButton.setOnMiddleClickListener {
            bifvMilkAmount.findViewById<EditText>(R.id.editText).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        triButton.setOnRightClickListener {
            bifvMilkAmount.findViewById<EditText>(R.id.editText).inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
    }

    /**
     * Each chevron toggles its own amount field. Expanding enlarges the label, shows the field and
     * hides the separator, and collapsing reverses all of this. Only milk also toggles the unit
     * tri button.
     */
    private fun setupExpansionClickListeners() {
        clMilkChevron.setOnClickListener {
            if (bifvMilkAmount.visibility == View.GONE) {
                tvMilkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_title_bigger))
                ivMilkChevron.setImageResource(R.drawable.ic_chevron_down)
                triButton.visibility = View.VISIBLE
                bifvMilkAmount.visibility = View.VISIBLE
                separatorMilk.visibility = View.GONE
            } else {
                tvMilkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_title))
                ivMilkChevron.setImageResource(R.drawable.ic_chevron_up)
                triButton.visibility = View.GONE
                bifvMilkAmount.visibility = View.GONE
                separatorMilk.visibility = View.VISIBLE
            }
        }

        clFormulaChevron.setOnClickListener {
            if (bifvFormulaAmount.visibility == View.GONE) {
                tvFormulaLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_title_bigger))
                ivFormulaChevron.setImageResource(R.drawable.ic_chevron_down)
                bifvFormulaAmount.visibility = View.VISIBLE
                separatorFormula.visibility = View.GONE
            } else {
                tvFormulaLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_title))
                ivFormulaChevron.setImageResource(R.drawable.ic_chevron_up)
                bifvFormulaAmount.visibility = View.GONE
                separatorFormula.visibility = View.VISIBLE
            }
        }

        clJuniorDrinkChevron.setOnClickListener {
            if (bifvJuniorDrinkAmount.visibility == View.GONE) {
                tvJuniorDrinkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_title_bigger))
                ivJuniorDrinkChevron.setImageResource(R.drawable.ic_chevron_down)
                bifvJuniorDrinkAmount.visibility = View.VISIBLE
                separatorJuniorDrink.visibility = View.GONE
            } else {
                tvJuniorDrinkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_title))
                ivJuniorDrinkChevron.setImageResource(R.drawable.ic_chevron_up)
                bifvJuniorDrinkAmount.visibility = View.GONE
                separatorJuniorDrink.visibility = View.VISIBLE
            }
        }
    }

    private fun setupOnDateClickListeners() {
        // The current calendar is passed as the date picker's maximum.
        bifvDate.setDatePickerMaxDate(Calendar.getInstance())
        setupDatePickerChangeListener()
        setupTimePickerChangeListener()
    }

    /**
     * The time text is parsed as "hours:minutes". Only hour and minute are set on today's
     * calendar, so selectedTime carries today's date with the chosen clock time.
     */
    private fun setupTimePickerChangeListener() {
        timePickerChangeListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Captures the text before each edit so the overwrite dialog's cancel button can
                // restore it.
                previouslySelectedTime = s.toString()
            }

            // Example: "08:30" gives HOUR_OF_DAY 8 and MINUTE 30. Every write to this field while
            // the watcher is attached must therefore be "hours:minutes", which is why the resets
            // detach it before writing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val timeArray = s.toString().split(":")
                val timePickerCalendar = Calendar.getInstance()
                timePickerCalendar.set(
                    Calendar.HOUR_OF_DAY,
                    timeArray[0].toInt()
                )
                timePickerCalendar.set(
                    Calendar.MINUTE,
                    timeArray[1].toInt()
                )
                selectedTime = timePickerCalendar.time
                shouldWarnBeforeLeavingScreen = true
                validateInput()
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        bifvTime.findViewById<EditText>(R.id.editText).addTextChangedListener(timePickerChangeListener)
    }

    private fun removeTimePickerChangeListener() {
        if (timePickerChangeListener != null) {
            bifvTime.findViewById<EditText>(R.id.editText).removeTextChangedListener(timePickerChangeListener)
        }
    }

    /**
     * Each call creates a new watcher and replaces the stored one, so
     * removeDatePickerChangeListener must run before it, or the earlier watcher could no longer be
     * removed.
     */
    private fun setupDatePickerChangeListener() {
        datePickerChangeListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previouslySelectedDate = s.toString()
            }

            // selectedDate follows the text, and the stored meal's date is derived from
            // selectedDate.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                selectedDate = IDateHelper.convertStringToDate(s.toString())
                shouldWarnBeforeLeavingScreen = true
                validateInput()

                // A changed date only triggers a lookup once a meal number is chosen
                // (getSequenceFromInput returns 0 otherwise) and a child is known; the lookup
                // doesn't save.
                if (getSequenceFromInput() != 0 && child != null) {
                    trackingPresenter.getMealsByDate(
                        child!!.id!!,
                        IDateHelper.convertStringToDate(bifvDate.text.toString()),
                        getSequenceFromInput(),
                        null,
                        null,
                        false,
                        true
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        bifvDate.findViewById<EditText>(R.id.editText).addTextChangedListener(datePickerChangeListener)
    }

    /**
     * Removes only the watcher currently stored; the null check covers calls made before it has
     * been created.
     */
    private fun removeDatePickerChangeListener() {
        if (datePickerChangeListener != null) {
            bifvDate.findViewById<EditText>(R.id.editText).removeTextChangedListener(datePickerChangeListener)
        }
    }


    //-------------------------------------------- SETUP - UPDATE UI --------------------------------------------//
    private fun configureMealSequenceChooser() {
        // Offers meal numbers 1 through 10, each formatted with the nth_meal string.
        val items = ArrayList<String>()
        for (index in 1..10) {
            items.add(String.format(getString(R.string.nth_meal), index))
        }

        bifvChooser.configureChooser(
            items,
            getString(R.string.meal_select_meal_sequence_chooser_title)
        )
    }

    /**
     * Defaults to today's date and an empty time, so selectedTime stays null until the user picks
     * a time.
     */
    private fun setCurrentDateAndTime() {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        bifvDate.text =
            IDateHelper.formatDateToString(calendar.time)
        bifvTime.text = ""
    }

    /**
     * Left header button goes back through onBackPressed, which keeps the unsaved-changes check.
     * Right header button is the record action.
     */
    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }

                if (button == HeaderButtonType.RIGHT) {
                    onRecordButtonPressed()
                }
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)

        // Starts disabled; validateInput enables it.
        setRecordButtonEnabledState(false)
    }

    /**
     * The confirmation appears only for a logged-in user with unsaved edits.
     */
    override fun onBackPressed() {
        if (shouldWarnBeforeLeavingScreen && trackingPresenter.isLoggedIn()) {
            showLeaveScreenConfirmationDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Cancel only closes the dialog.
     */
    private fun showLeaveScreenConfirmationDialog() {
        val dialog = buildDialog(
            title = getString(R.string.tracking_leave_screen_dialog_title),
            message = getLanguageString(R.string.tracking_leave_screen_dialog_message)
        )

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getLanguageString(R.string.cancel)
        ) { _, _ ->
            dialog.dismiss()
        }

        // Calls the superclass directly, so confirming leaves without passing through the dirty
        // check again.
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getLanguageString(R.string.go_back)
        ) { _, _ ->
            super.onBackPressed()
        }
        dialog.show()
    }

    /**
     * Logged-out users are sent to registration. A missing child is replaced by the first born
     * child, or the user is asked to add one. A stored meal whose date or number changed is
     * deleted first, with a request to save afterwards.
     */
    private fun onRecordButtonPressed() {
        if (trackingPresenter.isLoggedIn()) {
            if (child == null) {
                if (trackingPresenter.hasBornChild()) {
                    // Picks the first entry of the presenter's born-child list; hasBornChild is
                    // checked first so the list has an entry.
                    child = trackingPresenter.getBornChildren(true)[0]
                    if (shouldPreviouslySelectedMealBeDeleted()) {
                        trackingPresenter.deleteMealModel(
                            mealModel!!.id!!,
                            child!!.id!!,
                            shouldSaveAfterwards = true,
                            showLoader = true
                        )
                    } else {
                        handleSaveSequence(true)
                    }
                } else {
                    trackingPresenter.showAddChildPopup()
                }
            } else {
                if (shouldPreviouslySelectedMealBeDeleted()) {
                    trackingPresenter.deleteMealModel(
                        mealModel!!.id!!,
                        child!!.id!!,
                        shouldSaveAfterwards = true,
                        showLoader = true
                    )
                } else {
                    handleSaveSequence()
                }
            }
        } else {
            // The "child_food" argument is passed to the presenter's registration flow.
            trackingPresenter.startPopupRegistrationFlow(
                false,
                "child_food"
            )
        }
    }

    /**
     * True only when a meal was loaded and the form now points elsewhere. Example: a meal loaded
     * for date D as number 2 and changed to number 3 returns true. Keeping date D with number 2,
     * or a loaded meal with no number, returns false.
     */
    private fun shouldPreviouslySelectedMealBeDeleted(): Boolean {
        if (mealModel != null) {
            // The date field is converted to the same UTC form that assembleMealModelFromInput
            // stores, so equal days compare as equal.
            return if (!(
                        mealModel!!.date == IDateHelper.convertStringDateToUTCDate(
                            bifvDate.text!!
                        )
                                && (mealModel!!.sequence == null
                                || mealModel!!.sequence == getSequenceFromInput())
                        )
            ) {
                true
            } else {
                false
            }
        } else {
            return false
        }
    }

    /**
     * Builds the meal from the form for upload.
     */
    private fun assembleMealModelFromInput(): MealModel {
        val mealModel = MealModel()

        // An id of 0 counts as no id, so the upload carries no id and the meal is created as new.
        if (mealModelId != null && mealModelId != 0.toLong()) {
            mealModel.id = mealModelId
        }

        mealModel.mealFeeds = assembleMealFeedListFromInput()
        mealModel.mealFoods = assembleMealFoodListFromInput()
        // The date is formatted and then parsed back into a UTC date, which normalises it the same
        // way shouldPreviouslySelectedMealBeDeleted does.
        mealModel.date =
            IDateHelper.convertStringDateToUTCDate(
                IDateHelper.formatDateToString(selectedDate)
            )
        // The time is left unset when none was picked.
        if (selectedTime != null) {
            mealModel.time = selectedTime!!
        }
        mealModel.sequence = getSequenceFromInput()
        mealModel.note = cvacNotes.text.toString()

        return mealModel
    }

    /**
     * One feed entry per non-empty amount field, so the list can hold zero to three entries.
     * Quantities pass through the formatter's two-decimal conversion.
     */
    private fun assembleMealFeedListFromInput(): ArrayList<MealFeedModel> {
        val mealFeedModels = ArrayList<MealFeedModel>()

        if (!areInputFieldsEmpty()) {

            if (!isInputFieldEmpty(bifvMilkAmount)) {
                mealFeedModels.add(
                    MealFeedModel().apply {
                        feedType = FeedType.MILK
                        quantity =
                            formatter.convertStringToDoubleWithTwoDecimals(
                                bifvMilkAmount.text!!
                            )
                        // With no tri button selection the milk entry gets a null unit.
                        unit = when (triButton.selected) {
                            TriButtonValue.LEFT -> MeasureUnit.MIN
                            TriButtonValue.MIDDLE -> MeasureUnit.MG
                            TriButtonValue.RIGHT -> MeasureUnit.ML
                            else -> null
                        }
                    }
                )
            }

            if (!isInputFieldEmpty(bifvFormulaAmount)) {
                mealFeedModels.add(
                    MealFeedModel().apply {
                        feedType = FeedType.FORMULA
                        quantity =
                            formatter.convertStringToDoubleWithTwoDecimals(
                                bifvFormulaAmount.text!!
                            )
                        unit = MeasureUnit.ML
                    }
                )
            }

            if (!isInputFieldEmpty(bifvJuniorDrinkAmount)) {
                mealFeedModels.add(
                    MealFeedModel().apply {
                        feedType = FeedType.JUNIOR_DRINK
                        quantity =
                            formatter.convertStringToDoubleWithTwoDecimals(
                                bifvJuniorDrinkAmount.text!!
                            )
                        unit = MeasureUnit.ML
                    }
                )
            }
        }

        return mealFeedModels
    }

    /**
     * Gathers the selected foods of every category row, in row order.
     */
    private fun assembleMealFoodListFromInput(): ArrayList<FoodModel> {
        val foodModels = ArrayList<FoodModel>()

        rowList.forEach { row ->
            row.selectedFoodList.forEach { model ->
                foodModels.add(model)
            }
        }

        return foodModels
    }

    /**
     * Returns 0 when the chooser is empty, and callers treat 0 as no meal number. Otherwise the
     * first word is taken with its last character dropped; example: a first word "3." gives 3.
     */
    private fun getSequenceFromInput(): Int {
        var sequence = 0
        if (bifvChooser.text != null && !bifvChooser.text!!.isBlank()) {
            sequence = bifvChooser.text.toString().split(" ")[0]
                .substring(0, bifvChooser.text.toString().split(" ")[0].length - 1).toInt()
        }
        return sequence
    }

    /**
     * A null sequence clears the chooser. The icon tint is set in both cases.
     */
    private fun setupSequenceInput(sequence: Int?) {
        if (sequence == null) {
            bifvChooser.text = ""
        } else {
            bifvChooser.text = String.format(getString(R.string.nth_meal), sequence)
        }
        bifvChooser.findViewById<ImageView>(R.id.ivIcon).setColorFilter(
            ResourcesCompat.getColor(resources, R.color.dark_grey, theme)
        )
    }

    /**
     * Shown when a lookup finds a stored meal at the chosen date and number that differs from the
     * loaded one. The user can open that meal, or roll back to the previous choice.
     */
    private fun showOverwriteMealDataDialog(mealModel: MealModel) {
        val dialog = buildDialog(
            title = getString(R.string.tracking_dialog_title_overwrite_weekly_weight_list_item),
            message = getLanguageString(R.string.tracking_dialog_message_overwrite_weekly_weight_list_item)
        )

        // Cancel puts back the meal number, date and time from before the change that triggered
        // the lookup.
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getLanguageString(R.string.cancel)
        ) { _, _ ->
            dialog.dismiss()
            resetMealSequenceToPreviouslySelected()
            resetDatePickerToPreviouslySelectedDate()
            resetTimePickerToPreviouslySelectedTime()
        }

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getLanguageString(R.string.open)
        ) { _, _ ->
            loadMealData(mealModel)
        }

        // Touching outside won't dismiss the dialog, so the user must either open the meal or roll
        // back.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Detaching the watcher keeps the restore from starting another lookup, which could reopen
     * this dialog.
     */
    private fun resetMealSequenceToPreviouslySelected() {
        removeMealSequenceChangeListener()
        setupSequenceInput(previouslySelectedMealSequence)
        setupMealSequenceChangeListener()
        validateInput()
    }

    /**
     * With nothing captured yet, today's date is used instead. selectedDate is set here by hand,
     * because the watcher is detached during the write.
     */
    private fun resetDatePickerToPreviouslySelectedDate() {
        removeDatePickerChangeListener()
        if (previouslySelectedDate == null) {
            previouslySelectedDate = IDateHelper.formatDateToString(Date())
        }
        bifvDate.text = previouslySelectedDate
        selectedDate = IDateHelper.convertStringToDate(previouslySelectedDate!!)
        setupDatePickerChangeListener()
        validateInput()
    }

    /**
     * Restores the earlier time text and rebuilds selectedTime from it; blank text gives a null
     * selectedTime.
     */
    private fun resetTimePickerToPreviouslySelectedTime() {
        removeTimePickerChangeListener()
        bifvTime.text = previouslySelectedTime ?: ""
        selectedTime = previouslySelectedTime?.takeIf { it.isNotBlank() }?.split(":")?.let { parts ->
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, parts[0].toInt())
                set(Calendar.MINUTE, parts[1].toInt())
            }.time
        }
        setupTimePickerChangeListener()
        validateInput()
    }

    /**
     * With a clear slot, the meal is uploaded. Otherwise the date and number are checked first;
     * handleMealModelResult, getting no meal back with a request to save, sets isReadyToSave and
     * calls this again.
     */
    override fun handleSaveSequence(shouldSaveAfterCheckingDate: Boolean) {
        // Opt-in clicks made without a known child become stored preferences only here, when a
        // meal is uploaded.
        if (isReadyToSave) {
            if (hasClickedFeeding) {
                trackingPresenter.feedingPreference = true
            }
            if (hasClickedJuniorDrink) {
                trackingPresenter.juniorDrinkPreference = true
            }
            trackingPresenter.uploadMealWithChildId(child!!.id!!, assembleMealModelFromInput())
        } else {
            trackingPresenter.getMealsByDate(
                child!!.id!!,
                IDateHelper.convertStringToDate(bifvDate.text.toString()),
                getSequenceFromInput(),
                null,
                null,
                shouldSaveAfterCheckingDate,
                true
            )
        }
    }

    /**
     * Clearing the id makes the next assembled meal carry no id, so it is uploaded as a new meal.
     */
    override fun deleteLocallyStoredMealModelId() {
        mealModelId = null
    }

    /**
     * The record button needs a meal number, plus at least one amount or one selected food.
     */
    private fun validateInput() {
        setRecordButtonEnabledState(
            validateMonthInput() &&
                    (!areInputFieldsEmpty() || hasSelectedFood())
        )
    }

    /**
     * The return inside the inline forEach leaves the whole function at the first selected food.
     */
    private fun hasSelectedFood(): Boolean {
        rowList.forEach { row ->
            row.foodCircleItems.forEach { foodCircleItem ->
                if (foodCircleItem.isItemSelected()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Passes when the meal number chooser holds non-blank text.
     */
    private fun validateMonthInput(): Boolean {
        return !(bifvChooser.text == null || bifvChooser.text!!.isBlank())
    }

    private fun areInputFieldsEmpty(): Boolean {
        return isInputFieldEmpty(bifvMilkAmount) && isInputFieldEmpty(bifvFormulaAmount) && isInputFieldEmpty(
            bifvJuniorDrinkAmount
        )
    }

    /**
     * Null text, blank text, or a lone "." or "," counts as empty, so a bare decimal separator
     * neither enables saving nor creates a feed entry.
     */
    private fun isInputFieldEmpty(inputField: BaseInputFieldView): Boolean {
        return inputField.text == null || inputField.text!!.isBlank() || inputField.text!!.isBlank() || inputField.text == "." || inputField.text == ","
    }

    //-------------------------------------------- SETUP - UTILS --------------------------------------------//
    private fun setRecordButtonEnabledState(isEnabled: Boolean) {
        header.setRightTextEnabledState(isEnabled)
    }

    /**
     * Adds one expandable row per category, even when its name or food list is null. Listeners are
     * attached only after all rows exist, and the stored meal loads after that so its foods can be
     * selected.
     */
    override fun handleFoodCategoriesResult(foodCategories: ArrayList<FoodCategoryModel>) {
        foodCategories.forEachIndexed { _, foodCategoryModel ->
            val row = FeedingExpandableRow(this)
            foodCategoryModel.categoryName?.let { row.setTitle(it) }
            foodCategoryModel.food?.let { row.setFoodList(it) }
            llFoodTypes.addView(row)
            rowList.add(row)
        }
        setupFoodChangeListeners()
        hideLoader()
        getMealByIdIfPossible()
    }

    /**
     * A stored meal is fetched only with a child and a non-zero id. Otherwise the first category
     * row is opened as a starting point.
     */
    private fun getMealByIdIfPossible() {
        if (child != null && mealModelId != null && mealModelId != 0.toLong()) {
            trackingPresenter.getMealById(
                child!!.id!!,
                mealModelId!!,
                true
            )
            return
        }
        expandFirstSectionIfNoFoodSelected()
    }

    /**
     * A null result means nothing is stored at that date and number, so saving can go ahead. A
     * stored meal matching the loaded one's date and number is reloaded; any other stored meal
     * triggers the overwrite dialog.
     */
    override fun handleMealModelResult(mealModel: MealModel?, shouldSaveAfterwards: Boolean) {
        if (mealModel == null) {
            isReadyToSave = true
            if (shouldSaveAfterwards) {
                handleSaveSequence()
            }
        } else {
            if (this.mealModel?.date == mealModel.date && this.mealModel?.sequence == mealModel.sequence) {
                loadMealData(mealModel)
            } else {
                showOverwriteMealDataDialog(mealModel)
            }
        }
    }

    /**
     * Fills the whole form from a stored meal and switches the screen to edit mode with a delete
     * button. mealFoods and mealFeeds must be non-null.
     */
    override fun loadMealData(mealModel: MealModel) {
        this.mealModel = mealModel
        this.mealModelId = mealModel.id
        isReadyToSave = true

        loadMealFoodData(mealModel.mealFoods!!)
        loadMealFeedData(mealModel.mealFeeds!!)
        expandFirstSectionIfNoFoodSelected()

        // The date watcher is detached while writing, so loading doesn't start a date lookup that
        // could open the overwrite dialog.
        removeDatePickerChangeListener()
        bifvDate.text = ""
        if (mealModel.date != null) {
            configureDate(mealModel.date!!)
            selectedDate = mealModel.date!!
        }
        setupDatePickerChangeListener()
        // Records the loaded values as the rollback point for the overwrite dialog.
        previouslySelectedDate = bifvDate.text

        removeMealSequenceChangeListener()
        bifvChooser.text = ""
        if (mealModel.sequence != null) {
            bifvChooser.text = String.format(getString(R.string.nth_meal), mealModel.sequence)
        }
        setupMealSequenceChangeListener()
        // Read back from the chooser text, which gives 0 when the meal has no number.
        previouslySelectedMealSequence = getSequenceFromInput()

        if (mealModel.mealFeeds != null) {
            mealModel.mealFeeds!!.forEach {
                if (it.feedType!! == FeedType.MILK) {
                    selectMilkUnit(it.unit)
                }
            }
        }
        mealModel.time?.let {
            configureTime(it)
        }
        if (mealModel.note != null) {
            configureNotes(mealModel.note)
        }

        hideLoader()
        header.setTitle(getString(R.string.edit))
        setupDeleteButton()

        // Loading fires the amount and food watchers, which mark the form dirty, so the flag is
        // cleared last.
        shouldWarnBeforeLeavingScreen = false
    }

    /**
     * Opens the first category row only when no row has a selected food, and only if rows exist.
     */
    private fun expandFirstSectionIfNoFoodSelected() {
        var hasSelectedFood = false
        rowList.forEach {
            if (it.hasSelectedItem()) {
                hasSelectedFood = true
            }
        }
        if (!hasSelectedFood) {
            if (rowList.isNotEmpty()) {
                rowList[0].expandSection()
            }
        }
    }

    /**
     * The delete button appears only after a meal is loaded, which also sets mealModelId.
     */
    private fun setupDeleteButton() {
        pbDelete.visibility = View.VISIBLE
        pbDelete.setOnClickListener {
            showDeleteMealConfirmationDialog()
        }
    }

    /**
     * Yes deletes the loaded meal by mealModelId for the current child; No only closes the dialog.
     */
    private fun showDeleteMealConfirmationDialog() {
        val dialog = buildDialog(
            title = getString(R.string.tracking_delete_daily_meal_confirmation_dialog_title),
            message = getLanguageString(R.string.tracking_delete_diary_confirmation_dialog_message)
        )

        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getLanguageString(R.string.no)
        ) { _, _ ->
            dialog.dismiss()
        }

        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            getLanguageString(R.string.yes)
        ) { _, _ ->
            trackingPresenter.deleteMealModel(
                mealModelId!!,
                child!!.id!!,
                showLoader = true
            )
        }
        dialog.show()
    }

    /**
     * Same removal pattern as the date and time watchers; only the stored watcher instance can be
     * removed.
     */
    private fun removeMealSequenceChangeListener() {
        if (mealSequenceChangeListener != null) {
            bifvChooser.findViewById<EditText>(R.id.editText).removeTextChangedListener(
                mealSequenceChangeListener
            )
        }
    }

    /**
     * Replaces the stored watcher, so callers detach the previous one first, as loadMealData and
     * resetMealSequenceToPreviouslySelected do.
     */
    private fun setupMealSequenceChangeListener() {
        mealSequenceChangeListener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                shouldWarnBeforeLeavingScreen = true
                validateInput()

                // Unlike the date watcher, this lookup requires a logged-in user, but it doesn't
                // check for a chosen number.
                if (trackingPresenter.isLoggedIn() && child?.id != null) {
                    trackingPresenter.getMealsByDate(
                        child!!.id!!,
                        IDateHelper.convertStringToDate(bifvDate.text.toString()),
                        getSequenceFromInput(),
                        null,
                        null,
                        false,
                        true
                    )
                }
            }
        }
        bifvChooser.findViewById<EditText>(R.id.editText).addTextChangedListener(mealSequenceChangeListener)
    }

    /**
     * Called once from setupListeners with null and again from loadMealData with the stored note.
     * Each call sets all the listeners again.
     */
    private fun configureNotes(text: String?) {
        // While the note field is focused, the parent is asked not to intercept touches, so the
        // field scrolls its own text instead of the page.
        cvacNotes.setOnTouchListener { view: View, event: MotionEvent ->
            if (cvacNotes.hasFocus()) {
                shouldWarnBeforeLeavingScreen = true
                view.parent.requestDisallowInterceptTouchEvent(true)
                // A scroll action gives interception back to the parent and consumes the event.
                // Every other event returns false so normal handling continues.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_SCROLL -> {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }
        cvacNotes.imeOptions = EditorInfo.IME_ACTION_DONE
        cvacNotes.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Returning false lets the Done action carry on with its default handling after the cursor
        // is hidden.
        cvacNotes.setOnEditorActionListener { v, actionId, event ->
            shouldWarnBeforeLeavingScreen = true
            cvacNotes.isCursorVisible = false
            false
        }
        configureAutomaticHeightAdjustmentForNotes()
        // Any focus change, gained or lost, hides the keyboard and clears focus from the main
        // section.
        cvacNotes.setOnFocusChangeListener { _, _ ->
            hideKeyboardAndRemoveFocusFrom(clMainSection)
        }
        cvacNotes.setText(text)
    }

    /**
     * Writes the formatted date into the date field; callers detach the date watcher first when a
     * lookup must not follow.
     */
    private fun configureDate(date: Date) {
        bifvDate.text = IDateHelper.formatDateToString(date)
    }

    /**
     * Writes the meal's time as hours and minutes. The time watcher stays attached and parses this
     * text back into selectedTime.
     */
    private fun configureTime(dateTime: Date) {
        bifvTime.text = IDateHelper.formatDateTimeToHoursAndMinutes(dateTime)
    }

    //-------------------------------------------- Data load --------------------------------------------//
    private fun loadMealFoodData(mealFoods: ArrayList<FoodModel>) {
        // Every row is first cleared and collapsed. Then each food whose id appears in the meal is
        // selected and its row expanded, so only rows with matches end up open.
        rowList.forEach { row ->
            row.deselectEveryFood()
            row.closeSection()
            row.foodModelList.forEach { foodModel ->
                mealFoods.forEach { mealFood ->
                    if (foodModel.id == mealFood.id) {
                        row.selectFood(foodModel)
                        row.expandSection()
                    }
                }
            }
        }
    }

    /**
     * All three amounts are cleared first, so a feed type missing from the meal leaves its field
     * empty. Feed types without a field are skipped.
     */
    private fun loadMealFeedData(mealFeeds: ArrayList<MealFeedModel>) {
        bifvMilkAmount.text = ""
        bifvFormulaAmount.text = ""
        bifvJuniorDrinkAmount.text = ""

        mealFeeds.forEach { mealFeed ->
            val formattedText = formatter.formatDoubleWithTwoDecimalsToString(mealFeed.quantity!!)
            when (mealFeed.feedType) {
                FeedType.MILK -> {
                    selectMilkUnit(mealFeed.unit)
                    bifvMilkAmount.text = formattedText
                }

                FeedType.FORMULA -> bifvFormulaAmount.text = formattedText

                FeedType.JUNIOR_DRINK -> bifvJuniorDrinkAmount.text = formattedText

                else -> {

                }
            }
        }
    }

    /**
     * Selects the tri button that matches the stored unit and sets the matching input type.
     */
    private fun selectMilkUnit(unit: MeasureUnit?) {
        when (unit) {
            MeasureUnit.MIN -> {
                triButton.selectButton(TriButtonValue.LEFT)
                bifvMilkAmount.findViewById<EditText>(R.id.editText).inputType = InputType.TYPE_CLASS_NUMBER
                if (bifvMilkAmount.text != null && !bifvMilkAmount.text!!.isBlank()) {
                    // MIN takes whole numbers, so a loaded amount is truncated. Example: "12.50"
                    // becomes 12.
                    bifvMilkAmount.text = bifvMilkAmount.text!!.toDouble().toInt().toString()
                }
            }

            MeasureUnit.MG -> {
                triButton.selectButton(TriButtonValue.MIDDLE)
                bifvMilkAmount.findViewById<EditText>(R.id.editText).inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }

            MeasureUnit.ML -> {
                triButton.selectButton(TriButtonValue.RIGHT)
                bifvMilkAmount.findViewById<EditText>(R.id.editText).inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }

            else -> {
                triButton.selectButton(TriButtonValue.LEFT)
                bifvMilkAmount.findViewById<EditText>(R.id.editText).inputType = InputType.TYPE_CLASS_NUMBER
                // An unknown or null unit falls back to MIN and clears the milk amount.
                bifvMilkAmount.text = ""
            }
        }
    }

    /**
     * Opt-in clicks made while no child is known. setSectionsVisibilityByAgeWithoutChild resets
     * them, and handleSaveSequence turns them into presenter preferences when a meal is uploaded.
     */
    private var hasClickedJuniorDrink = false
    private var hasClickedFeeding = false
}
