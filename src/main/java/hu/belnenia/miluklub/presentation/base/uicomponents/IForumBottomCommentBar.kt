/*
 * Callbacks for an info button press and for focus on the forum input.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.view.View

interface IForumBottomCommentBar {
    fun onInfoButtonPressed()

    fun onForumInputHasFocus(v: View)
}
