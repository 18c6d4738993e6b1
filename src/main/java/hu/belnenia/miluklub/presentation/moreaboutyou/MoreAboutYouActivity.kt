/*
 * Screen where the user picks mother or father on a switch and fills a child list, then either
 * confirms or skips. Both buttons show a loader and call confirmProfileSetup; skipping first
 * clears the children and resets the switch. The interface getters turn the switch into a
 * ProfileRole and the EDIT-mode list items into ChildModel stubs, and onProfileConfirmed then
 * chooses where to go. Date-picker results come back through onActivityResult as adapter prefill,
 * and a cancelled popup picker confirms the profile at once.
 */
package hu.belnenia.miluklub.presentation.moreaboutyou

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.ChildDetailMode
import hu.belnenia.miluklub.enums.SwitchButtonValue
import hu.belnenia.miluklub.model.ChildHelper
import hu.belnenia.miluklub.model.ChildListItemModel
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IPopupBehavior
import hu.belnenia.miluklub.presentation.base.uicomponents.ChildListItemAdapter
import hu.belnenia.miluklub.presentation.base.uicomponents.ChildRecyclerView
import hu.belnenia.miluklub.presentation.base.uicomponents.PrimaryButton
import hu.belnenia.miluklub.presentation.base.uicomponents.SwitchButton
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IFormatter
import org.koin.android.ext.android.inject

open class MoreAboutYouActivity : BaseActivity(), IMoreAboutYouActivity, IPopupBehavior {

    private val presenter: IMoreAboutYouPresenter by inject()
    private lateinit var adapter: ChildListItemAdapter
    private val formatter : IFormatter by inject()
    /**
     * Set only when the popup date picker is cancelled, and it then takes priority in
     * onProfileConfirmed.
     */
    private var shouldNavigateToActualActivity = false

    override fun getPresenter(): ICvPresenter = presenter

    override fun initContent() {
        setContentView(R.layout.activity_more_about_you)

        // The list is built before the listeners, and popup setup runs last so that subclasses
        // find the inflated views.
        configureListAndAdapter()
        setupListeners()
        setupPopupBehavior()
    }

    private fun configureListAndAdapter() {
        adapter = ChildListItemAdapter(presenter, formatter, this, false)
        // Each time the content is built, the list starts empty.
        adapter.setAdapterList(arrayListOf())
        findViewById<ChildRecyclerView>(R.id.rvChildren).configure(adapter)
        // The recycler and the adapter hold references to each other, so both calls are needed
        // before the refresh.
        adapter.setRecyclerView(findViewById<ChildRecyclerView>(R.id.rvChildren))
        findViewById<ChildRecyclerView>(R.id.rvChildren).refreshList()
    }

    private fun setupListeners() {
        // Either side of the switch only reveals the child list; the chosen side is read later
        // through getProfileRole.
        findViewById<SwitchButton>(R.id.sbMotherFather).setOnLeftClickListener {
            findViewById<ConstraintLayout>(R.id.clChildList).visibility = View.VISIBLE
        }

        findViewById<SwitchButton>(R.id.sbMotherFather).setOnRightClickListener {
            findViewById<ConstraintLayout>(R.id.clChildList).visibility = View.VISIBLE
        }

        findViewById<PrimaryButton>(R.id.pbNext).setOnClickListener {
            presenter.firebaseAnalytics.logEvent("finish_about") {
                param("category", "About")
            }

            presenter.firebaseAnalytics.logEvent("parent_role") {
                param("category", "Profile")
                // The logged value is the selected ordinal minus one as a string, so an ordinal of
                // 2 is sent as "1".
                param(FirebaseAnalytics.Param.VALUE, (findViewById<SwitchButton>(R.id.sbMotherFather).getSelected().ordinal - 1).toString())
            }

            showLoader()
            presenter.confirmProfileSetup()
        }

        // Clearing the list and setting the switch to NONE means the confirmation carries no
        // children, and a role of null if getSelected reflects the reset.
        findViewById<PrimaryButton>(R.id.pbInputLater).setOnClickListener {
            presenter.firebaseAnalytics.logEvent("skip_about") {
                param("category", "About")
            }

            showLoader()
            adapter.getAdapterList().clear()
            findViewById<SwitchButton>(R.id.sbMotherFather).selected = SwitchButtonValue.NONE
            presenter.confirmProfileSetup()
        }
    }

    /**
     * Cancel rebinds the rows from the unchanged list before dismissing. Delete removes the item
     * at the position captured when the dialog was built.
     */
    override fun showChildDeletionConfirmationDialogWithItemPosition(position: Int) {
        val dialog = buildDialog(
            title = getString(R.string.dialog_title_delete_child),
            message = getLanguageString(R.string.dialog_message_delete_child)
        )

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLanguageString(R.string.cancel)) { _, _ ->
            adapter.notifyDataSetChanged()
            dialog.dismiss()
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getLanguageString(R.string.delete)) { _, _ ->
            adapter.removeItemAt(position)
        }

        dialog.show()
    }

    override fun setNextButtonEnabledStateByChildList(isEmpty: Boolean) {
        // The flag is inverted, so an empty child list disables Next.
        findViewById<PrimaryButton>(R.id.pbNext).setEnabledState(!isEmpty)
    }

    /**
     * The flag is checked first, so after a cancelled popup picker the flow ends with false even
     * when popup registration has started. Without a popup flow, ActualActivity opens and this
     * screen finishes.
     */
    override fun onProfileConfirmed() {
        if (shouldNavigateToActualActivity) {
            presenter.endPopupRegistrationFlow(false)
        } else if (presenter.isPopupRegistrationStarted()) {
            presenter.endPopupRegistrationFlow()
        } else {
            navigateWithFinish(ActualActivity::class.java)
        }
    }

    /**
     * LEFT maps to MOTHER and RIGHT to FATHER; NONE or any other value gives null.
     */
    override fun getProfileRole(): ProfileRole? {
        return when (findViewById<SwitchButton>(R.id.sbMotherFather).getSelected()) {
            SwitchButtonValue.LEFT -> ProfileRole.MOTHER
            SwitchButtonValue.RIGHT -> ProfileRole.FATHER
            else -> null
        }
    }

    /**
     * Only items in EDIT mode are converted. The cast throws ClassCastException if such an item is
     * not a ChildListItemModel.
     */
    override fun getChildrenStub(): ArrayList<ChildModel> {
        val results = arrayListOf<ChildModel>()

        for (child in adapter.getAdapterList()) {
            if (child.mode == ChildDetailMode.EDIT) {
                results.add(ChildHelper.convertChildToStub(child as ChildListItemModel))
            }
        }

        return results
    }

    /**
     * Empty here; the popup subclass fills it in, and initContent calls it after setContentView.
     */
    override fun setupPopupBehavior() { }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The base handling runs before this screen's request codes are checked.
        super.onActivityResult(requestCode, resultCode, data)

        // fetus birth date selection
        if (requestCode == Globals.ADD_FETUS_DATE_REQUEST_CODE_POPUP) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The prefill is null when the intent or its extra is missing.
                    adapter.setPrefill(data?.getStringExtra("EXTRA_PARAM_FETUS_BIRTH_DATE"))

                }

                Activity.RESULT_CANCELED -> {
                    // The flag is set before confirming so the later onProfileConfirmed takes its
                    // first branch.
                    shouldNavigateToActualActivity = true
                    presenter.confirmProfileSetup()
                }
            }
        }

        // child birth date selection
        if (requestCode == Globals.ADD_FETUS_DATE_REQUEST_CODE_NORMAL) {
            // For the normal request, only RESULT_OK is handled; a cancel leaves the screen
            // unchanged. It reads the same extra key as the popup request.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    adapter.setPrefill(data?.getStringExtra("EXTRA_PARAM_FETUS_BIRTH_DATE"))
                }
            }
        }
    }
}
