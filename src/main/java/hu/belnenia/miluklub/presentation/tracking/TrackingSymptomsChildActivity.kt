/*
 * Drives the child tracking screen, which has tabs for the mother, an unborn child and each born
 * child, and per-child sections for the symptom diary, the growth chart, meals and memory photos.
 * The presenter does the loading and answers through the handle* and refresh callbacks, and each
 * callback rebuilds its own container (llSymptomsDiary, llGrowthDiary, llMeals, llMemories) and
 * then re-highlights the current tab. The shared state is the current child, tabList (which runs
 * parallel to the tabs in tabLayout) and the selected memory fields. Choosing a born child's tab
 * sets child and calls loadDataForScreen, while choosing the mother or fetus tab navigates to
 * another screen and finishes this one. Memory photos are linked to a child through preferences: a
 * key built from the profile, child and memory ids maps to a local image path, which
 * onActivityResult writes and the row listeners read.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.DashPathEffect
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.exifinterface.media.ExifInterface
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.ktx.ParametersBuilder
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ActualHeaderType
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.HeaderType
import hu.belnenia.miluklub.enums.PersonType
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.renderer.CustomLineChartRenderer
import hu.belnenia.miluklub.presentation.base.renderer.MyFillFormatter
import hu.belnenia.miluklub.presentation.base.renderer.XAxisLabelRenderer
import hu.belnenia.miluklub.presentation.base.uicomponents.GrowthDiarySection
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IMemoryClickListener
import hu.belnenia.miluklub.presentation.base.uicomponents.IMemoryRowClickListener
import hu.belnenia.miluklub.presentation.base.uicomponents.ISymptomDiaryListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.MealTrackingSection
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryExpandableRow
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.SymptomDiarySegment
import hu.belnenia.miluklub.presentation.base.uicomponents.TrackingSection
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MealModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import hu.belnenia.miluklub.stub.PercentileDataType
import hu.belnenia.miluklub.stub.PercentileModel
import hu.belnenia.miluklub.stub.PercentileResultModel
import hu.belnenia.miluklub.stub.PercentileType
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.stub.SymptomDiaryModel
import hu.belnenia.miluklub.stub.SymptomDiaryType
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter
import hu.belnenia.miluklub.util.ImageHelper
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlinx.android.synthetic.main.activity_tracking_symptoms_child.*
import org.koin.android.ext.android.inject
import hu.belnenia.miluklub.presentation.tracking.ITrackingSymptomsChildActivity
import hu.belnenia.miluklub.presentation.tracking.ITrackingSymptomsChildPresenter

/**
 * Screen-side half of the child tracking view: it renders what ITrackingSymptomsChildPresenter
 * delivers and sends user actions back to it or navigates with child-id extras.
 */
class TrackingSymptomsChildActivity :
	BaseActivity(),
	ITrackingSymptomsChildActivity {

	/**
	 * Injected through Koin. initContent casts it to BasePresenter, so whatever is bound here must
	 * also extend BasePresenter, or that cast throws.
	 */
	private val trackingPresenter: ITrackingSymptomsChildPresenter by inject()

	private val iFormatter: IFormatter by inject()
	/**
	 * Maps memory keys from iFormatter.assembleMemoryKey to local image paths; a null or blank
	 * value is read throughout as "no image stored for this memory".
	 */
	private val preferences: IPreferences by inject()

	/**
	 * Index i describes the tab at position i in tabLayout, and the tab listener, selectFirstTab
	 * and selectCorrectTab all index it by tab position, so every addTab must be matched by
	 * exactly one add here in the same order. A null second means a placeholder tab with no child
	 * behind it.
	 */
	private var tabList: ArrayList<Pair<PersonType, ChildModel?>> = arrayListOf()
	/**
	 * Rows are appended by handleMemoryCategoriesResult; expandCorrectMemoryRows and
	 * refreshMemoryCategories walk every row held here.
	 */
	private var memoryExpandableRowList: ArrayList<MemoryExpandableRow> = arrayListOf()

	/**
	 * Starts at -1, which selectTab ignores because getTabAt returns null for an out-of-range
	 * index; it is set from the intent extra, by selectFirstTab, or by selectCorrectTab.
	 */
	override var tabPosition: Int = -1
	/**
	 * Set together with selectedMemoryListItem and selectedMemoryName by selectMemoryListItem
	 * before an image is chosen; onActivityResult and logMemoryAnalytics read them, and the !!
	 * there throws if a result arrives with no memory selected.
	 */
	private var selectedMemoryId: Long? = null
	private var selectedMemoryListItem: MemoryListItem? = null

	/**
	 * Kept as one instance so that handleLastMealResult can remove exactly this view from llMeals
	 * when a real meal arrives.
	 */
	private var emptyMealTrackingSection: TrackingSection? = null
	private var growthDiarySection: GrowthDiarySection? = null
	private var mealTrackingSection: MealTrackingSection? = null

	private var selectedMemoryName: String? = null
	/**
	 * The child whose data is on screen; nearly every navigation reads child!!.id!!, so those
	 * paths expect a loaded child with an id.
	 */
	override var child: ChildModel? = null
	override var children: ArrayList<ChildModel> = arrayListOf()
	override fun getPresenter(): ICvPresenter {
		return trackingPresenter
	}

	/**
	 * The layout must be set before any synthetic view (bottomNavigation, header) is touched, and
	 * children must be loaded before handleIntentExtras, because that method looks the child up by
	 * id in this list.
	 */
	override fun initContent() {
		setContentView(R.layout.activity_tracking_symptoms_child)
		bottomNavigation.initWithContext(this, trackingPresenter as BasePresenter)
		setupHeader()

		children = trackingPresenter.getChildren()
		handleIntentExtras()
	}

	/**
	 * With no extras nothing is loaded here. getInt without a default yields 0 when the tab index
	 * is missing, and a missing child id falls back to -1. A born child loads the full screen
	 * unless we are back from the zoom screen, in which case only the memory thumbnails are
	 * refreshed; an unborn or unknown child loads nothing here.
	 */
	private fun handleIntentExtras() {
		intent?.extras?.let {
			tabPosition = it.getInt("EXTRA_PARAM_TRACKING_TABINDEX")
			val childId = it.getLong("EXTRA_PARAM_CHILD_ID", -1)
			child = children.firstOrNull { it.id == childId }

			if (isChildCorrect(child) && !isResumedAfterImageZoomActivity()) {
				loadDataForScreen()
			} else if (isResumedAfterImageZoomActivity()) {
				refreshMemoryCategoriesFromInteractor()
			}
		}
	}

	/**
	 * lifecycleObserver comes from BaseActivity; a last opened ZoomImageActivity means this screen
	 * is resuming from the image viewer.
	 */
	private fun isResumedAfterImageZoomActivity(): Boolean {
		return lifecycleObserver.lastOpenedActivity is ZoomImageActivity
	}

	/**
	 * A logged-out user sees the membership header and placeholder versions of all three sections.
	 */
	override fun handleUnauthenticatedUse() {
		setHeaderUnathorized()
		setEmptyViews()
	}

	/**
	 * Rebuilds the memory list from scratch. The title and warning are made visible only for a
	 * non-empty list. A category whose memories are null still gets a row, but without a title,
	 * items or listeners. Logged-out users have every image cleared at once, and thumbnails are
	 * otherwise loaded only when a row is expanded.
	 */
	override fun handleMemoryCategoriesResult(memoryCategories: ArrayList<MemoryCategoryModel>) {
		llMemories.removeAllViews()
		if (memoryCategories.isNotEmpty()) {
			tvMemoriesTitle.visibility = View.VISIBLE
			tvMemoriesWarning.visibility = View.VISIBLE
		}
		memoryCategories.forEach {
			val memoryExpandableRow = MemoryExpandableRow(this)
			it.memories?.let { memories ->
				memoryExpandableRow.setTitle(it.name)
				memoryExpandableRow.setMemoryList(memories)
				memoryExpandableRow.memoryListItems.forEach { memoryListItem ->
					if (!trackingPresenter.isLoggedIn()) {
						memoryListItem.setImage(null)
					}
				}
				memoryExpandableRow.setIMemoryRowClickListener(object : IMemoryRowClickListener {
					override fun onRowExpanded(memoryExpandableRow: MemoryExpandableRow) {
						memoryExpandableRow.memoryListItems.forEach { memoryListItem ->
							if (trackingPresenter.isLoggedIn() && trackingPresenter.hasBornChild()) {
								// The key combines profile id, child id and memory id, so the same
								// memory holds a separate image per child. The !! calls need a
								// logged-in profile and a current child with ids.
								val key = iFormatter.assembleMemoryKey(trackingPresenter.getProfileModel()!!.id!!, child!!.id!!, memoryListItem.memoryModel!!.id!!)
								val uiKey = preferences.getString(key)

								if (!uiKey.isNullOrBlank()) {
									trackingPresenter.loadThumbnailImageToMemoryListItem(uiKey, memoryListItem)
								} else {
									memoryListItem.setImage(null)
								}
							} else {
								memoryListItem.setImage(null)
							}
						}
					}
				})
				// Clicks go through three gates: logged out starts registration, having no born
				// child opens the add-child popup, and otherwise the memory is selected and its
				// image is shown or a new one is chosen.
				memoryExpandableRow.setIMemoryClickListener(object : IMemoryClickListener {
					override fun onMemoryListItemClicked(memoryListItem: MemoryListItem) {
						if (!trackingPresenter.isLoggedIn()) {
							trackingPresenter.startPopupRegistrationFlow()
						} else if (!trackingPresenter.hasBornChild()) {
							trackingPresenter.showAddChildPopup()
						} else {
							// Must run before the key is built, because the key uses
							// selectedMemoryId set here.
							selectMemoryListItem(memoryListItem)
							val key = iFormatter.assembleMemoryKey(trackingPresenter.getProfileModel()!!.id!!, child!!.id!!, selectedMemoryId!!)
							val uiKey = preferences.getString(key)

							// An already stored image is shown zoomed, otherwise a new one is chosen
							if (key.isNotBlank() && !uiKey.isNullOrBlank()) {
								navigate(
									ZoomImageActivity::class.java,
									"EXTRA_PARAM_MEMORY_KEY" to key,
									"IMAGE_URI" to uiKey,
									"HEADER_TYPE" to HeaderType.MEMORY.ordinal
								)
							} else {
								// A result carrying the camera or gallery request code is stored
								// by onActivityResult under the key of the memory selected above.
								handleImageChoosing()
							}
						}
					}
				})
			}

			memoryExpandableRowList.add(memoryExpandableRow)

			llMemories.addView(memoryExpandableRow)
		}

		// Runs after every row exists, so each row that already has a stored image opens
		// immediately.
		expandCorrectMemoryRows()
	}

	/**
	 * Used when returning from the zoom screen, where the image of a memory may have been
	 * replaced, so the rows are refreshed instead of rebuilt.
	 */
	private fun refreshMemoryCategoriesFromInteractor() {
		trackingPresenter.refreshMemoryCategories()
	}

	/**
	 * Works on the rows already built rather than recreating them: each row is closed, its
	 * thumbnails are reloaded from the stored paths, and it is reopened if any item has an image.
	 * The profile and child !! calls require a logged-in user with a current child.
	 */
	override fun refreshMemoryCategories(memoryCategories: ArrayList<MemoryCategoryModel>) {
		memoryExpandableRowList.forEach {
			it.closeSection()
			it.memoryListItems.forEach { memoryListItem ->
				val key = iFormatter.assembleMemoryKey(trackingPresenter.getProfileModel()!!.id!!, child!!.id!!, memoryListItem.memoryModel!!.id!!)
				val uiKey = preferences.getString(key)

				if (!uiKey.isNullOrBlank()) {
					trackingPresenter.loadThumbnailImageToMemoryListItem(uiKey, memoryListItem)
					it.expandSection()
				} else {
					memoryListItem.setImage(null)
				}
			}
		}
	}

	/**
	 * memoryModel must be set on the item; its id becomes the memory part of the preferences key.
	 */
	private fun selectMemoryListItem(memoryListItem: MemoryListItem) {
		selectedMemoryListItem = memoryListItem
		selectedMemoryId = memoryListItem.memoryModel!!.id
		selectedMemoryName = memoryListItem.memoryModel!!.name
	}

	/**
	 * Closes every row, then expands a row if at least one of its items has a stored path. For
	 * example, a row with item A (path stored) and item B (none) ends up expanded. When logged
	 * out, every row stays closed.
	 */
	private fun expandCorrectMemoryRows() {
		memoryExpandableRowList.forEach { memoryExpandableRow ->
			memoryExpandableRow.closeSection()
			memoryExpandableRow.memoryListItems.forEach { memoryListItem ->
				if (trackingPresenter.isLoggedIn()) {
					val key = iFormatter.assembleMemoryKey(trackingPresenter.getProfileModel()!!.id!!, child!!.id!!, memoryListItem.memoryModel!!.id!!)
					val uiKey = preferences.getString(key)

					if (!uiKey.isNullOrBlank()) {
						memoryExpandableRow.expandSection()
					}
				}
			}
		}
	}

	/**
	 * Placeholder state for all three sections, used when logged out and when the first child tab
	 * has no born child.
	 */
	override fun setEmptyViews() {
		addEmptySymptomDiarySection()
		addEmptyGrowthDiarySection()
		addEmptyMealSection()
	}

	/**
	 * A no-op until a MealTrackingSection has been created by one of the meal callbacks.
	 */
	override fun setSummarySectionVisibility(visibility: Int) {
		mealTrackingSection?.setSummarySectionVisibility(visibility)
	}

	/**
	 * Placeholder growth section. Its button checks, in order, login, a born child, and a known
	 * gender before it opens growth data entry.
	 */
	override fun addEmptyGrowthDiarySection() {
		llGrowthDiary.removeAllViews()

		val section = TrackingSection(this@TrackingSymptomsChildActivity)
		val title = getString(R.string.growth_diary_section_title)
		val img = null
		val description = getString(R.string.growth_diary_section_description)
		val buttonText = resources.getString(R.string.record_new_growth_data)

		section.setData(
			title = title,
			subtitle = img,
			content = description,
			buttonLabel = buttonText
		)

		section.setOnButtonClickListener {
			if (trackingPresenter.isLoggedIn()) {
				if (trackingPresenter.hasBornChild()) {
					if (child != null) {
						// Re-reads the current child from the presenter's list by id, so a gender
						// saved on another screen is seen here.
						child = trackingPresenter.getChildrenList().firstOrNull { it -> child!!.id == it.id }
					}
					// Growth entry needs the child's gender; without it the add-child popup opens
					// for this child's id instead.
					if (child!!.gender != null) {
						this@TrackingSymptomsChildActivity.navigate(
							TrackingChildGrowthActivity::class.java,
							"EXTRA_PARAM_CHILD_ID" to child!!.id!!
						)
					} else {
						trackingPresenter.showAddChildPopup(child!!.id)
					}
				} else {
					trackingPresenter.showAddChildPopup()
				}
			} else {
				trackingPresenter.startPopupRegistrationFlow(false, "child_symptoms")
			}
		}
		llGrowthDiary.addView(section)
	}

	/**
	 * Acts on the first CHILD entry only and returns after it: a born child loads its diaries,
	 * while a placeholder or unborn child gets placeholder sections and its tab is selected. With
	 * no CHILD entry nothing happens.
	 */
	override fun selectFirstChildTab() {
		tabList.forEach {
			if (it.first == PersonType.CHILD) {
				child = it.second
				if (isChildCorrect(child)) {
					trackingPresenter.loadTopSymptomDiaries()
				} else {
					setEmptyViews()
					selectTab(tabList.indexOf(it))
				}
				return
			}
		}
	}

	/**
	 * The title and description include the child's name only for a born child. The button always
	 * opens today's child symptom diary, and it adds the child id only when the child is born.
	 */
	private fun addEmptySymptomDiarySection() {
		llSymptomsDiary.removeAllViews()

		val section = TrackingSection(this@TrackingSymptomsChildActivity)
		val title = if (isChildCorrect(child)) {
			String.format(getString(R.string.symptom_diary_list_item_title_child), child?.name)
		} else {
			getString(R.string.symptom_diary_list_item_title_child_empty)
		}
		val img = null
		val description = if (isChildCorrect(child)) {
			String.format(getString(R.string.symptom_diary_description_child), child?.name)
		} else {
			getString(R.string.symptom_diary_description_child_empty)
		}
		val buttonText = resources.getString(R.string.symptom_diary_new_data_child)

		section.setData(
			title = title,
			subtitle = img,
			content = description,
			buttonLabel = buttonText
		)

		section.setOnButtonClickListener {
			if (isChildCorrect(child)) {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingDayActivity::class.java,
					"EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.CHILD.ordinal,
					"EXTRA_PARAM_SYMPTOM_IS_TODAY" to true,
					"EXTRA_PARAM_CHILD_ID" to child!!.id!!
				)
			} else {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingDayActivity::class.java,
					"EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.CHILD.ordinal,
					"EXTRA_PARAM_SYMPTOM_IS_TODAY" to true
				)
			}
		}
		llSymptomsDiary.addView(section)
	}

	/**
	 * An empty list falls back to the placeholder section. Otherwise every callback on the segment
	 * navigates with child!!.id!!, so it assumes the results belong to a current child.
	 */
	override fun handleSymptomDiaryResults(symptomDiaries: ArrayList<SymptomDiaryModel>) {
		llSymptomsDiary.removeAllViews()

		if (symptomDiaries.isEmpty()) {
			addEmptySymptomDiarySection()
		} else {
			val symptomDiarySegment = SymptomDiarySegment(this)

			symptomDiarySegment.setData(items = symptomDiaries)

			symptomDiarySegment.setTodayButtonText(getString(R.string.symptom_diary_new_data_child))
			symptomDiarySegment.setTitle(String.format(getString(R.string.symptom_diary_list_item_title_child), child?.name))
			symptomDiarySegment.setISymptomDiaryListItem(object : ISymptomDiaryListItem {
				override fun historyItemClicked(symptomDiaryId: Long?, date: Date?) {
					// The id and date of a history item must be non-null. The today flag comes
					// from the entry's own date, so an entry dated today opens with true and an
					// entry from yesterday opens with false.
					this@TrackingSymptomsChildActivity.navigate(
						TrackingDayActivity::class.java,
						"EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.CHILD.ordinal,
						"EXTRA_PARAM_CHILD_ID" to child!!.id!!,
						"EXTRA_PARAM_SYMPTOM_DIARY_ID" to symptomDiaryId!!,
						"EXTRA_PARAM_SYMPTOM_IS_TODAY" to DateUtils.isToday(date!!.time)
					)
				}
			})

			symptomDiarySegment.setOnAddNewButtonClickListener {
				// The two add buttons differ only in the EXTRA_PARAM_SYMPTOM_IS_TODAY flag: false
				// here and true for the today button below.
				this@TrackingSymptomsChildActivity.navigate(
					TrackingDayActivity::class.java,
					"EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.CHILD.ordinal,
					"EXTRA_PARAM_CHILD_ID" to child!!.id!!,
					"EXTRA_PARAM_SYMPTOM_IS_TODAY" to false
				)
			}
			symptomDiarySegment.setOnAddTodayButtonClickListener {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingDayActivity::class.java,
					"EXTRA_PARAM_SYMPTOM_DIARY_MODE" to SymptomDiaryType.CHILD.ordinal,
					"EXTRA_PARAM_CHILD_ID" to child!!.id!!,
					"EXTRA_PARAM_SYMPTOM_IS_TODAY" to true
				)
			}

			symptomDiarySegment.setAllDiariesClickListener {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingDayListActivity::class.java,
					"EXTRA_PARAM_CHILD_ID" to child!!.id!!
				)
			}
			llSymptomsDiary.addView(symptomDiarySegment)
		}

		// The section rebuild does not change the tab, so the current child's tab is
		// re-highlighted at the end.
		selectCorrectTab()
	}

	/**
	 * llMeals is cleared first. That matters because the reused section may still be attached to
	 * llMeals, and Android throws when a view that already has a parent is added again.
	 */
	private fun addEmptyMealSection() {
		llMeals.removeAllViews()

		if (emptyMealTrackingSection == null) {
			emptyMealTrackingSection = TrackingSection(this@TrackingSymptomsChildActivity)
		}

		val title = getString(R.string.meal)
		val img = null
		val description = getString(R.string.new_meal_description)
		val buttonText = getString(R.string.add_new_meal)
		emptyMealTrackingSection!!.setData(
			title = title,
			subtitle = img,
			content = description,
			buttonLabel = buttonText
		)
		emptyMealTrackingSection!!.setOnButtonClickListener {
			// Without a current child the meal screen opens with no child id extra.
			if (child != null) {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingChildMealActivity::class.java,
					"EXTRA_PARAM_CHILD_ID" to child!!.id!!
				)
			} else {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingChildMealActivity::class.java
				)
			}
		}
		llMeals.addView(emptyMealTrackingSection)
	}

	/**
	 * Syncs the unit selector with the presenter's stored type; the !! is safe when this is called
	 * from handleGrowthCalculatorResult, which stores WEIGHT first if no type is set. Tapping a
	 * different unit requests that curve with the same arguments as loadDataForScreen, while
	 * tapping the current unit only re-stores the type.
	 */
	override fun setupGrowthDiaryListeners() {
		growthDiarySection?.run {
			selectMeasurementUnit(trackingPresenter.getSelectedPercentileType()!!)
			setWeightMeasurementUnitClickListener {
				if (this.selectedMeasurementUnit != PercentileType.WEIGHT) {
					trackingPresenter.getGrowthCalculatorByDomain(child!!.id!!, 0, 36, PercentileType.WEIGHT, false)
				}
				this.selectedMeasurementUnit = PercentileType.WEIGHT
				trackingPresenter.selectPercentileType(PercentileType.WEIGHT)
			}
			setHeightMeasurementUnitClickListener {
				if (this.selectedMeasurementUnit != PercentileType.HEIGHT) {
					trackingPresenter.getGrowthCalculatorByDomain(child!!.id!!, 0, 36, PercentileType.HEIGHT, false)
				}
				this.selectedMeasurementUnit = PercentileType.HEIGHT
				trackingPresenter.selectPercentileType(PercentileType.HEIGHT)
			}
			setHeadCircumMeasurementUnitClickListener {
				if (this.selectedMeasurementUnit != PercentileType.HEADCIRCUM) {
					trackingPresenter.getGrowthCalculatorByDomain(child!!.id!!, 0, 36, PercentileType.HEADCIRCUM, false)
				}
				this.selectedMeasurementUnit = PercentileType.HEADCIRCUM
				trackingPresenter.selectPercentileType(PercentileType.HEADCIRCUM)
			}
			setOnAddNewDataClickListener {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingChildGrowthActivity::class.java,
					"EXTRA_PARAM_CHILD_ID" to child!!.id!!
				)
			}
			setOnShowAllDataClickListener {
				this@TrackingSymptomsChildActivity.navigate(
					TrackingChildGrowthListActivity::class.java,
					"EXTRA_PARAM_CHILD_ID" to child!!.id!!
				)
			}
		}
	}

	/**
	 * Splits the returned values by type. A null result, or one with no weight, height or head
	 * circumference values, gets the placeholder section. For example, with HEIGHT selected and
	 * values of 3 WEIGHT and 2 HEIGHT entries, the filtered list has 2 items, so "show all" is
	 * visible and the chart is marked INVISIBLE rather than GONE.
	 */
	override fun handleGrowthCalculatorResult(percentileResultModel: PercentileResultModel?) {
		llGrowthDiary.removeAllViews()

		var weightChartData: ArrayList<PercentileModel> = arrayListOf()
		var lengthChartData: ArrayList<PercentileModel> = arrayListOf()
		var headcircumChartData: ArrayList<PercentileModel> = arrayListOf()

		if (percentileResultModel == null) {
			addEmptyGrowthDiarySection()
			selectCorrectTab()
			return
		} else {
			percentileResultModel.values!!.forEach {
				// Values of any other type map to -1, match no branch below, and are dropped.
				val outerAdapterDataChangesBasedOnValue = when (it.type) {
					PercentileType.WEIGHT -> 1
					PercentileType.HEIGHT -> 2
					PercentileType.HEADCIRCUM -> 3
					else -> -1
				}
				when (outerAdapterDataChangesBasedOnValue) {
					1 -> weightChartData.add(it)
					2 -> lengthChartData.add(it)
					3 -> headcircumChartData.add(it)
				}
			}

			if (weightChartData.isEmpty() && lengthChartData.isEmpty() && headcircumChartData.isEmpty()) {
				addEmptyGrowthDiarySection()
				selectCorrectTab()
				return
			}
		}

		if (growthDiarySection == null) {
			growthDiarySection = GrowthDiarySection(this)
		}

		val selectedPercentileType = trackingPresenter.getSelectedPercentileType()

		// The default is stored for later calls, but the local selectedPercentileType stays null,
		// so in this pass the when below falls to the else branch and uses an empty list.
		if (selectedPercentileType == null) {
			trackingPresenter.selectPercentileType(PercentileType.WEIGHT)
		}

		val filteredMeasurementResult = when (selectedPercentileType) {
			PercentileType.WEIGHT -> weightChartData
			PercentileType.HEIGHT -> lengthChartData
			PercentileType.HEADCIRCUM -> headcircumChartData
			else -> arrayListOf()
		}
		growthDiarySection?.setShowAllDataTextVisibility(
			if (filteredMeasurementResult.isNotEmpty()) {
				View.VISIBLE
			} else {
				View.GONE
			}
		)
		setupGrowthDiaryListeners()

		llGrowthDiary.addView(growthDiarySection)
		// INVISIBLE keeps the chart's space in the layout while GONE removes it, so the space is
		// reserved only when the selected type has values.
		lcGrowthCalculator.visibility =
			if (filteredMeasurementResult.isNotEmpty()) View.INVISIBLE else View.GONE
		lcGrowthCalculator.setNoDataText(getString(R.string.no_data_to_show_graph))
		lcGrowthCalculator.setNoDataTextColor(ContextCompat.getColor(this, R.color.base_text))
		lcGrowthCalculator.setNoDataTextTypeface(Typeface.createFromAsset(assets, "fonts/nunito_bold.ttf"))

		setupLegend()
		selectCorrectTab()

		// Runs last, after the section is attached and its listeners are set, because it fills in
		// the chart and the evaluation text inside the section.
		initGrowthChart(percentileResultModel)
	}

	/**
	 * Only the first meal in the list is shown. The empty placeholder is removed by instance, and
	 * the section is added only when llMeals is empty, so handleMealSummaryResult and this method
	 * can fill the same section in either order without adding it twice.
	 */
	override fun handleLastMealResult(mealModelList: ArrayList<MealModel>) {
		if (mealModelList.isEmpty()) {
			addEmptyMealSection()
		} else {
			val mealModel = mealModelList[0]
			mealModel.let {
				if (mealTrackingSection == null) {
					mealTrackingSection = MealTrackingSection(this@TrackingSymptomsChildActivity)
				}

				llMeals.removeView(emptyMealTrackingSection)

				mealTrackingSection!!.setupLastMealModel(it)
				// With a time the title is "date hours:minutes", otherwise it is the date alone;
				// the date itself must be non-null.
				if (it.time != null) {
					mealTrackingSection!!.setLastMealListItemTitle(
						"${IDateHelper.formatDateToString(it.date!!)} ${IDateHelper.formatDateTimeToHoursAndMinutes(
							it.time!!
						)}"
					)
				} else {
					mealTrackingSection!!.setLastMealListItemTitle(IDateHelper.formatDateToString(it.date!!))
				}
				mealTrackingSection!!.setAddButtonText(getString(R.string.add_new_meal))
				mealTrackingSection!!.setOnLastMealClickListener {
					child?.let { it1 ->
						this@TrackingSymptomsChildActivity.navigate(
							TrackingChildMealActivity::class.java,
							"EXTRA_PARAM_CHILD_ID" to (it1.id!!),
							"EXTRA_PARAM_MEAL_MODEL_ID" to (mealModel.id!!)
						)
					}
				}
				mealTrackingSection!!.setOnAddNewDataClickListener {
					child?.let { it1 ->
						this@TrackingSymptomsChildActivity.navigate(
							TrackingChildMealActivity::class.java,
							"EXTRA_PARAM_CHILD_ID" to (it1.id!!)
						)
					}
				}
				mealTrackingSection!!.setPreviousMealsClickListener {
					this@TrackingSymptomsChildActivity.navigate(
						TrackingChildMealSummariesListActivity::class.java,
						"EXTRA_PARAM_CHILD_ID" to child!!.id!!
					)
				}
				if (llMeals.childCount == 0) {
					llMeals.addView(mealTrackingSection)
				}
			}
		}
		selectCorrectTab()
	}

	/**
	 * Shares mealTrackingSection with handleLastMealResult. It fills the today-total part, reveals
	 * the summary area, and re-registers the add and previous-meals listeners with child!!.id!!.
	 */
	override fun handleMealSummaryResult(mealSummary: MealModel) {
		if (mealTrackingSection == null) {
			mealTrackingSection = MealTrackingSection(this@TrackingSymptomsChildActivity)
		}

		mealTrackingSection!!.setupMealModelTodayTotal(mealSummary)
		setSummarySectionVisibility(View.VISIBLE)
		mealTrackingSection!!.setTodayTotalListItemTitle(null)
		mealTrackingSection!!.setOnAddNewDataClickListener {
			this@TrackingSymptomsChildActivity.navigate(
				TrackingChildMealActivity::class.java,
				"EXTRA_PARAM_CHILD_ID" to child!!.id!!
			)
		}
		mealTrackingSection!!.setPreviousMealsClickListener {
			this@TrackingSymptomsChildActivity.navigate(
				TrackingChildMealSummariesListActivity::class.java,
				"EXTRA_PARAM_CHILD_ID" to child!!.id!!
			)
		}
		mealTrackingSection!!.setOnTodayTotalClickListener {
			this@TrackingSymptomsChildActivity.navigate(
				TrackingChildDailyMealsListActivity::class.java,
				"EXTRA_PARAM_MEAL_MODEL_DATE_AS_STRING" to IDateHelper.formatDateToString(mealSummary.date!!),
				"EXTRA_PARAM_MEAL_MODEL_ID" to mealSummary.id!!,
				"EXTRA_PARAM_CHILD_ID" to child!!.id!!
			)
		}
		if (llMeals.childCount == 0) {
			llMeals.addView(mealTrackingSection)
		}
		selectCorrectTab()
	}

	/**
	 * If there is no evaluation, the result text and the chart data are cleared. The values are
	 * then turned into five band series and one growth series, with x as the month and y as the
	 * value. For example, month 6 with a MEDIAN item of 7.9 adds Entry(6f, 7.9f) to medianData,
	 * and a null growthDiaryValue adds no growth point for month 6.
	 */
	private fun initGrowthChart(percentileResultModel: PercentileResultModel?) {
		val growthCalculatorChart: LineChart? = growthDiarySection?.findViewById(R.id.lcGrowthCalculator)

		growthCalculatorChart?.visibility = View.VISIBLE

		if (percentileResultModel?.evaluation == null) {
			growthDiarySection?.setResultData(null)
			lcGrowthCalculator.data = null
			lcGrowthCalculator.data?.clearValues()
			lcGrowthCalculator.notifyDataSetChanged()
			lcGrowthCalculator.clear()
		} else {
			growthDiarySection?.setResultData(percentileResultModel.evaluation)
		}

		if (percentileResultModel == null) {
			return
		}

		val veryLowData: ArrayList<Entry> = arrayListOf()
		val lowData: ArrayList<Entry> = arrayListOf()
		val medianData: ArrayList<Entry> = arrayListOf()
		val highData: ArrayList<Entry> = arrayListOf()
		val veryHighData: ArrayList<Entry> = arrayListOf()
		val growthData: ArrayList<Entry> = arrayListOf()

		percentileResultModel.values!!.forEach { value ->
			value.values!!.forEach { item ->
				when (item.type) {
					PercentileDataType.VERYLOW -> veryLowData.add(
						Entry(
							value.month!!.toFloat(),
							item.value!!.toFloat()
						)
					)
					PercentileDataType.LOW -> lowData.add(
						Entry(
							value.month!!.toFloat(),
							item.value!!.toFloat()
						)
					)
					PercentileDataType.MEDIAN -> medianData.add(
						Entry(
							value.month!!.toFloat(),
							item.value!!.toFloat()
						)
					)
					PercentileDataType.HIGH -> highData.add(
						Entry(
							value.month!!.toFloat(),
							item.value!!.toFloat()
						)
					)
					PercentileDataType.VERYHIGH -> veryHighData.add(
						Entry(
							value.month!!.toFloat(),
							item.value!!.toFloat()
						)
					)
					else -> {}
				}
			}
			// Months without a measurement add no growth entry, so the child's line joins only the
			// measured months.
			value.growthDiaryValue?.toDouble()?.let {
				growthData.add(
					Entry(
						value.month!!.toFloat(),
						it.toFloat()
					)
				)
			}
		}

		// Registered before the early return, so the link works even when the child has no
		// measurements yet.
		growthDiarySection?.setOnMoreAboutCalculatorClickListener {
			this@TrackingSymptomsChildActivity.navigate(
				ArticleDetailsActivity::class.java, "EXTRA_PARAM_ARTICLE_URL" to "a-percentilis-tablazat-es-gorbe-bf"
			)
		}

		// With no measurements the chart data is not replaced, and no bands are drawn in this
		// pass.
		if (growthData.isEmpty()) {
			return
		}

		val veryLowDataSet = LineDataSet(veryLowData, "")
		val lowDataSet = LineDataSet(lowData, "")
		val medianDataSet = LineDataSet(medianData, "")
		val highDataSet = LineDataSet(highData, "")
		val veryHighDataSet = LineDataSet(veryHighData, "")
		val growthDataSet = LineDataSet(growthData, "")

		val dataSets: List<LineDataSet> = listOf(
			veryLowDataSet,
			lowDataSet,
			medianDataSet,
			highDataSet,
			veryHighDataSet,
			growthDataSet
		)
		// Data sets are drawn in list order, so the growth series comes last and sits on top of
		// the bands.
		val lineData = LineData(dataSets)

		// Only the child's own measurements are drawn with circles
		dataSets.forEach {
			it.setDrawValues(false)
			if (it != growthDataSet) {
				it.setDrawCircles(false)
			}
		}

		setupLineDataSets(
			veryLowDataSet,
			lowDataSet,
			medianDataSet,
			highDataSet,
			veryHighDataSet,
			growthDataSet
		)

		// The renderer is replaced before the data is assigned, so the first draw of this data
		// already uses CustomLineChartRenderer.
		lcGrowthCalculator.renderer = CustomLineChartRenderer(
			lcGrowthCalculator,
			lcGrowthCalculator.animator,
			lcGrowthCalculator.viewPortHandler
		)

		lcGrowthCalculator.data = lineData

		lcGrowthCalculator.setHighlightPerTapEnabled(false)
		lcGrowthCalculator.setTouchEnabled(true)
		lcGrowthCalculator.setPinchZoom(true)
		lcGrowthCalculator.description.isEnabled = false

		lcGrowthCalculator.setExtraBottomOffset(resources.getDimension(R.dimen.margin_medium))
		lcGrowthCalculator.setExtraTopOffset(resources.getDimension(R.dimen.margin_medium))

		setupYAxis()
		setupXAxis()
		setupLegend()
		setupGrowthCalculatorGestureListener()

		// growthData is non-empty at this point, so maxBy is non-null. The view is centered at x =
		// max(8, last month): a last measurement at month 3 centers at 8, one at month 20 centers
		// at 20.
		val lastGrowthValueX = growthData.maxBy { it.x }?.x

		lcGrowthCalculator.centerViewTo(
			kotlin.math.max(8f, lastGrowthValueX!!),
			lcGrowthCalculator.lineData.yMax,
			YAxis.AxisDependency.LEFT
		)
	}

	/**
	 * All data sets are labelled "", so the legend uses these four custom entries instead;
	 * setCustom replaces any earlier entries, so repeated calls from handleGrowthCalculatorResult
	 * and initGrowthChart do not stack up.
	 */
	private fun setupLegend() {

		val growthLegend = LegendEntry(
			getString(R.string.growth_diary_legend_your_child), Legend.LegendForm.LINE, 20f, 5f, null, ContextCompat.getColor(this, R.color.accentPrimary)
		)

		val outerLegend = LegendEntry(
			"3/97", Legend.LegendForm.LINE, 20f, 14f, null, ContextCompat.getColor(this, R.color.growth_calculator_outer_line_fill_color)
		)

		val innerLegend = LegendEntry(
			"15/85", Legend.LegendForm.LINE, 20f, 14f, null, ContextCompat.getColor(this, R.color.growth_calculator_inner_line_fill_color)
		)

		val medianLegend = LegendEntry(
			"50", Legend.LegendForm.LINE, 20f, 5f,
			DashPathEffect(floatArrayOf(resources.getDimension(R.dimen.margin_medium_minus), resources.getDimension(R.dimen.margin_extra_small)), 6f), ContextCompat.getColor(this, R.color.accentPrimary)
		)

		val legend = lcGrowthCalculator.legend

		legend.setCustom(arrayOf(growthLegend, outerLegend, innerLegend, medianLegend))
		legend.xEntrySpace = resources.getDimension(R.dimen.margin_extra_small)

		legend.setWordWrapEnabled(true)
		legend.typeface = Typeface.createFromAsset(assets, "fonts/nunito_regular.ttf")
		legend.textSize = 12f
		legend.textColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.base_text)
	}

	/**
	 * At most 12 x units are visible at once, for example months 8 to 20; labels are spaced at
	 * least 2 units apart.
	 */
	private fun setupXAxis() {
		lcGrowthCalculator.setVisibleXRangeMaximum(12f)

		val xAxis = lcGrowthCalculator.xAxis
		xAxis.granularity = 2f
		xAxis.position = XAxis.XAxisPosition.BOTTOM
		xAxis.setDrawAxisLine(true)
		xAxis.gridColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.light_grey)
		xAxis.gridLineWidth = 1f
		xAxis.labelCount = 7
		xAxis.textSize = 9f
		xAxis.typeface = Typeface.createFromAsset(assets, "fonts/nunito_bold.ttf")
		xAxis.textColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.black)

		// The label renderer is handed the percentile type selected at this moment; after a unit
		// switch it is replaced only when initGrowthChart runs again.
		lcGrowthCalculator.setXAxisRenderer(XAxisLabelRenderer(lcGrowthCalculator.viewPortHandler, lcGrowthCalculator.xAxis, lcGrowthCalculator.getTransformer(YAxis.AxisDependency.LEFT), this@TrackingSymptomsChildActivity, trackingPresenter.getSelectedPercentileType()))
	}

	/**
	 * The right axis is enabled only to draw its grid lines and has no labels; both axes share the
	 * same grid colour and width.
	 */
	private fun setupYAxis() {
		lcGrowthCalculator.axisLeft.isEnabled = true
		lcGrowthCalculator.axisRight.isEnabled = true
		lcGrowthCalculator.axisLeft.setDrawLabels(true)
		lcGrowthCalculator.axisRight.setDrawLabels(false)
		lcGrowthCalculator.axisLeft.gridColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.light_grey)
		lcGrowthCalculator.axisRight.gridColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.light_grey)
		lcGrowthCalculator.axisLeft.gridLineWidth = 1f
		lcGrowthCalculator.axisRight.gridLineWidth = 1f
	}

	/**
	 * Order matters only for the fill formatters, which pair each band edge with its neighbour:
	 * low with high, very high with high, and very low with low.
	 */
	private fun setupLineDataSets(
		veryLowDataSet: LineDataSet,
		lowDataSet: LineDataSet,
		medianDataSet: LineDataSet,
		highDataSet: LineDataSet,
		veryHighDataSet: LineDataSet,
		growthDataSet: LineDataSet
	) {

		setupGrowthLineData(growthDataSet)
		setupHighLowLineData(highDataSet, lowDataSet)
		setupHighVeryHighLineData(highDataSet, veryHighDataSet)
		setupMedianLineData(medianDataSet)
		setupLowVeryLowLineData(veryLowDataSet, lowDataSet)
	}

	/**
	 * Both edges are drawn with zero line width and fill toward each other at alpha 40 of 255, so
	 * only the area between low and high is shaded.
	 */
	private fun setupHighLowLineData(highDataSet: LineDataSet, lowDataSet: LineDataSet) {
		lowDataSet.lineWidth = 0f
		lowDataSet.color = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.growth_calculator_inner_line_fill_color)
		lowDataSet.fillColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
		lowDataSet.fillAlpha = 40
		lowDataSet.setDrawFilled(true)

		highDataSet.lineWidth = 0f
		highDataSet.color = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.growth_calculator_inner_line_fill_color)
		highDataSet.fillColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
		highDataSet.fillAlpha = 40
		highDataSet.setDrawFilled(true)

		// Each band is filled up to its neighbouring line
		lowDataSet.fillFormatter = MyFillFormatter(highDataSet)
		highDataSet.fillFormatter = MyFillFormatter(lowDataSet)
	}

	/**
	 * The outer band uses alpha 25, lighter than the inner band's 40, and fills from the very high
	 * line down to the high line.
	 */
	private fun setupHighVeryHighLineData(highDataSet: LineDataSet, veryHighDataSet: LineDataSet) {
		veryHighDataSet.lineWidth = 0f
		veryHighDataSet.color = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.growth_calculator_outer_line_fill_color)
		veryHighDataSet.fillColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
		veryHighDataSet.fillAlpha = 25
		veryHighDataSet.setDrawFilled(true)

		veryHighDataSet.fillFormatter = MyFillFormatter(highDataSet)
	}

	/**
	 * Dashed with 6-unit dashes, 12-unit gaps and no phase offset, to match the dashed median
	 * entry in the legend.
	 */
	private fun setupMedianLineData(medianDataSet: LineDataSet) {
		medianDataSet.enableDashedLine(6f, 12f, 0f)
		medianDataSet.color = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
	}

	private fun setupLowVeryLowLineData(veryLowDataSet: LineDataSet, lowDataSet: LineDataSet) {
		veryLowDataSet.lineWidth = 0f
		veryLowDataSet.color = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.growth_calculator_outer_line_fill_color)
		veryLowDataSet.fillColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
		veryLowDataSet.fillAlpha = 25
		veryLowDataSet.setDrawFilled(true)

		veryLowDataSet.fillFormatter = MyFillFormatter(lowDataSet)
	}

	/**
	 * Only this series has circles enabled (see initGrowthChart); the circle hole uses the line
	 * colour, so the markers look solid.
	 */
	private fun setupGrowthLineData(growthDataSet: LineDataSet) {
		growthDataSet.lineWidth = 3f
		growthDataSet.color = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
		growthDataSet.circleHoleColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
		growthDataSet.circleRadius = 4f
		growthDataSet.circleColor = ContextCompat.getColor(this@TrackingSymptomsChildActivity, R.color.accentPrimary)
	}

	private fun setupGrowthCalculatorGestureListener() {
		// Keeps the enclosing scroll view from stealing the chart's gestures
		lcGrowthCalculator.onChartGestureListener = object : OnChartGestureListener {
			override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
				// The disallow flag lasts only for the current gesture, because Android resets it
				// on the next ACTION_DOWN, which is why start, fling, scale and translate each set
				// it again.
				lcGrowthCalculator.parent.requestDisallowInterceptTouchEvent(true)
			}

			override fun onChartLongPressed(me: MotionEvent) {}

			override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {
				lcGrowthCalculator.parent.requestDisallowInterceptTouchEvent(true)
			}

			override fun onChartDoubleTapped(me: MotionEvent) {}

			override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
			}

			override fun onChartSingleTapped(me: MotionEvent) {}

			override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
				lcGrowthCalculator.parent.requestDisallowInterceptTouchEvent(true)
			}

			override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
				lcGrowthCalculator.parent.requestDisallowInterceptTouchEvent(true)
			}
		}
	}

	/**
	 * Rebuilds the tabs and tabList in step. Example: a mother profile with children X (born) and
	 * Y (unborn) gives the tabs mother, Y, X and the tabList entries (MOTHER,null), (FETUS,Y),
	 * (CHILD,X). With no children at all, the tabs are mother, fetus placeholder and baby
	 * placeholder.
	 */
	override fun setupTabLayout() {
		// Listeners are cleared first so the selection done by addTab below does not fire
		// navigation; the new listener is attached only at the end.
		tabLayout.clearOnTabSelectedListeners()
		tabLayout.removeAllTabs()
		tabLayout.tabGravity = TabLayout.GRAVITY_FILL

		tabList = arrayListOf()

		children = trackingPresenter.getChildren()

		// The mother tab is shown without a profile or for a mother profile
		if (trackingPresenter.getProfileModel() == null || trackingPresenter.getProfileModel()!!.role == ProfileRole.MOTHER) {
			val profileGivenName = trackingPresenter.getProfileGivenName()

			if (profileGivenName == null) {
				tabLayout.addTab(
					tabLayout.newTab()
						.setText(getString(R.string.tracking_mother))
				)
			} else {
				// The second argument selects this tab immediately, while no listener is attached.
				tabLayout.addTab(tabLayout.newTab().setText(profileGivenName), true)
			}
			tabList.add(Pair(PersonType.MOTHER, null))
		}

		when {
			children.isEmpty() -> {
				tabLayout.addTab(
					tabLayout.newTab()
						.setText(getString(R.string.tracking_fetus)),
					false
				)
				tabLayout.addTab(
					tabLayout.newTab()
						.setText(getString(R.string.tracking_baby)),
					false
				)
				tabList.add(Pair(PersonType.FETUS, null))
				tabList.add(Pair(PersonType.CHILD, null))
			}
			else -> {
				var babyInTummy: ChildModel? = null

				// A child whose birth date is still in the future is not born yet
				children.forEach {
					// Only one unborn child is kept; if several have future birth dates, the last
					// one in the list wins.
					if (it.birthDate!!.after(Date())) {
						babyInTummy = it
					}
				}
				val childrenNotInTummy: ArrayList<ChildModel> = arrayListOf()

				children.sort()

				children.forEach {
					childrenNotInTummy.add(it)
				}

				if (babyInTummy != null) {
					childrenNotInTummy.remove(babyInTummy)
				}

				// The size counts unborn children too, so one unborn child and no born child takes
				// this branch.
				if (children.size == 1) {
					if (babyInTummy != null) {
						tabLayout.addTab(
							tabLayout.newTab()
								.setText(babyInTummy!!.name),
							false
						)
						tabLayout.addTab(
							tabLayout.newTab()
								.setText(getString(R.string.tracking_baby)),
							false
						)
						tabList.add(Pair(PersonType.FETUS, babyInTummy))
						tabList.add(Pair(PersonType.CHILD, null))
					} else {
						val child = childrenNotInTummy[0]
						tabLayout.addTab(
							tabLayout.newTab()
								.setText(child.name),
							false
						)
						tabLayout.addTab(
							tabLayout.newTab()
								.setText(getString(R.string.tracking_fetus)),
							false
						)
						tabList.add(Pair(PersonType.CHILD, child))
						tabList.add(Pair(PersonType.FETUS, null))
					}
				} else {
					when {
						// When an unborn child exists it gets its own named tab, and no empty
						// fetus placeholder tab is added.
						babyInTummy != null -> {
							tabLayout.addTab(
								tabLayout.newTab()
									.setText(babyInTummy!!.name),
								false
							)
							tabList.add(Pair(PersonType.FETUS, babyInTummy))
							for (child in childrenNotInTummy) {
								tabLayout.addTab(
									tabLayout.newTab()
										.setText(child.name),
									false
								)
								tabList.add(Pair(PersonType.CHILD, child))
							}
						}
						else -> {
							for (child in childrenNotInTummy) {
								tabLayout.addTab(
									tabLayout.newTab()
										.setText(child.name),
									false
								)
								tabList.add(Pair(PersonType.CHILD, child))
							}
							tabLayout.addTab(
								tabLayout.newTab()
									.setText(getString(R.string.tracking_fetus)),
								false
							)
							tabList.add(Pair(PersonType.FETUS, null))
						}
					}
				}
			}
		}

		// Mother and fetus tabs navigate to their own screens and finish this one. A born child's
		// tab becomes the current child and reloads every section, while a placeholder or unborn
		// child tab does nothing.
		tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab?) {
				setupTabWithStyle(tab, R.style.SelectedTabTextStyleSingleLine)

				// The tab position indexes tabList directly, which relies on the two lists being
				// built in step above.
				val personType: PersonType = tabList[tab!!.position].first
				val tabListChild: ChildModel? = tabList[tab.position].second

				when (personType) {
					PersonType.MOTHER -> {
						this@TrackingSymptomsChildActivity.navigateWithFinish(
							TrackingSymptomsMotherActivity::class.java,
							false,
							false
						)
					}
					PersonType.FETUS -> {
						if (tabListChild != null) {
							this@TrackingSymptomsChildActivity.navigateWithFinish(
								TrackingSymptomsFetusActivity::class.java,
								false,
								false,
								"EXTRA_PARAM_TRACKING_TABINDEX" to tab.position,
								"EXTRA_PARAM_CHILD_ID" to tabListChild.id!!
							)
						} else {
							this@TrackingSymptomsChildActivity.navigateWithFinish(
								TrackingSymptomsFetusActivity::class.java,
								false,
								false,
								"EXTRA_PARAM_TRACKING_TABINDEX" to tab.position
							)
						}
					}
					PersonType.CHILD -> {
						if (isChildCorrect(tabListChild)) {
							child = tabListChild
							loadDataForScreen()
						} else {
							return
						}
					}
				}
			}

			override fun onTabUnselected(tab: TabLayout.Tab?) {
				setupTabWithStyle(tab, R.style.TabTextStyle)
			}

			override fun onTabReselected(tab: TabLayout.Tab?) {
			}
		})
	}

	/**
	 * Diaries, meals and memory categories are always requested. The growth chart is requested
	 * only for a child with a gender, and WEIGHT is stored first if no type is selected yet.
	 * Without a gender the growth placeholder is shown; without a child growth is skipped
	 * entirely.
	 */
	private fun loadDataForScreen() {
		trackingPresenter.loadTopSymptomDiaries()

		child?.let {
			if (child?.gender != null) {
				if (trackingPresenter.getSelectedPercentileType() == null) {
					trackingPresenter.selectPercentileType(PercentileType.WEIGHT)
				}
				trackingPresenter.getGrowthCalculatorByDomain(it.id!!, 0, 36, trackingPresenter.getSelectedPercentileType()!!, false)
			} else {
				addEmptyGrowthDiarySection()
			}
		}
		trackingPresenter.loadMeals()
		trackingPresenter.loadMemoryCategories(false)
	}

	/**
	 * Born means the birth date is strictly before now. A non-null child must carry a birth date,
	 * or the !! throws.
	 */
	private fun isChildCorrect(child: ChildModel?): Boolean {
		return child != null && child.birthDate!!.before(Date())
	}

	/**
	 * A fresh TextView replaces the tab's custom view on every call. layoutParams is read only
	 * after the label is set as the custom view, because attaching it to the tab is what gives it
	 * layout params.
	 */
	private fun setupTabWithStyle(tab: TabLayout.Tab?, style: Int) {
		val label = TextView(this)

		tab?.customView = null
		tab?.customView = label

		label.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
		label.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

		label.text = tab?.text

		// setTextAppearance(int) exists only from API 23; older devices go through TextViewCompat.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			label.setTextAppearance(style)
		} else {
			TextViewCompat.setTextAppearance(label, style)
		}
	}

	/**
	 * The right header icon is hidden, since the header's right button opens the profile only for
	 * a logged-in user.
	 */
	override fun setHeaderUnathorized() {
		header.hideIcon(HeaderButtonType.RIGHT)

		dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
		dashboardHeader.setHeaderTitle(getString(R.string.actual_header_unathorized_title))
		dashboardHeader.setHeaderSubtitle(getString(R.string.actual_header_unathorized_subtitle))
		dashboardHeader.setHeaderDetails(getString(R.string.actual_header_unathorized_details))
		dashboardHeader.setHeaderType(ActualHeaderType.DOUBLE_BUTTON)
		dashboardHeader.setLeftButtonString(getString(R.string.landing_page_button_i_am_a_member))
		dashboardHeader.setRightButtonString(getString(R.string.landing_page_button_i_will_be_a_member))
		dashboardHeader.setOnLeftButtonClickListener { trackingPresenter.onAlreadyAMemberButtonClicked() }
		dashboardHeader.setOnRightButtonClickListener { trackingPresenter.onWantToBeAMemberButtonClicked() }
		dashboardHeader.reloadComponent()
		dashboardHeader.visibility = View.VISIBLE
	}

	/**
	 * The dashboard header's single button leads to MoreAboutYouActivity, and the right header
	 * icon is shown again.
	 */
	override fun setHeaderAuthorizedNotComplete(name: String) {
		header.showIcon(HeaderButtonType.RIGHT)

		dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
		dashboardHeader.setHeaderSubtitle(getString(R.string.actual_header_authorized_not_complete_subtitle))
		dashboardHeader.setHeaderDetails(getString(R.string.actual_header_authorized_not_complete_details))
		dashboardHeader.setHeaderType(ActualHeaderType.SIMPLE_BUTTON)
		dashboardHeader.setMainButtonString(getString(R.string.actual_header_authorized_not_complete_button))
		dashboardHeader.reloadComponent()
		dashboardHeader.setOnMainButtonClickListener {
			this.navigate(
				MoreAboutYouActivity::class.java
			)
		}
		dashboardHeader.visibility = View.VISIBLE
	}

	override fun setHeaderAuthorizedSimple(name: String) {
		header.showIcon(HeaderButtonType.RIGHT)

		dashboardHeader.visibility = View.GONE
	}

	/**
	 * select() fires onTabSelected only when the tab was not already selected, so selecting a
	 * mother or fetus tab can navigate away. The style is applied here directly, because a
	 * reselect reaches only the empty onTabReselected.
	 */
	private fun selectTab(position: Int) {
		tabLayout.getTabAt(position)?.let {
			it.select()
			setupTabWithStyle(it, R.style.SelectedTabTextStyleSingleLine)
		}
	}

	/**
	 * Requires a non-empty tabList. If tab 0 is the mother tab the screen navigates away; a CHILD
	 * entry loads diaries or shows the diary placeholder.
	 */
	override fun selectFirstTab() {
		tabPosition = 0

		val child: ChildModel? = tabList[tabPosition].second
		val personType: PersonType = tabList[tabPosition].first
		when (personType) {
			PersonType.MOTHER -> {
				this@TrackingSymptomsChildActivity.navigateWithFinish(
					TrackingSymptomsMotherActivity::class.java,
					false,
					false
				)
			}
			PersonType.CHILD -> {
				this.child = child
				if (isChildCorrect(child)) {
					trackingPresenter.loadTopSymptomDiaries()
				} else {
					addEmptySymptomDiarySection()
				}
			}
			else -> {}
		}
		selectTab(tabPosition)
	}

	/**
	 * Picks the last tabList index whose child equals the current child, then selects it. When
	 * logged out or with no child it falls back to index 2; for example, the tabs mother, fetus
	 * placeholder and baby placeholder put the baby placeholder at 2.
	 */
	override fun selectCorrectTab() {
		if (trackingPresenter.isLoggedIn() && child != null) {
			tabList.forEachIndexed { index, it ->
				if (it.second == child) {
					tabPosition = index
				}
			}
			selectTab(tabPosition)
		} else {
			selectTab(2)
		}
	}

	/**
	 * The scroll target llGrowthDiary.bottom is read 100 ms later rather than at call time, so it
	 * reflects layout done in between.
	 */
	override fun scrollDown() {
		svMainContentChild.postDelayed({
			svMainContentChild.smoothScrollTo(0, llGrowthDiary.bottom)
		}, 100)
	}

	/**
	 * Only the right header button is wired, and it opens the profile only for a logged-in user.
	 */
	private fun setupHeader() {
		header.setOnHeaderButtonClickedListener(
			object : HeaderView.HeaderButtonClickedListener {
				override fun onClick(buttonType: HeaderButtonType) {
					if (buttonType == HeaderButtonType.RIGHT) {
						if (trackingPresenter.isLoggedIn()) {
							this@TrackingSymptomsChildActivity.navigate(ProfileActivity::class.java)
						}
					}
				}
			},
			HeaderButtonType.RIGHT
		)
	}

	/**
	 * Only RESULT_OK is handled, and analytics are logged first for any request code. A camera
	 * photo is decoded from the current path, rotated using its EXIF data, stored under the memory
	 * key, shown as a thumbnail and copied to the gallery. super is called in every case.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode == Activity.RESULT_OK) {
			logMemoryAnalytics()
			when (requestCode) {
				// Photo taken with the camera
				Globals.IMAGE_CAPTURE_REQUEST_CODE -> {
					val exif = contentResolver.openInputStream(ImageHelper.currentPhotoUri)!!.use { ExifInterface(it) }
					val bitmap = BitmapFactory.decodeFile(ImageHelper.currentPhotoPath)
					val rotatedBitmap = ImageHelper.checkExifDataAndRotateBitmapIfNeeded(exif, bitmap)
					// A mutable copy of the rotated bitmap is what gets passed to
					// saveImageToGallery.
					val bitmapCopy = rotatedBitmap.copy(rotatedBitmap.config, true)
					val key = iFormatter.assembleMemoryKey(trackingPresenter.getProfileModel()!!.id!!, child!!.id!!, selectedMemoryId!!)
					// The current timestamp is passed to saveImageToGallery as uniqueNumber.
					val uniqueNumber = IDateHelper.convertDateToTimeStamp(Date())
					preferences.saveString(key, ImageHelper.currentPhotoPath)
					trackingPresenter.loadThumbnailImageToMemoryListItem(ImageHelper.currentPhotoPath, selectedMemoryListItem!!)
					trackingPresenter.saveImageToGallery(this, bitmapCopy, Bitmap.CompressFormat.JPEG, "image/jpeg", uniqueNumber, Environment.DIRECTORY_PICTURES + "/Miluklub")
				}
				// Image picked from the gallery
				Globals.SELECT_PICTURE_REQUEST_CODE -> {
					data?.let { intent ->
						val selectedImage = intent.data
						selectedImage?.let {
							val key = iFormatter.assembleMemoryKey(trackingPresenter.getProfileModel()!!.id!!, child!!.id!!, selectedMemoryId!!)
							val imageStream = contentResolver.openInputStream(selectedImage!!)
							val b = imageStream.use { BitmapFactory.decodeStream(it) }
							try {
								val uiKey = preferences.getString(key)

								// An existing memory image file is overwritten, otherwise a new file is created
								if (uiKey.isNullOrBlank()) {
									// The write below goes to whatever
									// ImageHelper.currentPhotoPath holds after this call.
									ImageHelper.createImageFile(this)
								} else {
									val uri = uiKey
									ImageHelper.currentPhotoPath = uri
								}
								// Always written as JPEG at quality 100. If an IOException is
								// thrown here, the catch skips the preference update and thumbnail
								// below, so the stored path stays as it was.
								FileOutputStream(ImageHelper.currentPhotoPath).use { out -> b.compress(Bitmap.CompressFormat.JPEG, 100, out) }

								preferences.saveString(key, ImageHelper.currentPhotoPath)
								trackingPresenter.loadThumbnailImageToMemoryListItem(preferences.getString(key)!!, selectedMemoryListItem!!)
							} catch (e: IOException) {
								e.printStackTrace()
							}
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data)
	}

	/**
	 * Sends two events per saved image: the profile id passes through CryptoHelper.convertToMD5
	 * before it is sent, and the memory id is sent as text, which reads "null" when no memory is
	 * selected.
	 */
	private fun logMemoryAnalytics() {
		trackingPresenter.firebaseAnalytics.logEvent("upload_memory",
			ParametersBuilder().apply {
				param("category", "Memory")
				param("id", CryptoHelper.convertToMD5(trackingPresenter.getProfileModel()!!.id.toString()))
			}.bundle
		)

		trackingPresenter.firebaseAnalytics.logEvent("popular_memory",
			ParametersBuilder().apply {
				param("category", "Memory")
				param("label", selectedMemoryId.toString())
			}.bundle
		)
	}
}
