/*
 * Provides the bottom navigation bar, which has no tap behavior until initWithContext is called
 * with the hosting BaseActivity and, optionally, its presenter. That call highlights the tab for
 * the section the host activity's type belongs to, or unchecks every tab, and then installs a tap
 * listener. When the host is outside the tapped tab's section, the listener leaves through
 * navigateWithFinish to that section's entry activity. Every tab except navActual first logs a
 * Firebase "usage" event with its label and the login status. The diary tab picks its target from
 * the presenter's login state and profile role.
 */
package hu.belnenia.miluklub.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.ktx.ParametersBuilder

import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.articlesubcategories.ArticleSubCategoriesActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.consulting.ConsultingFormActivity
import hu.belnenia.miluklub.presentation.consulting.ConsultingListActivity
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.presentation.forum.ForumFullActivity
import hu.belnenia.miluklub.presentation.forum.ForumRelatedActivity
import hu.belnenia.miluklub.presentation.forum.ForumSearchActivity
import hu.belnenia.miluklub.presentation.forum.ForumSubConversationCategoryActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseFullActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseRecommendedActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsChildActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsFetusActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsMotherActivity
import hu.belnenia.miluklub.stub.ProfileRole

import kotlinx.android.synthetic.main.component_main_navigation_bar.view.*

import org.koin.core.KoinComponent

class MainNavigationBar : ConstraintLayout, KoinComponent {
    private var attrs: AttributeSet? = null
    /**
     * Null until initWithContext runs; every navigation goes through it with ?., so a null host
     * makes taps do nothing.
     */
    private var cvActivity: BaseActivity? = null
    /**
     * Optional. When it is null, analytics events are skipped and the diary tab ignores taps.
     */
    private var cvPresenter: BasePresenter? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.component_main_navigation_bar, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        View.inflate(context, R.layout.component_main_navigation_bar, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.component_main_navigation_bar, this)
        this.attrs = attrs
    }

    /**
     * Order matters on the first call. The listener installed below always returns false, which
     * tells BottomNavigationView not to select the tapped item. The highlight therefore has to be
     * set here, before any listener exists. Calling this again replaces the host, the presenter
     * and the listener.
     */
    fun initWithContext(cvActivity: BaseActivity, cvPresenter: BasePresenter? = null) {
        this.cvActivity = cvActivity
        this.cvPresenter = cvPresenter

        // Branches are checked in order and the first matching type wins. For example, a
        // ForumSearchActivity host selects navChat. A host of any type not listed falls through to
        // uncheckAllItems, so no tab looks active.
        when {
            this.cvActivity is ActualActivity -> {
                bottomNavigationView.selectedItemId = R.id.navActual
            }
            this.cvActivity is KnowledgeBaseRecommendedActivity -> {
                bottomNavigationView.selectedItemId = R.id.navKnowledgeBase
            }
            this.cvActivity is KnowledgeBaseFullActivity -> {
                bottomNavigationView.selectedItemId = R.id.navKnowledgeBase
            }
            this.cvActivity is KnowledgeBaseSearchActivity -> {
                bottomNavigationView.selectedItemId = R.id.navKnowledgeBase
            }
            this.cvActivity is ArticleSubCategoriesActivity -> {
                bottomNavigationView.selectedItemId = R.id.navKnowledgeBase
            }
            this.cvActivity is ArticleDetailsActivity -> {
                bottomNavigationView.selectedItemId = R.id.navKnowledgeBase
            }
            this.cvActivity is ForumRelatedActivity -> {
                bottomNavigationView.selectedItemId = R.id.navChat
            }
            this.cvActivity is ForumFullActivity -> {
                bottomNavigationView.selectedItemId = R.id.navChat
            }
            this.cvActivity is ForumConversationDetailsActivity -> {
                bottomNavigationView.selectedItemId = R.id.navChat
            }
            this.cvActivity is ForumSearchActivity -> {
                bottomNavigationView.selectedItemId = R.id.navChat
            }
            this.cvActivity is ForumSubConversationCategoryActivity -> {
                bottomNavigationView.selectedItemId = R.id.navChat
            }
            this.cvActivity is TrackingSymptomsMotherActivity -> {
                bottomNavigationView.selectedItemId = R.id.navDiary
            }
            this.cvActivity is TrackingSymptomsChildActivity -> {
                bottomNavigationView.selectedItemId = R.id.navDiary
            }
            this.cvActivity is TrackingSymptomsFetusActivity -> {
                bottomNavigationView.selectedItemId = R.id.navDiary
            }
            this.cvActivity is ConsultingListActivity -> {
                bottomNavigationView.selectedItemId = R.id.navAsk
            }
            this.cvActivity is ConsultingFormActivity -> {
                bottomNavigationView.selectedItemId = R.id.navAsk
            }
            else -> {
                bottomNavigationView.uncheckAllItems()
            }
        }

        // The listener never marks the tapped item as selected; the target activity selects it itself.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            // Inside this lambda, cvActivity and cvPresenter refer to the function parameters,
            // while this.cvPresenter refers to the property. Both hold the same value because they
            // were assigned above. Every branch yields false.
            when (it.itemId) {
                R.id.navActual -> {
                    // When the host is already an ActualActivity, the tap does nothing; this is
                    // the only tab that logs no analytics event.
                    if (!(cvActivity is ActualActivity)) {
                        cvActivity?.navigateWithFinish(ActualActivity::class.java, false, false)
                    }
                    false
                }

                R.id.navKnowledgeBase -> {
                    // A tap from any of the five knowledge-base or article activities is ignored,
                    // which keeps the user on the current page.
                    if ((cvActivity is KnowledgeBaseRecommendedActivity)
                        || (cvActivity is KnowledgeBaseFullActivity)
                        || (cvActivity is KnowledgeBaseSearchActivity)
                        || (cvActivity is ArticleSubCategoriesActivity)
                        || (cvActivity is ArticleDetailsActivity)
                    ) {
                        false
                    } else {
                        // With ?., the argument is evaluated only when the presenter is non-null.
                        // The cast to BasePresenter therefore only runs on a present value. The
                        // event records category "Onboarding", label "knowledgebase" and value "1"
                        // or "0".
                        this.cvPresenter?.firebaseAnalytics?.logEvent("usage", ParametersBuilder().apply {
                            param("category", "Onboarding")
                            param("label", "knowledgebase")
                            param("value", getLoggedInStatusForAnalytics(cvPresenter as BasePresenter))
                        }.bundle)
                        cvActivity?.navigateWithFinish(
                            KnowledgeBaseRecommendedActivity::class.java,
                            false,
                            false
                        )
                        false
                    }
                }

                // Same pattern as the knowledge-base tab: any forum activity stays put, others log
                // the "forum" label and open ForumRelatedActivity.
                R.id.navChat -> {
                    if ((cvActivity is ForumRelatedActivity)
                        || (cvActivity is ForumFullActivity)
                        || (cvActivity is ForumSearchActivity)
                        || (cvActivity is ForumConversationDetailsActivity)
                        || (cvActivity is ForumSubConversationCategoryActivity)
                    ) {
                        false
                    } else {
                        this.cvPresenter?.firebaseAnalytics?.logEvent("usage", ParametersBuilder().apply {
                            param("category", "Onboarding")
                            param("label", "forum")
                            param("value", getLoggedInStatusForAnalytics(cvPresenter as BasePresenter))
                        }.bundle)
                        cvActivity?.navigateWithFinish(
                            ForumRelatedActivity::class.java,
                            false,
                            false
                        )
                        false
                    }
                }

                R.id.navDiary -> {
                    // cvPresenter is a val parameter, so after this null check Kotlin smart-casts
                    // it to non-null for the isLoggedIn and getProfileModel calls below.
                    if (cvPresenter == null) {
                        false
                    } else if (cvPresenter.isLoggedIn()) {
                        // While logged in, getProfileModel() must return non-null, or the !!
                        // throws a NullPointerException inside the tap handler. A MOTHER role
                        // leads to the mother tracking screen.
                        if (cvPresenter.getProfileModel()!!.role == ProfileRole.MOTHER) {
                            if (cvActivity is TrackingSymptomsMotherActivity) {
                                false
                            } else {
                                cvPresenter?.firebaseAnalytics?.logEvent("usage", ParametersBuilder().apply {
                                    param("category", "Onboarding")
                                    param("label", "mother_diary")
                                    param("value", getLoggedInStatusForAnalytics(cvPresenter))
                                }.bundle)
                                cvActivity?.navigateWithFinish(
                                    TrackingSymptomsMotherActivity::class.java,
                                    false,
                                    false
                                )
                                false
                            }
                        } else {
                            // Any role other than MOTHER counts as already in the diary on either
                            // the child or the fetus tracking screen. Otherwise it is sent to the
                            // fetus screen under the "fetus_diary" label.
                            if ((cvActivity is TrackingSymptomsChildActivity)
                                || (cvActivity is TrackingSymptomsFetusActivity)
                            ) {
                                false
                            } else {
                                cvPresenter?.firebaseAnalytics?.logEvent("usage", ParametersBuilder().apply {
                                    param("category", "Onboarding")
                                    param("label", "fetus_diary")
                                    param("value", getLoggedInStatusForAnalytics(cvPresenter))
                                }.bundle)
                                // The fetus screen is opened with the extra
                                // "EXTRA_PARAM_TRACKING_TABINDEX" set to -1; the mother screen is
                                // opened without extras.
                                cvActivity?.navigateWithFinish(
                                    TrackingSymptomsFetusActivity::class.java,
                                    false,
                                    false,
                                    Pair(
                                        "EXTRA_PARAM_TRACKING_TABINDEX",
                                        -1
                                    )
                                )
                                false
                            }
                        }
                    } else {
                        // A logged-out user is always routed to the mother tracking screen, so the
                        // logged value here is "0".
                        if (cvActivity is TrackingSymptomsMotherActivity) {
                            false
                        } else {
                            cvPresenter?.firebaseAnalytics?.logEvent("usage", ParametersBuilder().apply {
                                param("category", "Onboarding")
                                param("label", "mother_diary")
                                param("value", getLoggedInStatusForAnalytics(cvPresenter))
                            }.bundle)
                            cvActivity?.navigateWithFinish(
                                TrackingSymptomsMotherActivity::class.java,
                                false,
                                false
                            )
                            false
                        }
                    }
                }

                // The consulting list and the consulting form both count as the navAsk section; a
                // tap from anywhere else logs "consulting" and opens ConsultingListActivity.
                R.id.navAsk -> {
                    if ((cvActivity is ConsultingListActivity)
                        || (cvActivity is ConsultingFormActivity)
                    ) {
                        false
                    } else {
                        this.cvPresenter?.firebaseAnalytics?.logEvent("usage", ParametersBuilder().apply {
                            param("category", "Onboarding")
                            param("label", "consulting")
                            param("value", getLoggedInStatusForAnalytics(cvPresenter as BasePresenter))
                        }.bundle)
                        cvActivity?.navigateWithFinish(
                            ConsultingListActivity::class.java,
                            false,
                            false
                        )
                        false
                    }
                }

                else -> {
                    false
                }
            }
        }
    }

    /**
     * An exclusive checkable group keeps one item checked. The group is therefore made
     * non-exclusive first, every item is unchecked, and exclusivity is restored, which does not
     * re-check any item. Only items in group id 0, the default menu group, are affected by the
     * checkable changes.
     */
    private fun BottomNavigationView.uncheckAllItems() {
        menu.setGroupCheckable(0, true, false)
        for (i in 0 until menu.size()) {
            menu.getItem(i).isChecked = false
        }
        menu.setGroupCheckable(0, true, true);
    }

    /**
     * Sends login status to analytics as the string "1" when logged in and "0" otherwise.
     */
    private fun getLoggedInStatusForAnalytics(presenter: BasePresenter): String {
        return if (presenter.isLoggedIn()) "1" else "0"
    }
}
