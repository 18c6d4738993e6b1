/*
 * Shows one coupon's details and lets a logged-in user redeem it within a one-hour window, using
 * an expiry date that the presenter stores. initContent reads the coupon id from the intent, wires
 * up the header and asks the presenter for the coupon. The presenter answers through
 * getCouponByIdSuccess, which fills the views and keeps the coupon in a field that every later
 * handler reads. If an expiry date is already stored, the code and barcode show at once; otherwise
 * the redeem button shows, and confirming it creates and saves a new expiry.
 */
package hu.belnenia.miluklub.presentation.coupon

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog

import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.stub.CouponModel
import hu.belnenia.miluklub.util.IDateHelper
import hu.belnenia.miluklub.util.IFormatter
import hu.belnenia.miluklub.util.ImageHelper

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_coupon_details.*

import org.koin.android.ext.android.inject

class CouponDetailsActivity : BaseActivity(), ICouponDetailsActivity {

    /**
     * Set only in getCouponByIdSuccess, so the click handlers and setup methods that read it must
     * not run before the presenter's success callback.
     */
    private lateinit var coupon: CouponModel
    /**
     * Stays 0 when the intent has no extras, and Bundle.getLong also yields 0 when the key is
     * missing.
     */
    override var couponId: Long = 0L

    override fun getPresenter(): ICvPresenter? {
        return couponPresenter
    }

    private val couponPresenter: ICouponDetailsPresenter by inject()
    private val formatter: IFormatter by inject()

    override fun initContent() {
        setContentView(R.layout.activity_coupon_details)
        handleIntentExtras()
        setupHeader()
        couponPresenter.getCouponById(couponId)
    }

    private fun handleIntentExtras() {
        intent.extras?.let {
            couponId = it.getLong("EXTRA_PARAM_COUPON_ID")
        }
    }

    override fun getCouponByIdSuccess(coupon: CouponModel?) {
        // A null coupon throws here, before any view is filled.
        this.coupon = coupon!!
        logAnalyticsCouponOpened()
        header.setTitle(coupon.name.toString())
        tvCouponTitle.text = coupon.name
        tvValidationDate.visibility = View.VISIBLE
        coupon.description?.let {
            tvCouponDesc.text = formatter.setHtmlText(it)
        }

        // If either date is missing, the coupon is shown as constantly valid; with both dates the
        // text reads "begin - end", each written with its month name.
        if (coupon.endDate == null || coupon.beginDate == null)
            tvValidationDate.text = getString(R.string.constant)
        else
            tvValidationDate.text =
                IDateHelper.formatDateToStringWithMonthName(coupon.beginDate!!) + " - " + IDateHelper.formatDateToStringWithMonthName(
                    coupon.endDate!!
                )

        ImageHelper.loadImageUsingCacheInto(
            this, coupon.imageURL.toString(), ivArticleHeaderImage, R.drawable.background_head_image,
            ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this))
        )

        checkCouponAlreadyRedeemed()
    }

    private fun checkCouponAlreadyRedeemed() {
        // The listener is attached in both branches, so a redeem button shown later always
        // responds.
        setRedeemButtonOnClick()
        // A stored expiry means the coupon was redeemed before, so the details reappear with that
        // date instead of the redeem button.
        if (couponPresenter.getExpireDateFromPreference(coupon.id!!) != null) {
            setupCouponDetails()
        } else {
            pbRedeem.visibility = View.VISIBLE
        }
        setupTermsOfUse()
    }

    private fun setupTermsOfUse() {

        // Adds an en space after each list-item opening tag, which indents the bullet items once
        // the HTML is rendered.
        coupon.termsOfUse?.let {
            tvTermsOfUse.text = formatter.setHtmlText(
                it.replace(
                    "<li>",
                    "<li>&ensp;"
                )
            )
        }

        tvTermsOfUseLabel.setOnClickListener {
            tvTermsOfUseLabel.text = getString(R.string.terms_of_use_opened)
            tvTermsOfUse.visibility = View.VISIBLE
            tvHide.visibility = View.VISIBLE
            // Posted so the scroll runs after the newly visible terms have been laid out; an
            // immediate fullScroll would use the old content height.
            svMainContent.post(kotlinx.coroutines.Runnable { svMainContent.fullScroll(ScrollView.FOCUS_DOWN) })
        }

        tvHide.setOnClickListener {
            tvTermsOfUseLabel.text = getString(R.string.terms_of_use)
            tvTermsOfUse.visibility = View.GONE
            tvHide.visibility = View.GONE
        }
    }

    private fun setRedeemButtonOnClick() {
        pbRedeem.setOnClickListener {
            // Logged-out users skip the confirmation and go to the registration popup.
            if (couponPresenter.isLoggedIn()) {
                val dialog = buildDialog(
                    message = getLanguageString(R.string.are_you_sure_you_want_to_reedem_this_coupon),
                    description = getLanguageString(R.string.coupon_validation_date)
                )
                dialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    getLanguageString(R.string.cancel)
                ) { _, _ ->
                    dialog.dismiss()
                }
                dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getLanguageString(R.string.redeem)
                ) { _, _ ->
                    logAnalyticsCouponRedeemed()
                    pbRedeem.visibility = View.GONE
                    setupCouponDetails()
                }
                dialog.show()
            } else {
                couponPresenter.startPopupRegistrationFlow(true)
            }
        }
    }

    private fun setupCouponDetails() {
        // Null for a fresh redemption, which starts a new window; otherwise the stored date is
        // reused, so reopening keeps the first expiry. Example: redeemed at 14:20, it expires at
        // 15:20, shown as the date plus hours and minutes.
        var expireDate = couponPresenter.getExpireDateFromPreference(couponId)
        if (expireDate == null) {
            // Newly redeemed coupon: valid for one hour from now
            val date = Date()
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.HOUR, 1)
            expireDate = calendar.time
        }
        val dateString = IDateHelper.formatDateToStringWithMonthName(expireDate!!)
        val timeString = IDateHelper.formatDateTimeToHoursAndMinutes(expireDate)
        if (couponPresenter.isLoggedIn()) {
            // The barcode block needs a barcode URL and the code block needs a code, so either can
            // appear without the other.
            coupon.barCodeImageURL?.let {
                ImageHelper.loadImageUsingCacheInto(
                    this, coupon.barCodeImageURL.toString(), ivBarCode, R.color.white,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this))
                )
                ivBarCode.visibility = View.VISIBLE
                tvBarcodeExpiryLabel.visibility = View.VISIBLE
                tvBarcodeExpiry.visibility = View.VISIBLE
                tvBarcodeExpiry.text = "$dateString $timeString"
            }
            coupon.code?.let {
                cvRedeem.visibility = View.VISIBLE
                // Without a link, a fixed "not found" string takes the place of the anchor.
                if (coupon.link != null) {
                    val link = "<a href='${coupon.link}'> ${coupon.link} </a>"
                    tvRedeemLink.text = formatter.setHtmlText(link)
                } else {
                    tvRedeemLink.text = getString(R.string.link_not_found)
                }
                tvCouponCode.text = coupon.code
                tvCouponExpiryDate.text = "$dateString $timeString"
            }

            // Stored under coupon.id, the key that checkCouponAlreadyRedeemed checks, so the next
            // open shows the details. A reused date is written back unchanged.
            couponPresenter.saveDateToPreference(coupon.id!!, expireDate)
        } else {
            // When logged out, nothing is shown or saved, and the redeem button comes back.
            pbRedeem.visibility = View.VISIBLE
        }

    }

    private fun logAnalyticsCouponOpened() {
        val analytics = couponPresenter.firebaseAnalytics

        analytics.logEvent("view_coupon") {
            param("category", "Coupon")
            // The label carries the coupon id from the intent, so opening events can be grouped
            // per coupon.
            param("label", couponId.toString())
        }
    }

    private fun logAnalyticsCouponRedeemed() {
        val analytics = couponPresenter.firebaseAnalytics

        analytics.logEvent("activate_coupon") {
            param("category", "Coupon")
        }
    }

    private fun setupHeader() {
        header.setOnHeaderButtonClickedListener(object :
            HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                // Only LEFT, the single button registered below, acts, going back; any other type
                // is ignored.
                when (button) {
                    HeaderButtonType.LEFT -> {
                        onBackPressed()
                    }
                    else -> {}
                }
            }
        }, HeaderButtonType.LEFT)
    }

}
