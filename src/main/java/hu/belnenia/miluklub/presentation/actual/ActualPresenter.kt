/*
 * Presenter for the "actual" home screen: it fills the header according to login and profile
 * state, then reloads the screen's data unless the last opened activity was an ActualActivity.
 * Loads run on the shared executor and call the profile, article and forum interactors; the
 * onEventMainThread overloads take the success events and pass their payloads to the screen. Every
 * screen call goes through a safe cast to IActualActivity, so with no screen or a different screen
 * type the calls do nothing.
 */
package hu.belnenia.miluklub.presentation.actual

import android.widget.ImageView

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.events.EventGetArticleCategoriesSuccess
import hu.belnenia.miluklub.events.EventGetArticlesSuccess
import hu.belnenia.miluklub.events.EventGetCommentedConversationsSuccess
import hu.belnenia.miluklub.events.EventGetConversationPreviewsSuccess
import hu.belnenia.miluklub.events.EventGetConversationsSuccess
import hu.belnenia.miluklub.events.EventGetCouponsSuccess
import hu.belnenia.miluklub.events.EventGetFavouriteConversationsSuccess
import hu.belnenia.miluklub.interactor.article.IArticleInteractor
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.BasePresenter
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.ProfileRole
import hu.belnenia.miluklub.stub.ViewType
import hu.belnenia.miluklub.util.Globals
import hu.belnenia.miluklub.util.ImageHelper

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import org.koin.core.inject

class ActualPresenter : BasePresenter(), IActualPresenter {

    private val profileInteractor: IProfileInteractor by inject()
    private val articleInteractor: IArticleInteractor by inject()
    private val forumInteractor: IForumInteractor by inject()
    private val preferences: IPreferences by inject()

    override fun configureScreen() {
        super.configureScreen()

        handleProfileStatus()

        // When the last opened activity is an ActualActivity, the current conversations and data
        // are kept; otherwise the layout is cleared before fresh data is requested.
        if(lifecycleObserver.getLastOpenedActivity()!=null&&lifecycleObserver.getLastOpenedActivity() is ActualActivity) {
            //Do nothing
        }else{
            (screen as? IActualActivity)?.clearConversationsLayout()

            loadDataForActualScreen()

            // The profile is dereferenced only after isLoggedIn() succeeds, so a logged-in user is
            // assumed to have a profile; logged-out users get the reduced knowledge base margin
            // instead of tracking circles.
            if (isLoggedIn() && (getProfileModel()!!.role == ProfileRole.MOTHER
                || getChildrenList().isNotEmpty() || getChildrenList().isEmpty())
            ) {
                (screen as? IActualActivity)?.initTrackingCircles()
            }else{
                (screen as? IActualActivity)?.reduceKnowledgebaseSectionMargin()
            }
        }

        (screen as? IActualActivity)?.smoothScrollToTheTop()
    }

    /**
     * The image is fetched through ImageHelper's cache and sized to the given width.
     */
    override fun getImageForImageView(
        imageUrl: String,
        imageView: ImageView,
        placeHolderResId: Int,
        width: Int,
        showLoader: Boolean
    ) {
        ImageHelper.loadImageUsingCacheInto(getContext(), imageUrl, imageView, placeHolderResId, width)
    }

    override fun getChildren(): ArrayList<ChildModel> {
        return profileInteractor.children
    }

    /**
     * The result is not returned here; the screen is updated from the coupon success handler.
     */
    override fun getCoupons() {
        executor.execute {
            profileInteractor.getCoupons()
        }
    }

    /**
     * Headers are chosen in a fixed order: logged out, then incomplete profile, then a child born
     * soon, then the plain greeting. The three logged-in branches all require a non-null given
     * name.
     */
    private fun handleProfileStatus() {
        (screen as? IActualActivity)?.setCalculatorsVisibility(profileInteractor.isLoggedIn())
        screen?.let {
            if (it is IActualActivity) {
                it.setHeaderImage(profileInteractor.profile?.role)
            }
        }

        val childBornSoon = getChildBornSoon()
        if (!profileInteractor.isLoggedIn()) {
            (screen as? IActualActivity)?.setHeaderUnathorized()
        } else if (!profileInteractor.isProfileComplete()) {
            (screen as? IActualActivity)?.setHeaderAuthorizedNotComplete(profileInteractor.profile?.givenName!!)
        } else if (childBornSoon != null) {
            (screen as? IActualActivity)?.setHeaderAuthorizedBabySoon(
                childBornSoon,
                profileInteractor.profile?.givenName!!
            )
        } else {
            (screen as? IActualActivity)?.setHeaderAuthorizedSimple(profileInteractor.profile?.givenName!!)
        }
    }

    /**
     * For the fetus, the birth date is moved back by the day threshold and whole weeks are counted
     * from that date to now. For example, a date 20 days ago gives 2 weeks, because days are
     * divided by 7 and truncated. A shifted date up to 6 days in the future gives 0 weeks, not -1.
     */
    private fun getChildBornSoon(): ChildModel? {
        if (getChildren().isEmpty()) {
            return null
        }
        if (getFetus() != null) {
            val cal = Calendar.getInstance()
            cal.time = getFetus()!!.birthDate!!
            cal.add(Calendar.DATE, -Globals.CHILD_BIRTH_WEEK_THRESHOLD_IN_DAYS)
            val differenceTime = Date().time - cal.time.time
            val week = (TimeUnit.MILLISECONDS.toDays(differenceTime) / 7).toInt()
            if (week >= Globals.CHILD_BORN_SOON_THRESHOLD_IN_WEEKS) {
                return getFetus()
            }
        }

        // A born child counts only if fewer than 2 whole weeks (0 to 13 days) have passed and no
        // gender is set; the first such child in list order is returned.
        for (child in getBornChildren(true)) {
            val differenceTime = Date().time - child.birthDate!!.time
            val week = (TimeUnit.MILLISECONDS.toDays(differenceTime) / 7).toInt()
            if (week < 2) {
                if (child.gender == null) {
                    return child
                }
            }
        }
        return null
    }

    override fun fetchTopArticles(showLoader: Boolean) {
        executor.execute {
            articleInteractor.getTopArticles(showLoader)
        }
    }

    override fun fetchChildren() {
        executor.execute {
            profileInteractor.getChildren(true)
        }
    }

    override fun getCategories(depth: Int) {
        executor.execute {
            articleInteractor.getCategories(depth, true)
        }
    }

    override fun fetchUnreadConsent() {
        executor.execute {
            profileInteractor.getUnreadConsent(false, false, false)
        }
    }

    /**
     * Tracking circles may be set up here and again in configureScreen for the same user. All
     * requests run one after another inside a single executor task; articles, level 0 categories
     * and coupons load for everyone, and forum data depends on login.
     */
    override fun loadDataForActualScreen() {
        screen?.showLoader()
        if (isLoggedIn() && (isProfileComplete() || getProfileModel()!!.role == ProfileRole.MOTHER)) {
            (screen as? IActualActivity)?.initTrackingCircles()
        }
        executor.execute {
            articleInteractor.getTopArticles(false)
            articleInteractor.getCategories(0, false)
            profileInteractor.getCoupons()
            if (isLoggedIn()) {
                profileInteractor.getUnreadConsent(false, false, false)
                forumInteractor.getTopFavouriteConversations(false)
                forumInteractor.getTopCommentedConversations(false)
                forumInteractor.getTopRelevantOrPopularConversations(false)
            } else {
                // Logged-out users get only conversation previews instead of the personal forum
                // lists.
                forumInteractor.getConversationsPreview(false)
            }
        }
    }

    override fun onAlreadyAMemberButtonClicked() {
        screen?.navigate(LoginActivity::class.java)
    }

    override fun onWantToBeAMemberButtonClicked() {
        screen?.navigate(RegistrationActivity::class.java)
    }

    /**
     * The key joins coupon and profile ids with a plus sign: coupon 42 and profile 7 give "42+7",
     * and without a profile the template writes "42+null".
     */
    override fun getExpireDateFromPreference(couponId: Long): Date? {
        return preferences.getDate("${couponId}+${getProfileModel()?.id}")
    }


    fun onEventMainThread(event: EventGetConversationPreviewsSuccess) {
        (screen as? IActualActivity)?.updatePreviewConversations(event.conversationPreviews)
    }

    fun onEventMainThread(event: EventGetArticlesSuccess) {
        // The received articles are stored on the interactor as well as shown, so later reads of
        // articleInteractor.articles see this list.
        articleInteractor.articles = event.articles
        (screen as? IActualActivity)?.showActualArticles(event.articles)
    }

    fun onEventMainThread(event: EventGetArticleCategoriesSuccess) {
        (screen as? IActualActivity)?.loadCategories(event.categories)
    }

    fun onEventMainThread(event: EventGetConversationsSuccess) {
        // The flag is true only for RELEVANT; an empty list shows the empty views whatever the
        // view type.
        val isRelevantRequest = event.viewType != ViewType.POPULAR && event.viewType == ViewType.RELEVANT
        if (event.conversations.isEmpty()) {
            (screen as? IActualActivity)?.setEmptyRelevantArticleViews()
        } else {
            (screen as? IActualActivity)?.updateTopRelevantOrPopularConversations(event.conversations, isRelevantRequest)
        }
    }

    fun onEventMainThread(event: EventGetFavouriteConversationsSuccess) {
        (screen as? IActualActivity)?.updateTopFavouriteConversations(event.favouriteConversations)
    }

    fun onEventMainThread(event: EventGetCommentedConversationsSuccess) {
        (screen as? IActualActivity)?.updateTopCommentedConversations(event.commentedConversations)
    }

    fun onEventMainThread(event: EventGetCouponsSuccess) {
        (screen as? IActualActivity)?.getCouponsSuccess(event.coupons)
    }
}
