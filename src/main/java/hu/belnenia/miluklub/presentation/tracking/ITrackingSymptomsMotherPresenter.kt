/*
 * Presenter contract for the mother tracking page. It handles membership buttons, the profile
 * given name, the children list, image loading into a view and a weight calculator lookup over a
 * start and end week. It also fetches the basic body model and weekly weights without paging, and
 * resets the weekly weights page.
 */
package hu.belnenia.miluklub.presentation.tracking

import android.widget.ImageView
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ChildModel
import java.util.ArrayList

interface ITrackingSymptomsMotherPresenter : IBasePresenter {

    fun onAlreadyAMemberButtonClicked()
    fun onWantToBeAMemberButtonClicked()
    fun getProfileGivenName(): String?
    fun getChildren(): ArrayList<ChildModel>
    fun getImageForImageView(
        imageUrl: String,
        imageView: ImageView,
        placeHolderResId: Int,
        width: Int,
        showLoader: Boolean
    )
    fun getWeightCalculatorByDomain(startWeek: Int, endWeek: Int, showLoader:Boolean)
    fun getBasicBodyModel(showLoader: Boolean)
    fun getWeeklyWeightDataWithoutPaging()
    fun resetWeeklyWeightsPage()
}
