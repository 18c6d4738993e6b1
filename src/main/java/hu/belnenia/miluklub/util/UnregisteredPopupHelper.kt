/*
 * Adjusts views for the popup shown to unregistered users by resizing its parent and swapping its
 * header.
 */
package hu.belnenia.miluklub.util

import android.content.Context
import android.view.View
import android.view.ViewGroup

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.presentation.base.uicomponents.UnregisteredPopupHeader

class UnregisteredPopupHelper {
    companion object {
        fun resizeParentLayoutForPopup(context: Context, parentLayout: ViewGroup) {
            val newLayoutParams = parentLayout.layoutParams
            // Height is 90% of the screen height, truncated: a 2000-pixel screen gives 1800.
            newLayoutParams.height =  (ViewHelper.getScreenHeight(context) * 0.9).toInt()
            parentLayout.layoutParams = newLayoutParams
        }

        fun replaceHeader(context: Context, headerSection: ViewGroup, currentHeader: View): UnregisteredPopupHeader {
            val newHeader = UnregisteredPopupHeader(context)
            // The old header is hidden rather than removed, and the new one is appended at the end
            // of headerSection.
            currentHeader.visibility = View.GONE
            headerSection.addView(newHeader)

            return newHeader
        }
    }
}
