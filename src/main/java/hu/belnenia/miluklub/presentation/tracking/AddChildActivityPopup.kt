/*
 * Shows a popup for adding a child or fetus, or editing an existing child, built around one shared
 * detail form (cdli). initContent sets it up in a fixed order: layout, sizing, header text, shared
 * listeners, then the intent extras, which pick child or fetus mode and wire the confirm button to
 * the presenter's addChild or editChild. The presenter answers through handleChildResult, which
 * hands the child id back to the caller and closes the popup.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.content.Intent
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ChildStatus
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.ChildDetailListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.UnregisteredPopupHeader
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.util.IFormatter
import org.koin.android.ext.android.inject

class AddChildActivityPopup : BaseActivity(), IAddChildActivityPopup {

    /**
     * Receives the add and edit requests and later calls handleChildResult; getPresenter also
     * returns it to the base activity.
     */
    private val addChildPresenter by inject<IAddChildPopupPresenter>()
    private val formatter by inject<IFormatter>()

    /**
     * Child being edited, looked up by the id extra; while it is null, confirming in child mode
     * adds a new child instead of editing.
     */
    private var childModel: ChildModel? = null

    override fun getPresenter(): ICvPresenter = addChildPresenter

    /**
     * setContentView must come first because every later step looks up views by id; the mode setup
     * in handleIntentExtras runs last and attaches the confirm click listener.
     */
    override fun initContent() {
        setContentView(R.layout.activity_add_child_popup)
        setupPopupSize()
        setPopupText()
        setupCommonBehaviors()
        handleIntentExtras()
    }

    private fun setPopupText() {
        findViewById<UnregisteredPopupHeader>(R.id.popupHeader).setText(getString(R.string.add_child_popup_header_title))
    }

    private fun handleIntentExtras() {
        intent.extras?.let { bundle ->
            val childStatus = bundle.getSerializable("EXTRA_PARAM_CHILD_TYPE")
            // Without a child type extra, no mode is set up and the confirm button gets no click
            // listener here.
            childStatus?.let {
                // A missing id extra reads as -1; when no listed child has the id, firstOrNull
                // leaves childModel null, so child mode adds rather than edits.
                val childId = bundle.getLong("EXTRA_PARAM_CHILD_ID", -1)
                childModel = addChildPresenter.getChildrenList().firstOrNull { it.id == childId }
                when (childStatus) {
                    ChildStatus.CHILD -> setupChildMode()
                    ChildStatus.FETUS -> setupFetusMode()
                }
            }

            // Fills the estimated arrival field from the date extra, whether or not a child type
            // was given.
            val date = bundle.getString("EXTRA_PARAM_FETUS_BIRTH_DATE", "")
            findViewById<ChildDetailListItem>(R.id.cdli).findViewById<BaseInputFieldView>(R.id.bifvEstimatedArrival)
                .findViewById<EditText>(R.id.editText).setText(date)

            // A missing flag reads as false, so the birth calculator section stays visible by
            // default.
            val shouldHideBirthCalculatorSection = bundle.getBoolean("EXTRA_PARAM_SHOULD_HIDE_BIRTH_CALCULATOR_SECTION")

            if (shouldHideBirthCalculatorSection) {
                findViewById<ChildDetailListItem>(R.id.cdli).hideBirthCalculatorSection()
            }
        }
    }

    private fun setupPopupSize() {
        val layoutParams = findViewById<ConstraintLayout>(R.id.clParent).layoutParams
        // The popup takes 80% of the screen height
        layoutParams.height = (ViewHelper.getScreenHeight(this) * 0.8).toInt()
        // Assigning the params back makes the view lay out again with the new height; for example,
        // a 2000 px screen gives 1600 px.
        findViewById<ConstraintLayout>(R.id.clParent).layoutParams = layoutParams

    }

    private fun setupCommonBehaviors() {
        findViewById<UnregisteredPopupHeader>(R.id.popupHeader).setOnCloseClickListener {
            finish()
        }

        // Uses the ordinal of the list size plus one, so with two children already listed the
        // title shows the third.
        findViewById<ChildDetailListItem>(R.id.cdli).setChildNumberTitle(
            String.format(
                getString(R.string.nth_child),
                formatter.getStringOrdinalFromInt(addChildPresenter.getChildrenList().size + 1)
            )
        )

        findViewById<ChildDetailListItem>(R.id.cdli).setConfirmButtonText(getString(R.string.text_button_child_add))

        findViewById<ChildDetailListItem>(R.id.cdli).setupCalculatorNavigationListener {
            navigate(TrackingBirthCalculatorActivity::class.java)
        }
    }

    private fun setupChildMode() {
        findViewById<ChildDetailListItem>(R.id.cdli).setOnlyBornChildSelectModePopup()
        findViewById<ChildDetailListItem>(R.id.cdli).setupFocusChangeListenersForChild(this)

        childModel?.let {
            findViewById<ChildDetailListItem>(R.id.cdli).prefillDataWithChild(it)
        }

        // Add versus edit is decided at click time from childModel, which handleIntentExtras set
        // earlier.
        findViewById<ChildDetailListItem>(R.id.cdli).setConfirmButtonClickListener {
            if (childModel != null) {
                val editedChildModel = findViewById<ChildDetailListItem>(R.id.cdli).assembleChildDataFromInput()
                // The original id replaces whatever id the form assembled, so editChild targets
                // the child that was prefilled.
                editedChildModel.id = childModel!!.id
                addChildPresenter.editChild(editedChildModel)
            } else {
                addChildPresenter.addChild(
                    arrayListOf(
                        findViewById<ChildDetailListItem>(R.id.cdli).assembleChildDataFromInput()
                    )
                )
            }
        }
    }

    /**
     * Fetus mode always adds: it ignores childModel and reads the form with
     * assembleFetusDataFromInput.
     */
    private fun setupFetusMode() {
        findViewById<ChildDetailListItem>(R.id.cdli).setOnlyFetusSelectModePopup()
        findViewById<ChildDetailListItem>(R.id.cdli).setupFocusChangeListenersForFetus(this)

        findViewById<ChildDetailListItem>(R.id.cdli).setConfirmButtonClickListener {
            addChildPresenter.addChild(
                arrayListOf(
                    findViewById<ChildDetailListItem>(R.id.cdli).assembleFetusDataFromInput()
                )
            )
        }
    }

    /**
     * Called by the presenter after an add or edit succeeds; the caller receives the saved child's
     * id under EXTRA_PARAM_CHILD_ID with RESULT_OK, then the popup closes.
     */
    override fun handleChildResult(childModel: ChildModel) {
        val resultIntent = Intent()
        resultIntent.putExtra("EXTRA_PARAM_CHILD_ID", childModel.id)

        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
