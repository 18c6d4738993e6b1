/*
 * Screen contract that adds only a callback for a successful body model upload.
 */
package hu.belnenia.miluklub.presentation.tracking

import hu.belnenia.miluklub.presentation.base.IBaseScreen

interface ITrackingMotherAddBodyModelActivity : IBaseScreen {
    fun handleSuccessfulUpload()
}
