/*
 * Shows a screen that lists consultants, with a header, bottom navigation and a two-tab bar.
 * initContent builds the layout, wires the tabs and header, then asks the injected presenter for
 * consultants. The presenter later calls back through IConsultingListActivity, toggling the
 * profile icon and passing the consultant list to handleConsultantsResult, which adds one item
 * view per consultant. Tapping an item's button opens the detail screen for that consultant.
 * Selecting the second tab replaces this screen with the consulting form.
 */
package hu.belnenia.miluklub.presentation.consulting

import android.os.Build
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.enums.HeaderButtonType
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.ConsultantListItem
import hu.belnenia.miluklub.presentation.base.uicomponents.HeaderView
import hu.belnenia.miluklub.presentation.profile.ProfileActivity
import hu.belnenia.miluklub.stub.SpecialistModel
import kotlinx.android.synthetic.main.activity_consulting_list.*
import org.koin.android.ext.android.inject

class ConsultingListActivity : BaseActivity(), IConsultingListActivity {

    /**
     * Resolved lazily from Koin on first use, which here is getPresenter or initContent.
     */
    private val consultingListPresenter: IConsultingListPresenter by inject()

    override fun getPresenter(): ICvPresenter {
        return consultingListPresenter
    }

    override fun initContent() {
        setContentView(R.layout.activity_consulting_list)
        // The injected presenter must also be a BasePresenter, or this cast throws.
        bottomNavigation.initWithContext(this, consultingListPresenter as BasePresenter)

        setupTabLayout()
        setupHeader()

        // Passing true asks for the loader to be shown; the list arrives later through
        // handleConsultantsResult.
        consultingListPresenter.getConsultants(true)
    }

    override fun showProfileIcon() {
        header.showIcon(HeaderButtonType.RIGHT)
    }

    override fun hideProfileIcon() {
        header.hideIcon(HeaderButtonType.RIGHT)
    }

    override fun handleConsultantsResult(consultants: ArrayList<SpecialistModel>) {
        // One params object is shared by every item view built below.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Only a bottom margin is set, spacing items vertically.
        layoutParams.setMargins(0,0,0,resources.getDimension(R.dimen.margin_consultants).toInt())
        consultants.forEach { specialist ->
            val view = ConsultantListItem(this)
            view.layoutParams = layoutParams
            specialist.name?.let { view.setName(it) }
            specialist.profession?.let { view.setTitle(it) }
            specialist.imageURL?.let { view.setImage(it) }
            // The click lambda captures the specialist, so each item opens its own consultant.
            view.setOnKnowMoreClickListener { _ ->
                val ID = specialist.id!!
                navigate(ConsultantDetailActivity::class.java, "EXTRA_PARAM_CONSULTANT_ID" to ID)
            }
            // Items are appended after whatever llConsultants already holds; nothing is removed
            // first.
            llConsultants.addView(view)
        }
    }

    private fun setupHeader() {
        // Only the right button is registered, and it opens the profile screen.
        header.setOnHeaderButtonClickedListener(object : HeaderView.HeaderButtonClickedListener {
            override fun onClick(button: HeaderButtonType) {
                if (button == HeaderButtonType.RIGHT) {
                    navigate(ProfileActivity::class.java)
                }
            }
        }, HeaderButtonType.RIGHT)
    }

    private fun setupTabLayout() {
        val firstTab = tabLayout.getTabAt(0)
        // Marks the first tab selected before the listener is added, so this selection triggers no
        // navigation.
        tabLayout.selectTab(firstTab)

        val textView = TextView(this)
        // Setting the custom view first puts the TextView inside the tab, which gives it layout
        // params; the next two lines rely on that.
        firstTab?.customView = textView
        textView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        textView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        textView.text = firstTab?.text

        // The framework setTextAppearance(int) overload exists from API 23; older devices use the
        // compat helper.
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(R.style.SelectedTabTextStyle)
        } else {
            TextViewCompat.setTextAppearance(textView, R.style.SelectedTabTextStyle)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The second tab switches to the consulting form
                if (tab.position == 1) {
                    navigateWithFinish(ConsultingFormActivity::class.java, false)
                }
            }
        })
    }
}
