/*
 * Shows one consultant's details. On start it reads the consultant id from the launching intent,
 * wires the header buttons and asks the injected presenter to load that consultant. The presenter
 * answers later by calling handleConsultantResult, which fills the name, qualification and
 * position lines with styled labels and also sets the HTML introduction and the image. The
 * presenter also shows or hides the header's right-hand profile icon through showProfileIcon and
 * hideProfileIcon.
 */
package hu.belnenia.miluklub.presentation.consulting

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.SpecialistModel
import hu.belnenia.miluklub.util.IFormatter
import hu.belnenia.miluklub.util.ImageHelper
import kotlinx.android.synthetic.main.activity_consultant_details.*
import org.koin.android.ext.android.inject

class ConsultantDetailActivity : BaseActivity(), IConsultantDetailActivity {

    /**
     * Null until handleIntentExtras runs. It stays null when the intent carries no extras, and
     * then no load is requested.
     */
    private var consultantId: Long? = null
    private val consultantPresenter: IConsultantDetailsPresenter by inject()
    private val htmlFormatter: IFormatter by inject()

    override fun getPresenter(): ICvPresenter {
        return consultantPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_consultant_details)

        // Extras must be read before the load call below, because that call only runs once
        // consultantId is set. If extras exist but lack the key, Bundle.getLong returns 0L and a
        // load for id 0 is still requested.
        handleIntentExtras()
        setupHeader()
        consultantId?.let { consultantPresenter.getConsultantById(it, true) }
    }

    private fun setupHeader() {
        // Both LEFT and RIGHT are registered: LEFT goes back and RIGHT opens the profile screen.
        // Whether RIGHT is visible is decided later by the presenter.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.LEFT) onBackPressed()
                if (button == HeaderButtonType.RIGHT) navigate(ProfileActivity::class.java)
            }
        }, HeaderButtonType.LEFT, HeaderButtonType.RIGHT)
        header.setTitle(getString(R.string.title_consultant_details))
    }

    private fun handleIntentExtras() {
        intent.extras?.let {
            consultantId = it.getLong("EXTRA_PARAM_CONSULTANT_ID")
        }
    }

    override fun handleConsultantResult(consultant: SpecialistModel?) {
        consultant?.let {
            with(tvName) {
                val name = SpannableString("Név: ${it.name}")
                // Span 0..4 covers exactly the label "Név:" (N, é, v, colon). Only the label is
                // enlarged 1.125x, tinted primary and bolded, while the value after it stays
                // plain. Changing the label text means changing this end index.
                name.setSpan(RelativeSizeSpan(1.125f), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                name.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@ConsultantDetailActivity, R.color.primary)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                name.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = name
            }

            with(tvTitle) {
                val title = SpannableString("Végzettség: ${it.specialization}")
                // Same styling as the name line; 11 is the length of the label "Végzettség:".
                title.setSpan(RelativeSizeSpan(1.125f), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@ConsultantDetailActivity, R.color.primary)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.setSpan(StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = title
            }

            with(tvProfession) {
                val profession = SpannableString("Pozíció: ${it.profession}")
                // 8 is the length of the label "Pozíció:".
                profession.setSpan(RelativeSizeSpan(1.125f), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                profession.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@ConsultantDetailActivity, R.color.primary)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                profession.setSpan(StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = profession
            }

            // description and imageURL are asserted non-null. A consultant missing either throws
            // here, after the three text lines have already been set.
            tvIntroduction.text = htmlFormatter.setHtmlText(it.description!!)
            ivImage.clipToOutline = true
            ImageHelper.loadImageUsingCacheInto(this, it.imageURL!!, ivImage, R.color.primary, ViewHelper.pixelToDp(ViewHelper.getScreenWidth(this)))
        }
    }

    override fun showProfileIcon() {
        header.showIcon(HeaderButtonType.RIGHT)
    }

    override fun hideProfileIcon() {
        header.hideIcon(HeaderButtonType.RIGHT)
    }
}
