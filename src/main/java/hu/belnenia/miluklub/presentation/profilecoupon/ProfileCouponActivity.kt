/*
 * Shows coupons as a list of cards under a header whose left button goes back. initContent sets
 * the layout and asks the presenter for coupons, and the presenter later hands the result to
 * getCouponsSuccess. That method rebuilds the llCoupons container, skipping coupons whose stored
 * expiry date has passed, and shows the no-content text when no card was added. Tapping a card
 * opens CouponDetailsActivity with that coupon's id.
 */
package hu.belnenia.miluklub.presentation.profilecoupon

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.CouponCard
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.coupon.CouponDetailsActivity
import hu.belnenia.miluklub.stub.CouponModel
import hu.belnenia.miluklub.util.IDateHelper
import java.util.Date
import org.koin.android.ext.android.inject

class ProfileCouponActivity : BaseActivity(), IProfileCouponActivity {

    private val profileCouponPresenter:IProfileCouponPresenter by inject()

    override fun getPresenter(): ICvPresenter {
        return profileCouponPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_profile_coupon)

        // The content view must be set first, because getCouponsSuccess and setupHeader look up
        // views by id.
        initCoupons()
        setupHeader()
    }

    private fun initCoupons() {
        profileCouponPresenter.getCoupons()
    }

    private fun setupHeader()
    {
        with(findViewById<HeaderView>(R.id.header)) {
            setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
                override fun onClick(button: HeaderButtonType) {
                    if (button == HeaderButtonType.LEFT)
                        onBackPressed()
                }
            }, HeaderButtonType.LEFT)
        }
    }

    /**
     * The container is cleared first, so a repeated delivery replaces the cards instead of
     * appending to them; a null or empty list leaves the container empty.
     */
    override fun getCouponsSuccess(coupons: ArrayList<CouponModel>?) {
        findViewById<LinearLayout>(R.id.llCoupons).removeAllViews()
        if (!coupons.isNullOrEmpty()) {
            coupons.forEach {

                // The expiry date is read from preferences for each coupon, and a coupon with no
                // stored date is always shown; the id is force-unwrapped, so a coupon without an
                // id throws here.
                var expireDate = profileCouponPresenter.getExpireDateFromPreference(it.id!!)
                // Coupons with a stored expiry date that has passed are not shown
                if (expireDate == null || expireDate.after(Date())) {
                    val couponCard = CouponCard(this)
                    couponCard.setCouponTitle(it.name.toString())
                    couponCard.setValidationDateVisibility()
                    // A date range needs both ends, e.g. begin and end formatted with month names
                    // and joined by " - "; if either is null, the constant string resource is
                    // shown instead.
                    if (it.beginDate != null && it.endDate != null)
                        couponCard.setValidationDate(
                            "${IDateHelper.formatDateToStringWithMonthName(
                                it.beginDate!!
                            )} - ${IDateHelper.formatDateToStringWithMonthName(
                                it.endDate!!
                            )}"
                        )
                    else
                        couponCard.setValidationDate(getString(R.string.constant))

                    couponCard.setImagePreview(it.imageURL!!)
                    // The lambda captures this coupon, so each card passes its own id under the
                    // EXTRA_PARAM_COUPON_ID key.
                    couponCard.setOnButtonClickedListener { _ ->
                        navigate(
                            CouponDetailsActivity::class.java,
                            Pair("EXTRA_PARAM_COUPON_ID", it.id!!)
                        )
                    }
                    findViewById<LinearLayout>(R.id.llCoupons).addView(couponCard)
                }
            }
        }
        // The child count is checked rather than the input list, so a list whose coupons were all
        // expired also shows the no-content text.
        if (findViewById<LinearLayout>(R.id.llCoupons).childCount == 0) {
            findViewById<TextView>(R.id.tvCouponNoContent).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvCouponNoContent).visibility = View.GONE
        }
    }
}
