/*
 * Shows the fetus page of pregnancy tracking: the expected birth date, the fetal age counted from
 * it, a size picture, a row of person tabs and memory categories whose entries can hold a photo.
 * initContent sets the layout, loads the children from the presenter and reads the intent extras
 * into child and tabPosition. The ITrackingSymptomsFetusActivity overrides (tab setup and
 * selection, memory lists, size, header states) fill the screen when called. Memory photos are
 * stored by path in preferences under a key built from the profile id, child id and memory id. A
 * click records the chosen memory in the selected* fields, and onActivityResult later reads them
 * to store and show the new image.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.ktx.ParametersBuilder
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ActualHeaderType
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.enums.HeaderType
import hu.belnenia.miluklub.enums.PersonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.CircleItemLarge
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.base.uicomponents.IMemoryClickListener
import hu.belnenia.miluklub.presentation.base.uicomponents.IMemoryRowClickListener
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryExpandableRow
import hu.belnenia.miluklub.presentation.base.uicomponents.MemoryListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.TrackingSection
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.BabySizeModel
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.MemoryCategoryModel
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter
import hu.belnenia.miluklub.util.ImageHelper
import kotlinx.android.synthetic.main.activity_tracking_symptoms_fetus.*
import org.koin.android.ext.android.inject
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.collections.sort
import kotlin.collections.remove
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter

/**
 * Owns the tab-to-person mapping and the currently selected memory entry. It hands all data
 * loading and navigation decisions to the injected presenter.
 */
class TrackingSymptomsFetusActivity : BaseActivity(), ITrackingSymptomsFetusActivity {
    /**
     * Koin resolves the injected dependencies lazily, on first access, so they can be used from
     * initContent onward.
     */
    private val trackingPresenter : ITrackingSymptomsFetusPresenter by inject()
    private val formatter : IFormatter by inject()
    private val preferences : IPreferences by inject()
    /**
     * Holds the presenter's children. It is reloaded in initContent and again in setupTabLayout,
     * where it is sorted in place.
     */
    private var children : ArrayList<ChildModel> = ArrayList()
    /**
     * The child resolved from EXTRA_PARAM_CHILD_ID. Its id is part of every memory key, so the
     * memory code paths that use child!! require it to be set.
     */
    private var child : ChildModel? = null
    /**
     * Has one entry per TabLayout tab, in the same order, so tab.position indexes it directly. The
     * second value is null for tabs that stand for no concrete child, such as a placeholder fetus
     * or baby tab.
     */
    private var tabList: ArrayList<Pair<PersonType, ChildModel?>> = ArrayList()
    /**
     * Stays at -1 until a tab is chosen. TabLayout.getTabAt returns null for -1, so selectTab then
     * does nothing.
     */
    private var tabPosition = -1
    /**
     * Collects every row built by handleMemoryCategoriesResult, so refreshMemoryCategories can
     * reload their thumbnails without rebuilding them.
     */
    private var memoryExpandableRowList: ArrayList<MemoryExpandableRow> = ArrayList()
    /**
     * The three selected* fields are set together by selectMemoryListItem when a memory is
     * clicked. They are read again in onActivityResult and logMemoryAnalytics once the image
     * picker or camera returns.
     */
    private var selectedMemoryId : Long? = null
    private var selectedMemoryName : String? = null
    private var selectedMemoryListItem : MemoryListItem? = null

    /**
     * Returns trackingPresenter typed as the framework's ICvPresenter.
     */
    override fun getPresenter(): ICvPresenter = trackingPresenter

    override fun getChild() = child

    override fun setChild(child: ChildModel?) {
        this.child = child
    }

    override fun getTabPosition() = tabPosition

    override fun setTabPosition(position: Int) {
       this.tabPosition = position
    }

    /**
     * setContentView must run first, because the synthetic view properties used below resolve
     * against the inflated layout. children must be loaded before handleIntentExtras, which looks
     * up the child by id in that list.
     */
    override fun initContent() {
        setContentView(R.layout.activity_tracking_symptoms_fetus)

        // The presenter is cast to BasePresenter. A presenter of any other type would throw
        // ClassCastException here.
        bottomNavigation.initWithContext(this, trackingPresenter as BasePresenter)
        setupHeader()
        children = trackingPresenter.getChildren()
        handleIntentExtras()

        setupExpectedBirthDate()
        setOnClickRecalculate()
        setOnClickArrivedButton()
    }

    private fun setOnClickArrivedButton() {
        pbHasArrived.setOnClickListener {
            // The child id is sent as the text produced by toString. The tab navigation, by
            // contrast, sends it as a Long.
            navigate(TrackingChildHasArrivedActivity::class.java, Pair("EXTRA_PARAM_CHILD_ID", this.child?.id.toString()))
        }
    }

    private fun setOnClickRecalculate() {
        tvRecalculate.setOnClickListener { navigate(TrackingBirthCalculatorActivity::class.java) }
    }

    /**
     * Clears llExpectedBirthSection first, so repeated calls never stack sections. With a fetus
     * birth date it shows the date and age views; without one it adds a single TrackingSection
     * prompt.
     */
    override fun setupExpectedBirthDate() {
        llExpectedBirthSection.removeAllViews()
        if (trackingPresenter.getFetus() != null && trackingPresenter.getFetus()!!.birthDate != null) {
            tvExpectedBirthDateTitle.visibility = View.VISIBLE
            tvExpectedBirthDate.visibility = View.VISIBLE
            tvFetusAge.visibility = View.VISIBLE
            tvRecalculate.visibility = View.VISIBLE
            tvExpectedDateLabel.visibility = View.VISIBLE
            pbHasArrived.visibility = View.VISIBLE

            //kiszamolni, hogy milyen magzatkorban vagyok
            tvExpectedBirthDate.text =
                IDateHelper.formatDateToStringWithMonthName(trackingPresenter.getFetus()!!.birthDate!!)
            // The counting start is the birth date moved back by
            // Globals.CHILD_BIRTH_WEEK_THRESHOLD_IN_DAYS days. The elapsed time from that start to
            // now is the fetal age.
            val cal: Calendar = Calendar.getInstance()
            cal.time = trackingPresenter.getFetus()!!.birthDate!!
            cal.add(Calendar.DATE, -Globals.CHILD_BIRTH_WEEK_THRESHOLD_IN_DAYS)
            val passedDays =
                Date().time - cal.time.time
            // TimeUnit.toDays truncates toward zero. Example: 100 days and a few hours elapsed
            // gives daysInFetusAge 100, so fetusAgeWeek is 14 and fetusAgeDay is 2.
            val daysInFetusAge = TimeUnit.MILLISECONDS.toDays(passedDays)
            val fetusAgeWeek = (daysInFetusAge / 7).toInt()
            val fetusAgeDay = daysInFetusAge - (fetusAgeWeek * 7)
            // Both checks are needed when the start lies in the future. With -3 elapsed days, the
            // integer division gives week 0, which passes the first test, but days -3 fails the
            // second, so the zero text is shown instead.
            if (fetusAgeWeek > -1 && daysInFetusAge > -1) {
                tvFetusAge.text = "$fetusAgeWeek hetes $fetusAgeDay napos"
            } else {
                tvFetusAge.text = "0 hetes 0 napos"
            }

            pbHasArrived.text = "${trackingPresenter.getFetus()!!.name} megérkezett"
            //adatok
            tvSizeOfFetusLabel.text = "Ekkora most ${trackingPresenter.getFetus()!!.name}"
            // Asks the presenter for the size entry matching 40 minus the week count; for example,
            // week 14 requests 26. setChildSize is the view method that renders a BabySizeModel.
            trackingPresenter.getFetusSize(40 - fetusAgeWeek)
        } else {
            // This branch covers both a missing fetus and a fetus without a birth date. Its button
            // leads to TrackingBirthCalculatorActivity.
            val section = TrackingSection(this)
            section.setData(
                getString(R.string.expected_birth_label),
                null,
                getString(R.string.birth_calculate_desc),
                getString(R.string.give_or_calculate_birth_date)
            )
            section.setOnButtonClickListener { navigate(TrackingBirthCalculatorActivity::class.java) }
            llExpectedBirthSection.addView(section)
        }
    }

    /**
     * Rebuilds the memory list: each category becomes one MemoryExpandableRow that is added to
     * llMemories and to memoryExpandableRowList, then expanded.
     */
    override fun handleMemoryCategoriesResult(memoryCategories: ArrayList<MemoryCategoryModel>) {
        llMemories.removeAllViews()
        // The title and warning are only made visible here. An empty category list leaves their
        // visibility as it was.
        if (memoryCategories.isNotEmpty()) {
            tvMemoriesTitle.visibility = View.VISIBLE
            tvMemoriesWarning.visibility = View.VISIBLE
        }
        memoryCategories.forEach {
            val expandableRow = MemoryExpandableRow(this)
            val memories = it.memories
            // A category whose memories are null still gets a row, added below, but with no title,
            // items or listeners.
            if (memories != null) {
                expandableRow.setTitle(it.name)
                expandableRow.setMemoryList(memories)

                //nem engedem lekérni a képeket, ha nem vagyok bejelentkezve
                expandableRow.getMemoryListItems().forEach { memoryListItem ->
                    if (!trackingPresenter.isLoggedIn()) {
                        memoryListItem.setImage(null)
                    }
                }

                expandableRow.setIMemoryRowClickListener(object : IMemoryRowClickListener {
                    // On each expansion, every item is checked again. A stored path under its
                    // memory key loads a thumbnail through the presenter; a blank or missing path,
                    // or being logged out or without a fetus, clears the image.
                    override fun onRowExpanded(memoryExpandableRow: MemoryExpandableRow) {
                        //thumbnail betöltése, ha leellenőrzöm, hogy volt-e performálva az eseményre ksép
                        memoryExpandableRow.getMemoryListItems().forEach { memoryListItem ->
                            //nem engedem adatbázisban tárolt képeket betöltni, ha nem vagyunk bejelentkezve.
                            if (trackingPresenter.isLoggedIn() && trackingPresenter.hasFetus()) {
                                // The key requires the profile id, child and memory id to be
                                // non-null; the !! operators throw otherwise.
                                val memoryKey = formatter.assembleMemoryKey(
                                    trackingPresenter.getProfileModel()!!.id!!,
                                    child!!.id!!,
                                    memoryListItem.memoryModel!!.id!!
                                )
                                val memoryThumbnailImageUri =
                                    preferences.getString(memoryKey)
                                if (memoryThumbnailImageUri.isNullOrBlank()) {
                                    memoryListItem.setImage(null)
                                } else {
                                    trackingPresenter.loadThumbnailImageToMemoryListItem(
                                        memoryThumbnailImageUri,
                                        memoryListItem
                                    )
                                }
                            } else {
                                memoryListItem.setImage(null)
                            }
                        }
                    }
                })

                expandableRow.setIMemoryClickListener(object : IMemoryClickListener {
                    // Gates the click in order: logged-out users get the registration popup, users
                    // without a fetus get the add-fetus popup, and only then is the memory
                    // selected and opened.
                    override fun onMemoryListItemClicked(memoryListItem: MemoryListItem) {
                        if (!trackingPresenter.isLoggedIn()) {
                            trackingPresenter.startPopupRegistrationFlow()
                        } else if (!trackingPresenter.hasFetus()) {
                            trackingPresenter.showAddFetusPopup()
                        } else {
                            // Must run before the key is built, since the key uses
                            // selectedMemoryId. It also leaves the selection in place for
                            // onActivityResult.
                            selectMemoryListItem(memoryListItem)
                            val memoryKey = formatter.assembleMemoryKey(
                                trackingPresenter.getProfileModel()!!.id!!,
                                child!!.id!!,
                                selectedMemoryId!!
                            )
                            val uri = preferences.getString(memoryKey)
                            // A stored image path opens ZoomImageActivity with the key, the path
                            // and the MEMORY header type as its ordinal. Otherwise
                            // handleImageChoosing is called to obtain a new image.
                            if (!memoryKey.isBlank() && !uri.isNullOrBlank()) {
                                navigate(
                                    ZoomImageActivity::class.java,
                                    Pair("EXTRA_PARAM_MEMORY_KEY", memoryKey),
                                    Pair("IMAGE_URI", uri),
                                    Pair("HEADER_TYPE", HeaderType.MEMORY.ordinal)
                                )
                            } else {
                                handleImageChoosing()
                            }
                        }
                    }
                })
            }
            memoryExpandableRowList.add(expandableRow)
            llMemories.addView(expandableRow)
            expandableRow.expandSection()
        }
    }

    /**
     * Only asks the presenter to refresh; nothing in the view changes here.
     */
    private fun refreshMemoryCategoriesFromInteractor() {
        trackingPresenter.refreshMemoryCategories()
    }

    /**
     * Works on the rows already built. Each row is closed, then reopened for every item that has a
     * stored thumbnail path, so a row with no stored images stays closed. Unlike the expand
     * listener, there is no login or fetus check, so the profile and child must both be present.
     */
    override fun refreshMemoryCategories(memoryCategories: ArrayList<MemoryCategoryModel>) {
        memoryExpandableRowList.forEach {
            it.closeSection()
            //thumbnail betöltése, ha leellenőrzöm, hogy volt-e performálva az eseményre ksép
            it.getMemoryListItems().forEach { memoryListItem ->
                val memoryKey = formatter.assembleMemoryKey(
                    trackingPresenter.getProfileModel()!!.id!!,
                    getChild()!!.id!!,
                    memoryListItem.memoryModel!!.id!!
                )
                val memoryThumbnailImageUri =
                    preferences.getString(memoryKey)
                if (memoryThumbnailImageUri.isNullOrBlank()) {
                    memoryListItem.setImage(null)
                } else {
                    trackingPresenter.loadThumbnailImageToMemoryListItem(
                        memoryThumbnailImageUri,
                        memoryListItem
                    )
                    it.expandSection()
                }
            }
        }
    }

    /**
     * Requires memoryModel to be non-null; the id and name are copied from it at click time.
     */
    private fun selectMemoryListItem(memoryListItem: MemoryListItem) {
        selectedMemoryListItem = memoryListItem
        selectedMemoryId = memoryListItem.memoryModel!!.id
        selectedMemoryName = memoryListItem.memoryModel!!.name
    }

    /**
     * Bundle.getInt returns 0 when the tab index extra is absent. The child id lookup defaults to
     * -1, and firstOrNull leaves child null when no child matches.
     */
    private fun handleIntentExtras() {
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                setTabPosition(extras.getInt("EXTRA_PARAM_TRACKING_TABINDEX"))
                setChild(children.firstOrNull { it.id == extras.getLong("EXTRA_PARAM_CHILD_ID", -1) })
                // Coming back from the zoom screen, where the stored image may have changed,
                // triggers a memory refresh through the presenter.
                if (isResumedAfterImageZoomActivity()) {
                    refreshMemoryCategoriesFromInteractor()
                }
            }
        }
    }

    /**
     * True when lifecycleObserver reports a ZoomImageActivity as the last opened activity.
     */
    private fun isResumedAfterImageZoomActivity() = lifecycleObserver.getLastOpenedActivity() is ZoomImageActivity

    /**
     * An out-of-range position, including -1, yields a null tab and changes nothing. The select
     * call is posted to run after the pending UI work, while the selected text style is applied at
     * once.
     */
    private fun selectTab(position: Int) {
        val tabAtPos = tabLayout.getTabAt(position)
        if (tabAtPos != null) {
            tabLayout.post { tabAtPos.select() }
            setupTabWithStyle(tabAtPos, R.style.SelectedTabTextStyleSingleLine)
        }
    }
    /**
     * Forces position 0 and navigates to the screen of that tab's type. A FETUS tab at 0 matches
     * no branch and stays on this screen. An empty tabList throws IndexOutOfBoundsException at the
     * lookup.
     */
    override fun selectFirstTab() {
        setTabPosition(0)
        val child = tabList[getTabPosition()].second
        when (tabList[getTabPosition()].first) {
            PersonType.MOTHER -> {
                navigateWithFinish(TrackingSymptomsMotherActivity::class.java, false)
            }
            PersonType.CHILD -> {
                if (child != null) {
                    navigateWithFinish(
                        TrackingSymptomsChildActivity::class.java, false, false,
                        Pair("EXTRA_PARAM_TRACKING_TABINDEX", getTabPosition()),
                        Pair("EXTRA_PARAM_CHILD_ID", child.id!!)
                    )
                } else {
                    navigateWithFinish(
                        TrackingSymptomsChildActivity::class.java, false, false,
                        Pair("EXTRA_PARAM_TRACKING_TABINDEX", getTabPosition())
                    )
                }
            }
            else -> {}
        }
        selectTab(getTabPosition())
    }

    /**
     * Picks the tab to highlight. Logged out or without a child, the fetus tab is chosen;
     * otherwise it is the tab whose child equals getChild(). The loop scans the whole list, so the
     * last match wins, and with no match tabPosition keeps its old value. Example: [MOTHER, FETUS,
     * CHILD] while logged out gives position 1.
     */
    override fun selectCorrectTab() {
        if (!trackingPresenter.isLoggedIn() || getChild() == null) {
            if (tabList.size > 0) {
                var counter = 0
                do {
                    if (tabList[counter].first == PersonType.FETUS) {
                        setTabPosition(counter)
                    }
                    counter ++
                } while(counter < tabList.size)
            }
        } else {
            if (tabList.size > 0) {
                var counter = 0
                do {
                    if (tabList[counter].second == getChild()) {
                        setTabPosition(counter)
                    }
                    counter ++
                } while(counter < tabList.size)
            }
        }
        selectTab(getTabPosition())
    }

    /**
     * Only an entry with an imageURL is shown. Its picture goes into one new CircleItemLarge,
     * replacing earlier ones. A null size or URL empties the picture container and hides both size
     * texts.
     */
    override fun setChildSize(size: BabySizeModel?) {
        if (size?.imageURL != null) {
            llSizeImage.removeAllViews()
            tvSizeOfFetusLabel.visibility = View.VISIBLE
            llSizeImage.visibility = View.VISIBLE
            tvSizeOfFetus.visibility = View.VISIBLE
            val iciImage = CircleItemLarge(this)
            // The screen width is passed in dp, through ViewHelper.pixelToDp, as the size argument
            // for the cached image load.
            ImageHelper.loadImageUsingCacheInto(
                this,
                size.imageURL!!,
                iciImage.findViewById<ShapeableImageView>(R.id.ivImage),
                R.color.white, ViewHelper.pixelToDp(
                    ViewHelper.getScreenWidth(this)
                )
            )
            tvSizeOfFetus.text = "${size.name} nagyságú"
            llSizeImage.addView(iciImage)
        } else {
            llSizeImage.removeAllViews()
            tvSizeOfFetus.visibility = View.GONE
            tvSizeOfFetusLabel.visibility = View.GONE
        }
    }

    /**
     * Installs a fresh TextView as the tab's custom view every time, clearing the old one first,
     * so the new style fully replaces the previous one.
     */
    private fun setupTabWithStyle(tabLayoutTab: TabLayout.Tab?, style: Int) {
        val tabTextView = TextView(this)
        tabLayoutTab?.customView = null
        tabLayoutTab?.customView = tabTextView
        // layoutParams are read only after the TextView becomes the tab's custom view. A newly
        // created TextView has none until it is added to a parent.
        tabTextView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        tabTextView.text = tabLayoutTab?.text
        // setTextAppearance(int) exists only from API 23 (M); older devices use the TextViewCompat
        // equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabTextView.setTextAppearance(style)
        } else {
            TextViewCompat.setTextAppearance(tabTextView, style)
        }
    }

    /**
     * Logged-out state: the right header icon is hidden and the dashboard header offers two
     * buttons, whose clicks go to the presenter. reloadComponent runs after all the setters so the
     * header redraws with them.
     */
    override fun setHeaderUnathorized() {
        header.hideIcon(HeaderButtonType.RIGHT)
        dashboardHeader.visibility = View.VISIBLE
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
    }

    /**
     * Logged in but the profile is incomplete: the right icon is shown and a single button leads
     * to MoreAboutYouActivity.
     */
    override fun setHeaderAuthorizedNotComplete(name: String) {
        header.showIcon(HeaderButtonType.RIGHT)
        dashboardHeader.findViewById<ImageView>(R.id.ivDashboardHeader).visibility = View.GONE
        dashboardHeader.setHeaderSubtitle(getString(R.string.actual_header_authorized_not_complete_subtitle))
        dashboardHeader.setHeaderDetails(getString(R.string.actual_header_authorized_not_complete_details))
        dashboardHeader.setHeaderType(ActualHeaderType.SIMPLE_BUTTON)
        dashboardHeader.setMainButtonString(getString(R.string.actual_header_authorized_not_complete_button))
        dashboardHeader.reloadComponent()
        dashboardHeader.setOnMainButtonClickListener { navigate(MoreAboutYouActivity::class.java) }
        dashboardHeader.visibility = View.VISIBLE
    }

    /**
     * Logged in with a complete profile: only the right icon is shown and the dashboard header is
     * hidden.
     */
    override fun setHeaderAuthorizedSimple(name: String) {
        header.showIcon(HeaderButtonType.RIGHT)
        dashboardHeader.visibility = View.GONE
    }

    /**
     * Removing the old listener before clearing and adding tabs, and attaching the new listener
     * only at the end, means the selections made while the tabs are built trigger no navigation.
     */
    override fun setupTabLayout() {
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabList = ArrayList()
        children = trackingPresenter.getChildren()

        // A mother tab comes first only when there is no profile or the profile role is MOTHER. It
        // uses the given name when known and the generic label otherwise.
        if (trackingPresenter.getProfileModel() == null || trackingPresenter.getProfileModel()!!.role == ProfileRole.MOTHER) {
            if (trackingPresenter.getProfileGivenName() == null) {
                tabLayout.addTab(
                    tabLayout.newTab()
                        .setText(getString(R.string.tracking_mother))
                )
            } else {
                tabLayout.addTab(
                    tabLayout.newTab()
                        .setText(trackingPresenter.getProfileGivenName()!!),
                    true
                )
            }
            tabList.add(Pair(PersonType.MOTHER, null))
        }

        // Without any children, two placeholder tabs are added: FETUS and CHILD, both with a null
        // child.
        if (children.isEmpty()) {
            //mama nincs gyerek sem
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
        } else {
            // The fetus is a child whose birth date is after now. If several qualify, the last one
            // in the unsorted list is kept. Every child must have a birthDate, or the !! throws.
            var fetus : ChildModel? = null
            children.forEach {
                if (it.birthDate!!.after(Date())) {
                    fetus = it
                }
            }
            val otherChildren : ArrayList<ChildModel> = arrayListOf()
            // Sorts the stored children list in place using ChildModel's own ordering.
            // otherChildren is then copied from the sorted list, and the fetus is removed from it
            // by equality.
            children.sort()
            children.forEach {
                otherChildren.add(it)
            }
            if (fetus != null) {
                otherChildren.remove(fetus)
            }
            // With exactly one child, a fetus gets a FETUS tab followed by a placeholder baby tab.
            // A born child gets its own CHILD tab followed by a placeholder fetus tab.
            if (children.size == 1) {
                if (fetus != null) {
                    tabLayout.addTab(
                        tabLayout.newTab()
                            .setText(fetus!!.name),
                        false
                    )
                    tabLayout.addTab(
                        tabLayout.newTab()
                            .setText(getString(R.string.tracking_baby)),
                        false
                    )
                    tabList.add(Pair(PersonType.FETUS, fetus))
                    tabList.add(Pair(PersonType.CHILD, null))
                } else {
                    tabLayout.addTab(
                        tabLayout.newTab()
                            .setText(otherChildren[0].name),
                        false
                    )
                    tabLayout.addTab(
                        tabLayout.newTab()
                            .setText(getString(R.string.tracking_fetus)),
                        false
                    )
                    tabList.add(Pair(PersonType.CHILD, otherChildren[0]))
                    tabList.add(Pair(PersonType.FETUS, null))
                }
            } else {
                // With several children, the fetus tab, if any, comes first, followed by the
                // sorted born children. Without a fetus, the placeholder fetus tab goes last.
                // Example: [A born, B due later] gives tabs B, A after any mother tab.
                if (fetus != null) {
                    tabLayout.addTab(
                        tabLayout.newTab()
                            .setText(fetus!!.name),
                        false
                    )   //várandós gyerek listár tegyük ele
                    tabList.add(Pair(PersonType.FETUS, fetus))
                    otherChildren.forEach {
                        tabLayout.addTab(
                            tabLayout.newTab()
                                .setText(it.name),
                            false
                        )
                        tabList.add(Pair(PersonType.CHILD, it))
                    }
                } else {
                    //nincs fetus, de több gyerek
                    otherChildren.forEach {
                        tabLayout.addTab(
                            tabLayout.newTab()
                                .setText(it.name),
                            false
                        )
                        tabList.add(Pair(PersonType.CHILD, it))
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

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The selected tab is restyled, then its tabList entry decides where to go. MOTHER and
            // CHILD switch activities, passing the tab index and, when known, the child id. FETUS
            // matches no branch and stays here.
            override fun onTabSelected(tab: TabLayout.Tab) {
                setupTabWithStyle(tab, R.style.SelectedTabTextStyleSingleLine)
                when (tabList[tab.position].first) {
                    PersonType.MOTHER -> {
                        navigateWithFinish(
                            TrackingSymptomsMotherActivity::class.java,
                            false
                        )
                    }
                    PersonType.CHILD -> {
                        val child : ChildModel? = tabList[tab.position].second
                        if (child != null) {
                            navigateWithFinish(
                                TrackingSymptomsChildActivity::class.java, false, false,
                                Pair("EXTRA_PARAM_TRACKING_TABINDEX", tab.position),
                                Pair("EXTRA_PARAM_CHILD_ID", child.id!!)
                            )
                        } else {
                            navigateWithFinish(
                                TrackingSymptomsChildActivity::class.java, false, false,
                                Pair("EXTRA_PARAM_TRACKING_TABINDEX", tab.position)
                            )
                        }
                    }
                    else -> {}
                }
            }

            // The tab being left is returned to the normal text style.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                setupTabWithStyle(tab, R.style.TabTextStyle)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                //Don't need to do anything
            }
        })
    }

    /**
     * The right header button opens ProfileActivity only when logged in; otherwise the click does
     * nothing.
     */
    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
            if (button == HeaderButtonType.RIGHT && trackingPresenter.isLoggedIn() ) {
                    navigate(ProfileActivity::class.java)
                }
            }
        }, HeaderButtonType.RIGHT)
    }

    /**
     * Only RESULT_OK is handled. Analytics are logged before the request code is checked, so any
     * successful result with any code is counted. Both branches need the profile, the child and
     * the memory selected by an earlier click.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Memory esetén, amikor képet választottam vagy készítettem
            logMemoryAnalytics()
            if (requestCode == Globals.IMAGE_CAPTURE_REQUEST_CODE) { //take picture
                // The camera branch decodes the photo at ImageHelper.currentPhotoPath and stores
                // that path under the memory key. It then shows the thumbnail and saves a mutable
                // copy to the gallery, named with a timestamp, in a subfolder of the pictures
                // directory.
                val imageBitmap = BitmapFactory.decodeFile(ImageHelper.currentPhotoPath)
                val copy = imageBitmap.copy(imageBitmap.config, true)

                val memoryKey = formatter.assembleMemoryKey(
                    trackingPresenter.getProfileModel()!!.id!!,
                    getChild()!!.id!!,
                    selectedMemoryId!!
                )

                val filename = IDateHelper.convertDateToTimeStamp(Date())
                preferences.saveString(memoryKey, ImageHelper.currentPhotoPath)
                trackingPresenter.loadThumbnailImageToMemoryListItem(
                    ImageHelper.currentPhotoPath,
                    selectedMemoryListItem!!
                )
                trackingPresenter.saveImageToGallery(
                    this,
                    copy,
                    Bitmap.CompressFormat.JPEG,
                    "image/jpeg",
                    filename,
                    Environment.DIRECTORY_PICTURES + "/" + "Miluklub"
                )
            } else if (requestCode == Globals.SELECT_PICTURE_REQUEST_CODE) { //from gallery
                if (data != null) {
                    val imageUri = data.data
                    if (imageUri != null) {
                        val memoryKey = formatter.assembleMemoryKey(
                            trackingPresenter.getProfileModel()!!.id!!,
                            getChild()!!.id!!,
                            selectedMemoryId!!
                        )
                        // The picked image is decoded from the content resolver stream, which use
                        // closes after decoding.
                        var imageBitmap =
                            this.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
                        try {
                            //a galériából választott kép a memóriához tartozó fájlba kerül, a meglévőt felülírja
                            if (preferences.getString(memoryKey).isNullOrBlank()) {
                                ImageHelper.createImageFile(this)
                            } else {
                                ImageHelper.currentPhotoPath = preferences.getString(memoryKey).toString()
                            }
                            // The bitmap is written as JPEG at quality 100. The key is saved only
                            // after the write succeeds, because an IOException jumps straight to
                            // the catch, which only prints the stack trace.
                            FileOutputStream(ImageHelper.currentPhotoPath).use { fileOutputStream ->
                                imageBitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    fileOutputStream
                                )
                            }
                            preferences.saveString(memoryKey, ImageHelper.currentPhotoPath)
                            trackingPresenter.loadThumbnailImageToMemoryListItem(
                                preferences.getString(memoryKey)!!,
                                selectedMemoryListItem!!
                            )
                        } catch (ioException: IOException) {
                            ioException.printStackTrace()
                        }
                    }
                }
            }
        }
        // The superclass sees every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends two events. upload_memory carries the profile id only as an MD5 hash from
     * CryptoHelper, and popular_memory carries the selected memory id as text. The profile must be
     * non-null.
     */
    private fun logMemoryAnalytics() {
        trackingPresenter.firebaseAnalytics.logEvent("upload_memory",
            ParametersBuilder().apply {
                param("category", "Memory")
                param("id", CryptoHelper.convertToMD5(trackingPresenter.getProfileModel()!!.id.toString()))
            }.bundle)

        trackingPresenter.firebaseAnalytics.logEvent("popular_memory",
            ParametersBuilder().apply {
                param("category", "Memory")
                param("label", selectedMemoryId.toString())
            }.bundle)
    }

    /**
     * Has an empty body, so this interface call changes nothing on this screen.
     */
    override fun setEmptyViews() {
    }
}
