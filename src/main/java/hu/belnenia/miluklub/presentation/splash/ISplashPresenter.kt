/*
 * Splash presenter contract, adding one call that receives a deep link already classified by the
 * activity.
 */
package hu.belnenia.miluklub.presentation.splash

import android.net.Uri
import hu.belnenia.miluklub.enums.DeepLinkType
import hu.belnenia.miluklub.presentation.base.IBasePresenter

interface ISplashPresenter: IBasePresenter {

    fun deepLinkArrived(type: DeepLinkType, restUrl: String?, intentUri: Uri)
}
