/*
 * Lists what the actual tab asks of its presenter: loading images, fetching articles, categories,
 * coupons, consents and children, and reacting to the membership buttons.
 */
package hu.belnenia.miluklub.presentation.actual

import android.widget.ImageView
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.stub.ChildModel
import java.util.Date

interface IActualPresenter : IBasePresenter {
    /**
     * Has the same signature as the article details presenter's image method, so both screens ask
     * for images in one shape.
     */
    fun getImageForImageView(imageUrl: String, imageView: ImageView, placeHolderResId: Int, width: Int, showLoader: Boolean)
    fun fetchTopArticles(showLoader: Boolean)
    fun getCategories(depth: Int)
    fun getCoupons()
    fun onWantToBeAMemberButtonClicked()
    fun onAlreadyAMemberButtonClicked()
    fun loadDataForActualScreen()
    /**
     * Null when nothing is stored for the coupon id.
     */
    fun getExpireDateFromPreference(couponId: Long): Date?
    fun fetchUnreadConsent()
    fun fetchChildren()
    fun getChildren(): ArrayList<ChildModel>
}
