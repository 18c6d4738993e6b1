/*
 * Shows the user's children in a list and keeps it in step with the presenter. initContent lays
 * out the screen, shows a loader and asks for the children. The presenter then calls back
 * loadChildren, addChildrenToList, editChildAtAdapterPosition, removeChildFromAdapterByPosition or
 * the deletion dialog. ChildHelper converts each ChildModel into a list item before it enters the
 * adapter, and turns an item back into a stub for deletion.
 */
package hu.belnenia.miluklub.presentation.profilechildren

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.model.BaseChildListItemModel
import hu.belnenia.miluklub.model.ChildHelper
import hu.belnenia.miluklub.model.ChildListItemModel
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.ChildListItemAdapter
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.IFormatter

import kotlinx.android.synthetic.main.activity_profile_children.*

import org.koin.android.ext.android.inject

/**
 * Profile child activity. This class actually describes all the ui behaviour. It extends the BaseActivity that is the support activity for this MVP pattern infrastrucure.
 *
 */
class ProfileChildrenActivity : BaseActivity(), IProfileChildrenActivity {

    private val childrenPresenter: IProfileChildrenPresenter by inject()
    private val formatter: IFormatter by inject()
    /**
     * One adapter lives for the whole activity, and every callback below works on its list by
     * position.
     */
    private var adapter: ChildListItemAdapter =
        ChildListItemAdapter(childrenPresenter, formatter, this, true)

    /*
       ********************************** Public part **********************************
       */

    override fun initContent() {
        setContentView(R.layout.activity_profile_children)
        setupHeader()
        // The loader stays up until the presenter hides it after loadChildren.
        showLoader()
        childrenPresenter.getChildren()
    }


    override fun loadChildren(children: ArrayList<ChildModel>) {
        val childItems = ArrayList<BaseChildListItemModel>()
        for (item in children) {
            childItems.add(ChildHelper.convertChildFromStub(item))
        }

        // The whole list is replaced rather than merged, so a reload after adding leaves no
        // duplicates. For example, three stubs become three items in the same order.
        adapter.adapterList = childItems
        rvChildren.configure(adapter)
        adapter.setRecyclerView(rvChildren)
        rvChildren.refreshList()
    }

    override fun getPresenter(): ICvPresenter {
        return childrenPresenter
    }

    override fun showChildDeletionConfirmationDialogWithItemPosition(position: Int) {
        val deleteDialog = buildDialog(
            null,
            getString(R.string.dialog_title_delete_child),
            getLanguageString(R.string.dialog_message_delete_child)
        )
        // Cancel keeps the child and redraws every row before closing.
        deleteDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getLanguageString(R.string.cancel)
        ) { dialog, which ->
            adapter.notifyDataSetChanged()
            deleteDialog.dismiss()
        }

        // The item at position must be a ChildListItemModel, or the cast throws. Its position is
        // passed along so that the later removal hits the same row.
        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getLanguageString(R.string.delete)) { dialog, which ->
            childrenPresenter.deleteChild(
                ChildHelper.convertChildToStub(
                    (adapter.adapterList[position] as ChildListItemModel)
                ),
                position
            )
        }
        deleteDialog.show()
    }

    /**
     * Runs after the presenter confirms the removal, using the position chosen in the dialog.
     */
    override fun removeChildFromAdapterByPosition(position: Int) {
        adapter.removeItemAt(position)
    }

    override fun editChildAtAdapterPosition(child: ChildModel, position: Int) {
        adapter.modifyItem(ChildHelper.convertChildFromStub(child), position)
    }

    override fun addChildrenToList(children: ArrayList<ChildModel>) {
        // Items are inserted one by one in the given order, and an empty list changes nothing.
        for (item in children) {
            adapter.insertItem(ChildHelper.convertChildFromStub(item))
        }
    }

    /*
    ********************************** Private part **********************************
    */
    private fun setupHeader() {
        val headerView = findViewById<HeaderView>(R.id.header)
        headerView.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                // Only the left header button is listened for, and it takes the same path as the
                // system back key.
                if (button == HeaderButtonType.LEFT) {
                    onBackPressed()
                }
            }
        }, HeaderButtonType.LEFT
        )
    }

    /**
     * On back pressed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // After the default handling the profile screen opens and this one finishes, so back
        // always leads to the profile.
        navigateWithFinish(ProfileActivity::class.java, false, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both request codes are handled alike, and only RESULT_OK fills the adapter. The value
        // passed is null when no data or no extra came back.
        if (requestCode == Globals.ADD_FETUS_DATE_REQUEST_CODE_POPUP ||
            requestCode == Globals.ADD_FETUS_DATE_REQUEST_CODE_NORMAL
        ) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.setPrefill(data?.getStringExtra("EXTRA_PARAM_FETUS_BIRTH_DATE"))
            }
        }
    }
}
