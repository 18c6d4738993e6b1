/*
 * Drives an editable list of children in which every real entry is a ChildListItemModel and the
 * last row is always an AddChildModel placeholder for adding a new child. The adapter owns the
 * backing list, keeps RecyclerView notified and asks the attached ChildRecyclerView to refresh or
 * remeasure after changes. Each ChildListItemViewHolder switches between a collapsed header and an
 * expanded detail form, with one tab for a born child and one for a not-yet-born child. Confirming
 * the form either changes the local list directly or, in instant network call mode, posts an
 * EventBus event and leaves the list change to whoever handles it. Callers must set adapterList
 * and call setRecyclerView before rows are bound or edited, because most list operations rely on
 * both.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import de.greenrobot.event.EventBus

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ChildDetailMode
import hu.belnenia.miluklub.enums.ChildStatus
import hu.belnenia.miluklub.enums.SwitchButtonValue
import hu.belnenia.miluklub.events.EventAddChild
import hu.belnenia.miluklub.events.EventChildDeleteRequest
import hu.belnenia.miluklub.events.EventChildListSizeModified
import hu.belnenia.miluklub.events.EventEditChild
import hu.belnenia.miluklub.model.AddChildModel
import hu.belnenia.miluklub.model.BaseChildListItemModel
import hu.belnenia.miluklub.model.ChildHelper
import hu.belnenia.miluklub.model.ChildListItemModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.tracking.TrackingBirthCalculatorActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingBirthCalculatorActivityPopup
import hu.belnenia.miluklub.stub.Gender
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter

import java.util.Calendar
import java.util.Date

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Hosts both the list state and the per-row form logic; isInstantNetworkCallMode picks whether add
 * and edit confirmations post events or change the list locally, and also where hasNotBornYetChild
 * gets its answer.
 */
class ChildListItemAdapter(
        var presenter: IBasePresenter,
        var formatter: IFormatter,
        var parent: BaseActivity,
        val isInstantNetworkCallMode: Boolean) : RecyclerView.Adapter<ChildListItemAdapter.ChildListItemViewHolder>(), KoinComponent {

    /**
     * Backing store for the rows; once set through adapterList its last element is the
     * AddChildModel placeholder, and insertItem and the header numbering both depend on that
     * position.
     */
    private var list: ArrayList<BaseChildListItemModel> = arrayListOf()
    /**
     * Resolved lazily through Koin; used to announce list size changes, add and edit requests and
     * delete requests.
     */
    private val eventBus: EventBus by inject()

    /**
     * Must be assigned through setRecyclerView before removeItemAt, insertItem, modifyItem or any
     * row click, since all of them call it and an unassigned lateinit throws.
     */
    private lateinit var childRecyclerView: ChildRecyclerView
    /**
     * Holds the estimated arrival field of the row that last opened the birth date calculator, so
     * setPrefill can write the returned date into that row.
     */
    lateinit var prefillView : View

    /**
     * The getter exposes the live list, not a copy, so outside changes show up in the adapter
     * without any notify call.
     */
    var adapterList: ArrayList<BaseChildListItemModel>
        get() {
            return this.list
        }
        set(list) {
            // Appends the placeholder to the caller's list before storing it, so the list passed
            // in is changed as well; setting the same list twice would add a second placeholder.
            list.add(AddChildModel(getString(R.string.text_button_list_item_add), getString(R.string.text_button_add_child_to_list)))
            this.list = list
        }
    /**
     * The JvmName annotations give these functions JVM names that differ from the property
     * accessors getAdapterList and setAdapterList, which would otherwise clash with them; both
     * simply forward to the property.
     */
    @JvmName("getAdapterListFn") fun getAdapterList() = adapterList
    @JvmName("setAdapterListFn") fun setAdapterList(value: ArrayList<BaseChildListItemModel>) { adapterList = value }

    /**
     * Links the adapter to its host list view; must run before the first bind or list change.
     */
    fun setRecyclerView(childRecyclerView: ChildRecyclerView) {
        this.childRecyclerView = childRecyclerView
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ChildListItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ChildListItemViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ChildListItemViewHolder, position: Int) {
        holder.bind(list[position], position)
    }

    /**
     * Removes the row, tells RecyclerView which single position changed, then lets the host list
     * refresh.
     */
    fun removeItemAt(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
        childRecyclerView.refreshList()
        // The flag is true when only the placeholder is left; for example, removing the last child
        // from [child, placeholder] leaves size 1 and posts true.
        eventBus.post(EventChildListSizeModified(list.size == 1))
    }

    /**
     * Requires the placeholder to be present; with an empty list the index list.size - 1 would be
     * -1 and the add would throw.
     */
    fun insertItem(childListItemModel: ChildListItemModel) {
        // Inserts just before the placeholder so that it stays last; for [A, placeholder] the new
        // child goes to index 1, giving [A, B, placeholder].
        list.add(list.size - 1, childListItemModel)
        // After the insert the new item sits at size - 2; in the example above size is 3, so
        // position 1 is reported.
        notifyItemInserted(list.size - 2)
        childRecyclerView.refreshList()
        eventBus.post(EventChildListSizeModified(list.size == 1))
    }

    /**
     * Replaces the entry in place and notifies only that position; no size event is posted because
     * the count does not change.
     */
    fun modifyItem(childListItemModel: ChildListItemModel, position: Int) {
        list[position] = childListItemModel
        notifyItemChanged(position)
        childRecyclerView.refreshList()
    }

    private fun getString(resId: Int): String {
        return parent.applicationContext.getString(resId)
    }

    /**
     * Only valid after a row has opened the birth date calculator, since prefillView is assigned
     * there; the date string is written into that field's inner EditText.
     */
    fun setPrefill(date: String?){
        prefillView.findViewById<EditText>(R.id.editText).setText(date)
    }

    /**
     * Each holder is reused for different positions, so bind resets texts, colours, listeners and
     * mode on every call rather than only once.
     */
    inner class ChildListItemViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.component_list_item_child, parent, false)) {
        lateinit var headerSection: View
        lateinit var detailSection: View
        /**
         * CHILD for the born tab, FETUS for the not-yet-born tab, null when no radio button is
         * checked; drives which inputs handleConfirmation reads.
         */
        private var selectedTab: ChildStatus? = null
        /**
         * ADD for the placeholder row and EDIT for an existing child; assigned in bind from the
         * model's runtime type.
         */
        private lateinit var mode: ChildDetailMode
        private lateinit var baseChildListItemModel: BaseChildListItemModel
        /**
         * Adapter position of the bound item; used for header numbering, delete and edit events
         * and keeping only this row's details open.
         */
        var selectedPosition = -1
        var isDetailViewOpen = false
        /**
         * Captured once from the inflated layout so that an EDIT bind can restore the look the ADD
         * bind replaced with the accent colour and plus drawable.
         */
        private val defaultButtonTextColors = itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).textColors
        private val defaultButtonBackground = itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).background

        /**
         * The order matters: the model and mode must be set before setupTexts and setupListeners,
         * which branch on mode and cast the model.
         */
        fun bind(baseChildListItemModel: BaseChildListItemModel, position: Int) {
            this.baseChildListItemModel = baseChildListItemModel
            selectedPosition = position
            if (baseChildListItemModel is AddChildModel) {
                mode = ChildDetailMode.ADD
            } else if (baseChildListItemModel is ChildListItemModel) {
                mode = ChildDetailMode.EDIT
            }
            detailSection = itemView.findViewById(R.id.cdliListItemChild)
            headerSection = itemView.findViewById(R.id.clHeaderSection)
            setupDatePickers()
            setupTexts()
            setupListeners()
        }

        /**
         * Not-yet-born dates start tomorrow and birthdays end now; fresh Calendar instances are
         * made each time so the limits follow the current day.
         */
        private fun setupDatePickers() {
            val minDate = Calendar.getInstance()
            minDate.add(Calendar.DATE, 1)
            itemView.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).datePickerMinDate = minDate
            itemView.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).datePickerMaxDate = Calendar.getInstance()
        }

        /**
         * Fills the collapsed header and the confirm button text for the current mode, restoring
         * or replacing the button look because holders are recycled.
         */
        private fun setupTexts() {
            if (mode == ChildDetailMode.EDIT) {
                // Positions are zero-based, so the first row (position 0) is labelled with ordinal
                // 1.
                val headerText = String.format(getString(R.string.nth_child), formatter.getStringOrdinalFromInt(selectedPosition + 1))
                setHeaderText(headerText)

                val childListItemModel = baseChildListItemModel as ChildListItemModel

                itemView.findViewById<View>(R.id.clChildNameBornGender).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvAddChild).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvChildName).text = childListItemModel.name
                itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).text = childListItemModel.initial
                // Restores the default colours in case this holder last showed the placeholder,
                // which swaps in the accent colour and plus background.
                itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).setTextColor(defaultButtonTextColors)
                itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).background = defaultButtonBackground
                if (childListItemModel.isBorn) {
                    // birthDate is asserted non-null for every existing child, whether born or
                    // not; a null date here throws.
                    itemView.findViewById<TextView>(R.id.tvGenderAndBorn).text = String.format(getString(R.string.text_list_item_child_born), formatter.genderToString(childListItemModel.gender), IDateHelper.formatDateToString(childListItemModel.birthDate!!))
                } else {
                    itemView.findViewById<TextView>(R.id.tvGenderAndBorn).text = String.format(getString(R.string.text_list_item_child_not_born_yet), IDateHelper.formatDateToString(childListItemModel.birthDate!!))
                }
                itemView.findViewById<PrimaryButton>(R.id.pbConfirm).text =getString(R.string.save)
            } else if (mode == ChildDetailMode.ADD) {
                // The placeholder sits at index size - 1, so size is the number the next child
                // will get; with two children the list has size 3 and the header reads as the
                // third child.
                val headerText = String.format(getString(R.string.nth_child), formatter.getStringOrdinalFromInt(list.size))
                setHeaderText(headerText)

                val addChild = baseChildListItemModel as AddChildModel
                itemView.findViewById<TextView>(R.id.tvAddChild).text = addChild.name
                itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).text = addChild.initial
                itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).setTextColor(ContextCompat.getColor(detailSection.context, R.color.accentPrimary))
                itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).background = ContextCompat.getDrawable(detailSection.context, R.drawable.list_item_plus)
                itemView.findViewById<TextView>(R.id.tvAddChild).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.clChildNameBornGender).visibility = View.GONE
                itemView.findViewById<PrimaryButton>(R.id.pbConfirm).text = getString(R.string.text_button_child_add)
            }
        }

        /**
         * Click listeners are set again on each bind and replace earlier ones, so a recycled
         * holder never acts on a stale mode or position.
         */
        private fun setupListeners() {
            headerSection.setOnClickListener {
                parent.hideSoftKeyboard()
                showDetailSectionOnly()
                childRecyclerView.remeasureChildList()
            }
            // Only real children can be deleted; the long click posts the row position and leaves
            // the removal to the event's handler.
            if (mode == ChildDetailMode.EDIT) {
                headerSection.setOnLongClickListener {
                    eventBus.post(EventChildDeleteRequest(selectedPosition))
                    return@setOnLongClickListener true
                }
            } else {
                // Cleared explicitly because a holder that previously showed a child would
                // otherwise keep its delete long click.
                headerSection.setOnLongClickListener(null)
            }
            itemView.findViewById<AppCompatButton>(R.id.acButtonListItemChild).setOnClickListener {
                parent.hideSoftKeyboard()
                showDetailSectionOnly()
                childRecyclerView.remeasureChildList()
            }
            // Opens the birth date calculator as the popup or normal activity, with matching
            // request codes, depending on whether popup registration has started.
            itemView.findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).setOnClickListener {
                val intent =
                    if(presenter.isPopupRegistrationStarted()) {
                        Intent(parent, TrackingBirthCalculatorActivityPopup::class.java)
                    }
                    else Intent(parent, TrackingBirthCalculatorActivity::class.java)
                intent.putExtra("EXTRA_PARAM_MORE_ABOUT_YOU_NAV", "ABOUT_YOU")
                // Saved before starting the activity so the result can later be written into this
                // row through setPrefill.
                prefillView = itemView.findViewById(R.id.bifvEstimatedArrival)
                if(presenter.isPopupRegistrationStarted()) parent.startActivityForResult(intent, Globals.ADD_FETUS_DATE_REQUEST_CODE_POPUP)
                else parent.startActivityForResult(intent, Globals.ADD_FETUS_DATE_REQUEST_CODE_NORMAL)
            }
            detailSection.findViewById<AppCompatImageButton>(R.id.acibCloseSegment).setOnClickListener {
                showHeaderSectionOnly()
                childRecyclerView.remeasureChildList()
            }
            detailSection.findViewById<RadioGroup>(R.id.rgChildDetails).setOnCheckedChangeListener { group, checkedId ->
                handleCheckChange(group, checkedId)
                childRecyclerView.remeasureChildList()
            }
            // Any focus change on the date fields hides the keyboard and clears focus from the
            // main section, so typing into the date fields by keyboard is not left open.
            detailSection.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).findViewById<EditText>(R.id.editText).setOnFocusChangeListener { _, _ ->
                parent.hideKeyboardAndRemoveFocusFrom(detailSection.findViewById(R.id.clMainSection))
            }
            detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).setOnFocusChangeListener { _, _ ->
                parent.hideKeyboardAndRemoveFocusFrom(detailSection.findViewById(R.id.clMainSection))
            }
            // Runs once on every bind so that a recycled row does not start with a focused field
            // and an open keyboard.
            parent.hideKeyboardAndRemoveFocusFrom(detailSection.findViewById(R.id.clMainSection))
            itemView.findViewById<PrimaryButton>(R.id.pbConfirm).setOnClickListener { handleConfirmation() }
        }

        /**
         * Opens this row's form: hides the header, shows all form parts, reloads the radio state
         * from the model, resets date limits and finally collapses every other row through the
         * host list.
         */
        private fun showDetailSectionOnly() {
            isDetailViewOpen = true
            headerSection.visibility = View.GONE
            detailSection.visibility = View.VISIBLE
            expandDetailSection()
            setupRadioGroupByChildData()
            setupDatePickers()
            // Keeps at most one detail form open at a time; the host list is asked to close all
            // rows except this position.
            childRecyclerView.closeAllDetailViewsExcept(selectedPosition)
        }

        /**
         * In EDIT mode first wipes the form that does not match the child's stored state, then
         * makes the main section, close button, confirm button and radio group visible.
         */
        private fun expandDetailSection() {
            clearOppositeBornFormOnly()
            detailSection.findViewById<ConstraintLayout>(R.id.clMainSection).visibility = View.VISIBLE
            detailSection.findViewById<View>(R.id.acibCloseSegment).visibility = View.VISIBLE
            detailSection.findViewById<View>(R.id.pbConfirm).visibility = View.VISIBLE
            detailSection.findViewById<View>(R.id.rgChildDetails).visibility = View.VISIBLE
        }

        /**
         * Restores the tab and field values from the model; in ADD mode the born tab is forced
         * when an unborn child already exists, otherwise nothing is selected.
         */
        private fun setupRadioGroupByChildData() {
            if (mode == ChildDetailMode.EDIT) {
                val childListItemModel = baseChildListItemModel as ChildListItemModel
                if (childListItemModel.isBorn) {
                    selectedTab = ChildStatus.CHILD
                    // Checking the button can fire the group listener, which runs
                    // handleBornChecked and clears the form, so the name, gender and birthday are
                    // filled only after this line.
                    detailSection.findViewById<RadioButton>(R.id.rbBorn).isChecked = true
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).setText(baseChildListItemModel.name)
                    // A gender other than FEMALE or MALE leaves the switch as it was; clearForms
                    // run by the radio listener will normally have set it to NONE.
                    if (childListItemModel.gender === Gender.FEMALE) {
                        detailSection.findViewById<SwitchButton>(R.id.sbGender).setSelectedButton(SwitchButtonValue.LEFT)
                    } else if (childListItemModel.gender === Gender.MALE) {
                        detailSection.findViewById<SwitchButton>(R.id.sbGender).setSelectedButton(SwitchButtonValue.RIGHT)
                    }
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).setText(IDateHelper.formatDateToString(childListItemModel.birthDate!!))
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).datePickerMaxDate = Calendar.getInstance()
                    // Editing a born child while another unborn child exists puts the form into
                    // the born-only selection mode, when the detail view is a ChildDetailListItem.
                    if (hasNotBornYetChild()) {
                        (detailSection as? ChildDetailListItem)?.setOnlyBornChildSelectMode()
                    }
                    showBornSection()
                } else {
                    selectedTab = ChildStatus.FETUS
                    detailSection.findViewById<RadioButton>(R.id.rbNotBornYet).isChecked = true
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).setText(baseChildListItemModel.name)
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).setText(IDateHelper.formatDateToString(childListItemModel.birthDate!!))
                    // Set after the radio listener ran handleNotBornYetChecked, which had set
                    // tomorrow as the minimum, so an edited unborn child may also pick today.
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).datePickerMinDate = Calendar.getInstance()
                    showNotBornYetSection()
                }
            } else if (mode == ChildDetailMode.ADD) {
                // If the detail view is not a ChildDetailListItem the let block is skipped,
                // leaving selectedTab and the radio state unchanged.
                if (hasNotBornYetChild()) {
                    (detailSection as? ChildDetailListItem)?.let {
                        it.setOnlyBornChildSelectMode()
                        selectedTab = ChildStatus.CHILD
                        detailSection.findViewById<RadioButton>(R.id.rbBorn).isChecked = true
                        showBornSection()
                    }
                } else {
                    // clearCheck reports checkedId -1, which is not 0, so the listener runs; no
                    // view has that id, so it also ends in handleNothingSelected before the
                    // explicit call below.
                    detailSection.findViewById<RadioGroup>(R.id.rgChildDetails).clearCheck()
                    handleNothingSelected()
                }
            }
            setupListenerBySelectedTab()
        }

        /**
         * In instant network mode the presenter decides; otherwise the local list is scanned for
         * any entry whose date is after the current moment, so a child due tomorrow returns true
         * and placeholder or undated entries are ignored.
         */
        private fun hasNotBornYetChild(): Boolean {
            return if(isInstantNetworkCallMode)
                presenter.hasFetus()
            else
                list.filter { it != null && it.birthDate != null }.any { it.birthDate!!.after(Date()) }
        }

        /**
         * Collapses the row to its header; does not remeasure the list itself, so callers that
         * need a new layout size call remeasureChildList afterwards.
         */
        fun showHeaderSectionOnly() {
            isDetailViewOpen = false
            headerSection.visibility = View.VISIBLE
            detailSection.visibility = View.GONE
        }

        /**
         * Reads the visible form for the selected tab; in ADD mode with no tab selected nothing
         * happens, and the date fields' text is asserted non-null before parsing.
         */
        private fun handleConfirmation() {
            if (mode == ChildDetailMode.ADD) {
                if (selectedTab === ChildStatus.CHILD) {
                    val childListItemModel = ChildListItemModel(itemView.findViewById<BaseInputFieldView>(R.id.bifvChildName).text, true, IDateHelper.convertStringToDate(itemView.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).text!!), selectedGender)
                    // The logged value is the gender ordinal as text, or the string "null" when no
                    // gender is chosen, because toString is called on the nullable result.
                    presenter.firebaseAnalytics.logEvent("child_gender", bundleOf("category" to "Profile", "value" to selectedGender?.ordinal.toString()))
                    // In instant mode the new child is only posted as a stub event and the local
                    // list is left unchanged here; otherwise it is inserted before the
                    // placeholder.
                    if(isInstantNetworkCallMode)
                        eventBus.post(EventAddChild(ChildHelper.convertChildToStub(childListItemModel)))
                    else
                        insertItem(childListItemModel)
                    showHeaderSectionOnly()
                } else if (selectedTab === ChildStatus.FETUS) {
                    val childListItemModel = ChildListItemModel(itemView.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).text, false, IDateHelper.convertStringToDate(itemView.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).text!!), null)
                    if(isInstantNetworkCallMode)
                        eventBus.post(EventAddChild(ChildHelper.convertChildToStub(childListItemModel)))
                    else
                        insertItem(childListItemModel)
                    showHeaderSectionOnly()
                }
            } else if (mode == ChildDetailMode.EDIT) {
                // Edits change the same model object that is stored in the list, so its fields
                // change before either the edit event or modifyItem runs.
                val childListItemModel = baseChildListItemModel as ChildListItemModel
                if (selectedTab === ChildStatus.CHILD) {
                    presenter.firebaseAnalytics.logEvent("child_gender", bundleOf("category" to "Profile", "value" to selectedGender?.ordinal.toString()))
                    childListItemModel.name = itemView.findViewById<BaseInputFieldView>(R.id.bifvChildName).text
                    childListItemModel.isBorn = true
                    childListItemModel.gender = selectedGender
                    childListItemModel.birthDate = IDateHelper.convertStringToDate(itemView.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).text!!)
                } else if (selectedTab === ChildStatus.FETUS) {
                    childListItemModel.name = itemView.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).text
                    childListItemModel.isBorn = false
                    childListItemModel.birthDate = IDateHelper.convertStringToDate(itemView.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).text!!)
                }
                // Instant mode posts the edited stub with the row position; otherwise the list
                // entry is replaced and the row redrawn.
                if(isInstantNetworkCallMode)
                    eventBus.post(EventEditChild(ChildHelper.convertChildToStub(childListItemModel), selectedPosition))
                else
                    modifyItem(childListItemModel, selectedPosition)
                showHeaderSectionOnly()
            }
        }

        private fun setHeaderText(headerText: String) {
            itemView.findViewById<TextView>(R.id.tvChildDetailsHeader).text = headerText
        }

        /**
         * Left on the switch maps to FEMALE, right to MALE, and any other value to null.
         */
        private val selectedGender: Gender?
            get() = if (itemView.findViewById<SwitchButton>(R.id.sbGender).selected === SwitchButtonValue.LEFT) {
                Gender.FEMALE
            } else if (itemView.findViewById<SwitchButton>(R.id.sbGender).selected === SwitchButtonValue.RIGHT) {
                Gender.MALE
            } else null

        /**
         * Used when no tab is checked; the birth date calculator link is hidden only in ADD mode,
         * so an edited row keeps whatever visibility it had.
         */
        private fun hideBornNotBornYetSections() {
            if (mode == ChildDetailMode.ADD) {
                detailSection.findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).visibility = View.GONE
            }
            detailSection.findViewById<ConstraintLayout>(R.id.clDataBorn).visibility = View.GONE
            detailSection.findViewById<ConstraintLayout>(R.id.clDataNotBornYet).visibility = View.GONE
        }

        /**
         * Shows the born inputs and confirm button; in ADD mode the calculator link, which belongs
         * to the not-yet-born form, is hidden too.
         */
        private fun showBornSection() {
            detailSection.findViewById<ConstraintLayout>(R.id.clDataNotBornYet).visibility = View.GONE
            detailSection.findViewById<ConstraintLayout>(R.id.clDataBorn).visibility = View.VISIBLE
            detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).visibility = View.VISIBLE
            if (mode == ChildDetailMode.ADD) {
                detailSection.findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).visibility = View.GONE
            }
        }

        /**
         * Shows the not-yet-born inputs, the confirm button and the birth date calculator link,
         * and hides the born inputs.
         */
        private fun showNotBornYetSection() {
            detailSection.findViewById<ConstraintLayout>(R.id.clDataNotBornYet).visibility = View.VISIBLE
            detailSection.findViewById<ConstraintLayout>(R.id.clDataBorn).visibility = View.GONE
            detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).visibility = View.VISIBLE
            detailSection.findViewById<ConstraintLayout>(R.id.clCalculateBirthDate).visibility = View.VISIBLE
        }

        /**
         * Resets the gender switch to NONE and empties the birthday; the name field is left as it
         * is.
         */
        private fun clearBornForm() {
            detailSection.findViewById<SwitchButton>(R.id.sbGender).setSelectedButton(SwitchButtonValue.NONE)
            detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).setText("")
        }

        private fun clearNotBornYetForm() {
            detailSection.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).setText("")
        }

        /**
         * Only EDIT mode has stored data to keep; a born child loses the not-yet-born form and an
         * unborn child loses the born form.
         */
        private fun clearOppositeBornFormOnly() {
            if (mode == ChildDetailMode.EDIT) {
                if ((baseChildListItemModel as ChildListItemModel).isBorn) clearNotBornYetForm()
                else clearBornForm()
            }
        }

        /**
         * Clears gender and both date fields but keeps both name fields, so
         * fillNameWithOtherSelection can carry a name across a tab switch.
         */
        private fun clearForms() {
            clearBornForm()
            clearNotBornYetForm()
        }

        /**
         * Registers input watchers for the current tab; addTextChangedListener appends watchers,
         * so each call adds further ones next to any registered earlier on the same fields.
         */
        private fun setupListenerBySelectedTab() {
            when (selectedTab) {
                ChildStatus.CHILD -> {
                    // For a born child the confirm button is enabled only when the name and
                    // birthday are both non-blank and a gender is chosen.
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                        override fun afterTextChanged(s: Editable) {}
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            // s is the new name text; the birthday is read from its field, and
                            // both must pass isCharSequenceContainsData.
                            detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(isCharSequenceContainsData(s, detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).text) && detailSection.findViewById<SwitchButton>(R.id.sbGender).selected != SwitchButtonValue.NONE)
                        }
                    })
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
                        override fun onKeyboardButtonClicked() {}
                    }, EditorInfo.IME_ACTION_DONE)

                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {

                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                        override fun afterTextChanged(s: Editable) {}
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(isCharSequenceContainsData(s, detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).text) && detailSection.findViewById<SwitchButton>(R.id.sbGender).selected !== SwitchButtonValue.NONE)
                        }
                    })

                    // A gender tap clears focus from the name field and reruns the same three-part
                    // check, reading both texts from their fields.
                    detailSection.findViewById<SwitchButton>(R.id.sbGender).setOnLeftClickListener {
                        detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).clearFocus()
                        detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(isCharSequenceContainsData(detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).text, detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).text) && detailSection.findViewById<SwitchButton>(R.id.sbGender).selected !== SwitchButtonValue.NONE)
                    }
                    detailSection.findViewById<SwitchButton>(R.id.sbGender).setOnRightClickListener {
                        detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).clearFocus()
                        detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(isCharSequenceContainsData(detailSection.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).findViewById<EditText>(R.id.editText).text, detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildName).findViewById<EditText>(R.id.editText).text) && detailSection.findViewById<SwitchButton>(R.id.sbGender).selected !== SwitchButtonValue.NONE)
                    }
                }
                ChildStatus.FETUS -> {
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                        override fun afterTextChanged(s: Editable) {}
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(isCharSequenceContainsData(s, detailSection.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).findViewById<EditText>(R.id.editText).text))
                        }
                    })
                    detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).setOnKeyboardActionListener(object : BaseInputFieldView.KeyboardActionListener {
                        override fun onKeyboardButtonClicked() {}
                    }, EditorInfo.IME_ACTION_DONE)
                    // For an unborn child only the name and estimated arrival need to be
                    // non-blank; no gender is asked for.
                    itemView.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                        override fun afterTextChanged(s: Editable) {}
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            detailSection.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(isCharSequenceContainsData(s, detailSection.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).findViewById<EditText>(R.id.editText).text))
                        }
                    })
                }
                else -> {}
            }
        }

        /**
         * The checkedId 0 case is skipped; any other id is resolved within the group, and an id
         * matching neither radio button falls through to handleNothingSelected.
         */
        private fun handleCheckChange(group: RadioGroup, checkedId: Int) {
            if (checkedId != 0) {
                val view = group.findViewById<View>(checkedId)
                val selectedButton = view as? RadioButton
                if (selectedButton === itemView.findViewById<RadioButton>(R.id.rbNotBornYet)) handleNotBornYetChecked()
                else if (selectedButton === itemView.findViewById<RadioButton>(R.id.rbBorn)) handleBornChecked()
                else handleNothingSelected()
            }
        }

        /**
         * Steps run in order: the tab is set first so the watchers and name copying follow the new
         * tab, then the forms are cleared and the confirm button starts disabled until the
         * watchers re-enable it.
         */
        private fun handleNotBornYetChecked() {
            selectedTab = ChildStatus.FETUS
            setupListenerBySelectedTab()
            fillNameWithOtherSelection()
            clearForms()
            showNotBornYetSection()
            itemView.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(false)
            val minDate = Calendar.getInstance()
            minDate.add(Calendar.DATE, 1)
            // The estimated arrival minimum is reset to tomorrow each time this tab is chosen.
            itemView.findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival).datePickerMinDate = minDate
        }

        /**
         * Mirrors handleNotBornYetChecked for the born tab and caps the birthday at the current
         * moment.
         */
        private fun handleBornChecked() {
            selectedTab = ChildStatus.CHILD
            setupListenerBySelectedTab()
            fillNameWithOtherSelection()
            clearForms()
            showBornSection()
            itemView.findViewById<PrimaryButton>(R.id.pbConfirm).setEnabledState(false)
            itemView.findViewById<BaseInputFieldView>(R.id.bifvBirthDay).datePickerMaxDate = Calendar.getInstance()
        }

        /**
         * Clears the tab and the forms and hides both form sections, so confirming does nothing
         * until a tab is chosen again.
         */
        private fun handleNothingSelected() {
            selectedTab = null
            clearForms()
            hideBornNotBornYetSections()
        }

        /**
         * Copies a non-blank name from the tab being left into the tab being entered; a blank name
         * leaves the target field untouched.
         */
        private fun fillNameWithOtherSelection() {
            if (selectedTab === ChildStatus.FETUS) {
                if (itemView.findViewById<BaseInputFieldView>(R.id.bifvChildName).text!!.isNotBlank()) {
                    itemView.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).setText(itemView.findViewById<BaseInputFieldView>(R.id.bifvChildName).text)
                }
            } else if (selectedTab === ChildStatus.CHILD) {
                if (itemView.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).text!!.isNotBlank()) {
                    itemView.findViewById<BaseInputFieldView>(R.id.bifvChildName).setText(itemView.findViewById<BaseInputFieldView>(R.id.bifvChildWillBeCalledAs).text)
                }
            }
        }

        /**
         * Returns true only when every argument has a non-whitespace character; for example ("a",
         * "b") gives true, ("a", " ") gives false, and no arguments at all give true.
         */
        fun isCharSequenceContainsData(vararg charSequences: CharSequence): Boolean {
            for (charSequence in charSequences) {
                if (charSequence.isBlank() || charSequence.isEmpty()) {
                    return false
                }
            }
            return true
        }
    }

}
