/*
 * Robolectric tests that drive the home screen, the knowledge base screens, article details and
 * the bottom navigation against the backend reached through the koin-provided IBackendService and
 * the `backend` object. Each test first builds its state: either a guest home started directly, or
 * a member whose consents, profile and children are set through the service before the program is
 * launched from its splash screen. Taps go through opens(), which empties the shadow application's
 * queue of started activities, runs the action and returns the next Intent it asked for, so
 * assertions read the target class and extras without entering the screen. Screens that are
 * actually entered go through open(), which pauses the covering screen and holds the presenter
 * executor's threads until the new activity is up. Results that arrive on background threads are
 * awaited with waitUntil, idle, idleFor or a real sleep followed by idle.
 */
package hu.belnenia.miluklub

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.cvframeworklibrary.presentation.base.CvPresenter
import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.presentation.actual.ActualActivity
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.articledetails.IArticleDetailsPresenter
import hu.belnenia.miluklub.presentation.articlesubcategories.ArticleSubCategoriesActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.ArticleExpanded
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.presentation.consulting.ConsultingListActivity
import hu.belnenia.miluklub.presentation.coupon.CouponDetailsActivity
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.presentation.forum.ForumRelatedActivity
import hu.belnenia.miluklub.presentation.forum.ForumSearchActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseFullActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseRecommendedActivity
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchActivity
import hu.belnenia.miluklub.presentation.login.LoginActivity
import hu.belnenia.miluklub.presentation.moreaboutyou.MoreAboutYouActivity
import hu.belnenia.miluklub.presentation.profilecoupon.ProfileCouponActivity
import hu.belnenia.miluklub.presentation.registration.RegistrationActivity
import hu.belnenia.miluklub.presentation.splash.SplashActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingChildHasArrivedActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsChildActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsFetusActivity
import hu.belnenia.miluklub.presentation.tracking.TrackingSymptomsMotherActivity
import hu.belnenia.miluklub.enums.ConversationType
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.ConsentType
import hu.belnenia.miluklub.stub.ProfileModel
import hu.belnenia.miluklub.stub.ProfileRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor

/** Home (Actual), the knowledge base screens, article details and the bottom navigation. */
class HomeJobsTest : AppTest() {
    /**
     * Milliseconds in a day, 24 * 3600 * 1000 = 86,400,000; being a Long, Int * day stays Long, so
     * -546 * day (about -4.7e10) does not overflow the Int range.
     */
    private val day = 24L * 3600 * 1000
    /**
     * Set by memberHome; read by the article test to look up that user's stored state, so reading
     * it in a guest-only test throws.
     */
    private lateinit var email: String

    // ------------------------------------------------------------------ helpers

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first and pre-order: the root is checked before its children, and the lazy sequence
     * stops at the first match; only whole-text equality counts, and buttons match too since they
     * are TextViews.
     */
    private fun findText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * The reified type lets callers write v<TextView>(id) and pass it on to findViewById; a wrong
     * type shows up as a ClassCastException at the call site.
     */
    private inline fun <reified V : View> Activity.v(id: Int): V = findViewById(id)

    private fun Activity.g(id: Int): ViewGroup = findViewById(id)

    /** Runs the action and returns the screen it asked for. */
    private fun opens(action: () -> Unit): Intent {
        // nextStartedActivity pops one Intent from the shadow application's queue of started
        // activities each time it is read.
        val shadow = shadowOf(app())
        // Drains intents left by earlier steps, e.g. the splash screen's, so the Intent returned
        // below can only come from this action.
        while (shadow.nextStartedActivity != null) Unit
        action()
        // Lets the click handler and anything it posts run before the queue is read.
        idle()
        // Returns the first Intent started after the action; later ones stay queued until the next
        // opens() drains them.
        return shadow.nextStartedActivity ?: throw AssertionError("nothing was opened")
    }

    /**
     * Pre-order search for a view with click listeners: the view itself first, then its children
     * left to right.
     */
    private fun listening(v: View): View? = if (v.hasOnClickListeners()) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { listening(g.getChildAt(it)) }.firstOrNull() }

    /** Clicks the view, the first of its children listening for clicks, or the nearest listening ancestor. */
    private fun press(view: View) {
        var v = view
        // Climbs one parent at a time until a subtree holds a listener, e.g. a label inside a row
        // without its own listener climbs to the row.
        while (listening(v) == null) v = v.parent as View
        // Clicks the first listening view under that ancestor, which can be in another branch than
        // the starting view.
        click(listening(v)!!)
    }

    /** Taps the view and returns the screen it asked for. */
    private fun tap(view: View): Intent = opens { press(view) }

    /**
     * On failure the message lists every text under the root, so a changed label is easy to spot.
     */
    private fun tapText(root: View, text: String) = tap(findText(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}"))

    /**
     * Compares the explicit component's class name; an Intent without a component fails on the !!
     * here, and returning the Intent lets callers read extras in the same chain.
     */
    private inline fun <reified T : Activity> Intent.isFor(): Intent {
        assertEquals(T::class.java.name, component!!.className)
        return this
    }

    /**
     * Starts the screen asked for, pausing the one it covers. The presenters' work waits until the screen is up: a screen
     * asks for its data in onCreate but its presenter hears the answer only from onResume, and the stand-in on localhost
     * can answer in between (a real network hardly ever does).
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, from: Activity? = null): Activity {
        // Pausing first gives the covered screen the lifecycle it would have in a real transition.
        from?.let { pause(it) }
        // The executor is taken from the article details presenter and cast to ThreadPoolExecutor
        // to read its pool size.
        val executor = (koin<IArticleDetailsPresenter>() as CvPresenter).executor as ThreadPoolExecutor
        val held = CountDownLatch(1)
        // Each blocking task occupies a thread, so up to maximumPoolSize threads wait on the latch
        // and any work submitted during onCreate queues behind them.
        repeat(executor.maximumPoolSize) { executor.execute { held.await() } }
        try {
            // The activity class is loaded from the Intent's component, and the Intent itself is
            // passed so its extras reach the screen.
            return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        } finally {
            // Released in finally so the pool is not left blocked if starting the screen throws.
            held.countDown()
        }
    }

    /**
     * Looked up from koin on each call rather than cached in a field.
     */
    private fun service() = koin<IBackendService>()

    /** A member (consents accepted) with the role and the children (name to birth in days from now), home after start. */
    private fun memberHome(role: ProfileRole, vararg children: Pair<String, Int>, nickname: String? = null): ActualActivity {
        // The registered address is kept in the field for later backend lookups.
        email = registerVerifiedMember()
        // Both consents are accepted through the service, not the screens, before the program is
        // launched.
        service().acceptConsent(ConsentType.ASZF, false)
        service().acceptConsent(ConsentType.GDPR, false)
        // The given name set here later appears as the mother's diary circle label.
        service().editProfile(ProfileModel(givenName = "Teszt", role = role, nickname = nickname), false)
        if (children.isNotEmpty()) {
            // Each pair becomes a birth date relative to now: "x" to 21 gives now + 21 *
            // 86,400,000 ms, three weeks ahead, while -175 gives 25 weeks ago; without children
            // the call is skipped and the profile stays incomplete.
            service().addChildren(ArrayList(children.map { ChildModel(name = it.first, birthDate = Date(System.currentTimeMillis() + it.second * day)) }), false)
        }
        // Launched from the splash screen so home loads with the member state set above.
        val home = launched()
        // Waits only for articles and categories; unlike guestHome it does not wait for the
        // conversation blocks.
        waitUntil { home.g(R.id.llArticlesList).childCount > 0 && home.g(R.id.llKnowledgeCategories).childCount > 0 }
        return home
    }

    /** Starts the program from its launcher; the splash screen leaves for home. */
    private fun launched(): ActualActivity {
        // A launcher MAIN Intent, as when the program is opened from its icon.
        val splash = start(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app(), SplashActivity::class.java.name))
        var intent: Intent? = null
        // Polls the started-activity queue until splash asks for its next screen, keeping that
        // Intent.
        waitUntil { shadowOf(app()).nextStartedActivity?.also { intent = it } != null }
        // Asserts splash leads to home and enters it, pausing splash.
        return open(intent!!.isFor<ActualActivity>(), splash) as ActualActivity
    }

    private fun guestHome(): ActualActivity {
        // Started directly with no member set up in this test, so home shows its guest form.
        val home = start(ActualActivity::class.java)
        // Also waits for the conversation section, which guest tests read through block().
        waitUntil { home.g(R.id.llArticlesList).childCount > 0 && home.g(R.id.llKnowledgeCategories).childCount > 0 && home.g(R.id.llConversationsSection).childCount > 0 }
        return home
    }

    /**
     * Finds the conversation block by its title text, so the blocks' order does not matter.
     */
    private fun block(home: ActualActivity, titleRes: Int): View {
        val title = app().getString(titleRes)
        val section = home.g(R.id.llConversationsSection)
        // Checks each direct child of the section in turn and returns the first whose subtree
        // holds the title.
        return (0 until section.childCount).map { section.getChildAt(it) }.firstOrNull { findText(it, title) != null }
            ?: throw AssertionError("no block $title")
    }

    /**
     * A RecyclerView creates item views only once measured and laid out, so this lays it out
     * before reading.
     */
    private fun rvTexts(rv: RecyclerView): List<String> {
        // Applies pending adapter updates first.
        idle()
        // 480 px wide exactly and up to 100000 px high, so the items are bound at once instead of
        // only those in a screen's height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 480, rv.measuredHeight)
        return texts(rv)
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun guestHomeShowsTeasersThatLeadToTheirScreens() {
        // Guest home, with all its sections filled.
        val home = guestHome()
        // Header: the guest buttons.
        tap(home.g(R.id.dashboardHeader).findViewById(R.id.pbLeft)).isFor<LoginActivity>()
        tap(home.g(R.id.dashboardHeader).findViewById(R.id.pbRight)).isFor<RegistrationActivity>()
        // The guest header title comes from the unauthorised title string.
        assertEquals(app().getString(R.string.actual_header_unathorized_title), home.g(R.id.dashboardHeader).findViewById<TextView>(R.id.tvTitle).text)
        // Top articles: four, the first expanded; a label opens the label search.
        assertEquals(4, home.g(R.id.llArticlesList).childCount)
        val first = home.g(R.id.llArticlesList).getChildAt(0) as ArticleExpanded
        // The first article's main button opens details with a non-empty article URL extra.
        val url = tap(first.findViewById(R.id.pbMain)).isFor<ArticleDetailsActivity>().getStringExtra("EXTRA_PARAM_ARTICLE_URL")
        assertTrue(url!!.isNotEmpty())
        // The first label of the expanded article opens the label search.
        tap(first.findViewById<ViewGroup>(R.id.fblLabels).getChildAt(0)).isFor<KnowledgeBaseSearchActivity>()
        // The second article row is tapped through press(), which finds the row's listener.
        tap(home.g(R.id.llArticlesList).getChildAt(1)).isFor<ArticleDetailsActivity>()
        tap(home.v<TextView>(R.id.tvMoreArticles)).isFor<KnowledgeBaseFullActivity>()
        // Top-level categories with their article counts.
        assertEquals(listOf("Várandósság (6)", "Baba 0-12 hónap (5)", "Kisgyermek 1-3 év (2)"), texts(home.g(R.id.llKnowledgeCategories)))
        // Default 0 cannot pass for the expected id 2.
        assertEquals(2L, tapText(home.g(R.id.llKnowledgeCategories), "Baba 0-12 hónap (5)").isFor<KnowledgeBaseFullActivity>()
            .getLongExtra("EXTRA_PARAM_ARTICLE_CATEGORY_ID", 0))
        // The first valid coupon.
        assertEquals(1, home.g(R.id.llCoupons).childCount)
        // The logged-out coupon description shows for guests.
        assertEquals(View.VISIBLE, home.v<TextView>(R.id.tvCouponLogOutDesc).visibility)
        // Coupon id 1 is read with default 0, so a missing extra fails.
        assertEquals(1L, tap(home.g(R.id.llCoupons).getChildAt(0).findViewById(R.id.clParent)).isFor<CouponDetailsActivity>().getLongExtra("EXTRA_PARAM_COUPON_ID", 0))
        tap(home.v<TextView>(R.id.tvCouponMore)).isFor<ProfileCouponActivity>()
        // Forum previews (the most active conversations of each forum category).
        val popular = block(home, R.string.forum_title_popular_conversations)
        // At least three previews in the popular block.
        assertTrue(popular.findViewById<ViewGroup>(R.id.llConversationsList).childCount >= 3)
        tap(popular.findViewById<ViewGroup>(R.id.llConversationsList).getChildAt(0)).isFor<ForumConversationDetailsActivity>()
        // Default -1 keeps a missing extra apart from ordinal 0.
        assertEquals(ConversationType.POPULAR.ordinal, tap(popular.findViewById(R.id.tvMore)).isFor<ForumSearchActivity>()
            .getIntExtra("EXTRA_PARAM_CONVERSATION_TYPE", -1))
        // The three calculator rows.
        assertEquals(3, home.g(R.id.llCalculatorsSection).childCount)
        // The three rows lead in order to the mother, fetus and child symptom screens.
        tap(home.g(R.id.llCalculatorsSection).getChildAt(0)).isFor<TrackingSymptomsMotherActivity>()
        tap(home.g(R.id.llCalculatorsSection).getChildAt(1)).isFor<TrackingSymptomsFetusActivity>()
        tap(home.g(R.id.llCalculatorsSection).getChildAt(2)).isFor<TrackingSymptomsChildActivity>()
    }

    @Test
    fun memberHomeShowsHeaderForumTeasersAndDiaryCircles() {
        // Without children the profile is incomplete.
        var home = memberHome(ProfileRole.MOTHER, nickname = "n${System.nanoTime()}")
        // With no children the header shows the not-complete subtitle.
        assertEquals(app().getString(R.string.actual_header_authorized_not_complete_subtitle), home.g(R.id.dashboardHeader).findViewById<TextView>(R.id.tvSubtitle).text)
        // Its main button leads to the profile completion screen.
        tap(home.g(R.id.dashboardHeader).findViewById(R.id.pbMain)).isFor<MoreAboutYouActivity>()

        // A child due in three weeks and one born 25 weeks ago; a favourite and a commented conversation.
        service().addChildren(arrayListOf(
            ChildModel(name = "Bori", birthDate = Date(System.currentTimeMillis() + 21 * day)),
            ChildModel(name = "Marci", birthDate = Date(System.currentTimeMillis() - 175 * day))), false)
        // Conversation 3 becomes a favourite; the favourites block is later expected to open id 3.
        service().setConversationFavourite(3)
        // A comment on conversation 9 for the commented block.
        service().postCommentWithConversationId(9, CommentModel().apply { content = "Mi is sütőtökkel kezdtük." })
        // Home read its data when created, so it is paused and the program is launched again to
        // show the new children and conversations.
        pause(home)
        home = launched()
        // Waits for three conversation blocks, one coupon and four articles.
        waitUntil { home.g(R.id.llConversationsSection).childCount == 3 && home.g(R.id.llCoupons).childCount == 1 && home.g(R.id.llArticlesList).childCount == 4 }

        // Header: the child arriving soon.
        assertTrue(texts(home.g(R.id.dashboardHeader)).contains(app().getString(R.string.actual_header_authorized_baby_soon_subtitle, "Bori")))
        // The child id travels as a String extra here and is parsed so it can be compared with the
        // Long extra of the diary circle.
        val bori = tapText(home.g(R.id.dashboardHeader), app().getString(R.string.actual_header_authorized_baby_soon_button, "Bori"))
            .isFor<TrackingChildHasArrivedActivity>().getStringExtra("EXTRA_PARAM_CHILD_ID")!!.toLong()
        // Relevant articles, newest first; the first one expanded with the child's label.
        val first = home.g(R.id.llArticlesList).getChildAt(0) as ArticleExpanded
        // Newest relevant article first.
        assertEquals("Sport és mozgás várandósan", first.findViewById<TextView>(R.id.tvTitle).text)
        assertTrue(texts(first.findViewById(R.id.fblLabels)).containsAll(listOf("Bori", "Várandósság")))
        // The calculator section title is hidden for members.
        assertEquals(View.GONE, home.v<TextView>(R.id.tvCalculatorsTitle).visibility)
        // The logged-in coupon description shows instead of the guest one.
        assertEquals(View.VISIBLE, home.v<TextView>(R.id.tvCouponLogInDesc).visibility)
        // Forum teasers: favourites, commented and relevant.
        val favourites = block(home, R.string.related_conversation_block_title_favourites)
        // Id 3 is the conversation made a favourite above.
        assertEquals(3L, tapText(favourites, "Mikor éreztétek az első rúgást?").isFor<ForumConversationDetailsActivity>()
            .getLongExtra("EXTRA_PARAM_CONVERSATION_ID", 0))
        // Reads only the type extra; the target screen is not asserted here.
        assertEquals(ConversationType.FAVOURITE.ordinal, tap(favourites.findViewById(R.id.tvMore)).getIntExtra("EXTRA_PARAM_CONVERSATION_TYPE", -1))
        val commented = block(home, R.string.related_conversation_block_title_commented)
        // The commented block lists the conversation commented on above.
        assertTrue(texts(commented).contains("Mivel kezdtétek a hozzátáplálást?"))
        assertEquals(ConversationType.COMMENTED.ordinal, tap(commented.findViewById(R.id.tvMore)).getIntExtra("EXTRA_PARAM_CONVERSATION_TYPE", -1))
        val relevant = block(home, R.string.related_conversation_block_title_relevant)
        // The relevant block holds exactly three previews.
        assertEquals(3, relevant.findViewById<ViewGroup>(R.id.llConversationsList).childCount)
        tap(relevant.findViewById<ViewGroup>(R.id.llConversationsList).getChildAt(0)).isFor<ForumConversationDetailsActivity>()
        assertEquals(ConversationType.RELEVANT.ordinal, tap(relevant.findViewById(R.id.tvMore)).getIntExtra("EXTRA_PARAM_CONVERSATION_TYPE", -1))
        // Diary circles: the coming child first, then the born one, then the mother's.
        assertEquals(3, home.g(R.id.flTrackingCircles).childCount)
        // Each circle yields two texts, a name and a second line; order is the coming child, the
        // born child, then the mother's given name from memberHome.
        assertEquals(listOf("Bori", "naplója", "Marci", "naplója", "Teszt", "naplója"), texts(home.g(R.id.flTrackingCircles)))
        val fetus = tap(home.g(R.id.flTrackingCircles).getChildAt(0)).isFor<TrackingSymptomsFetusActivity>()
        // The fetus diary opens for the child whose id came from the header button.
        assertEquals(bori, fetus.getLongExtra("EXTRA_PARAM_CHILD_ID", 0))
        // The coming child's circle opens tab index 1, the born child's tab index 2.
        assertEquals(1, fetus.getIntExtra("EXTRA_PARAM_TRACKING_TABINDEX", -1))
        assertEquals(2, tap(home.g(R.id.flTrackingCircles).getChildAt(1)).isFor<TrackingSymptomsChildActivity>().getIntExtra("EXTRA_PARAM_TRACKING_TABINDEX", -1))
        // The third circle opens the mother's diary.
        tap(home.g(R.id.flTrackingCircles).getChildAt(2)).isFor<TrackingSymptomsMotherActivity>()
    }

    @Test
    fun recommendedArticlesPageToTheEndOfTheList() {
        // Four children whose stages cover eleven articles: more than one page of ten.
        val home = memberHome(ProfileRole.MOTHER, "Bori" to 21, "Marci" to -175, "Zsofi" to -546, "Ede" to -56)
        // For a member the knowledge base item leads to the recommended list, which is entered
        // with home paused.
        val screen = open(tap(home.g(R.id.bottomNavigation).findViewById(R.id.navKnowledgeBase)).isFor<KnowledgeBaseRecommendedActivity>(), home)
            as KnowledgeBaseRecommendedActivity
        val rv = screen.v<RecyclerView>(R.id.rvArticles)
        // Scrolls to the last loaded item and lets 5000 ms of scheduled work run so the scroll
        // finishes and the next page is asked for.
        fun scrollToTheEnd() = rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1).also { idleFor(5000) }
        // The first page holds ten articles.
        waitUntil { rv.adapter!!.itemCount == 10 }
        scrollToTheEnd()
        // Reaching the end loads the second page, which holds one article: 10 + 1 = 11.
        waitUntil { rv.adapter!!.itemCount == 11 }
        assertTrue(rvTexts(rv).contains("Mennyit hízhatok a terhesség alatt?"))
        // At the end of the list no further page is asked for (an empty one would show the no-data text).
        scrollToTheEnd()
        // A real sleep gives a background answer time to arrive, then idle delivers it; only then
        // can an unchanged count show no further page was loaded.
        Thread.sleep(500)
        idle()
        assertEquals(11, rv.adapter!!.itemCount)
        // Neither the no-data text nor the list loader may show once the list is complete.
        assertEquals(View.GONE, screen.v<View>(R.id.tvNoData).visibility)
        assertEquals(View.GONE, screen.g(R.id.clListLoader).visibility)
    }

    @Test
    fun browseTheCategoryTreeToTheArticlesOfACategory() {
        val home = guestHome()
        // The category tapped on home opens the full tree with that category chosen.
        val full = open(tapText(home.g(R.id.llKnowledgeCategories), "Baba 0-12 hónap (5)"), home) as KnowledgeBaseFullActivity
        // Waits until the chosen category's children are laid out.
        waitUntil { rvTexts(full.v<RecyclerView>(R.id.rvCategories)).contains("Táplálás (2)") }
        // Only the chosen category is expanded.
        val shown = rvTexts(full.v<RecyclerView>(R.id.rvCategories))
        assertTrue(shown.containsAll(listOf("Várandósság (6)", "Baba 0-12 hónap (5)", "Kisgyermek 1-3 év (2)", "Fejlődés (3)")))
        // A sub-category of another top-level category must not appear, so only the chosen one is
        // expanded.
        assertTrue(!shown.contains("Trimeszterek (3)"))

        // A sub-category with children opens the sub-categories screen.
        val sub = open(tapText(full.v<RecyclerView>(R.id.rvCategories), "Táplálás (2)").isFor<ArticleSubCategoriesActivity>(), full) as ArticleSubCategoriesActivity
        // Waits for both of its children.
        waitUntil { sub.g(R.id.llMainContent).childCount == 2 }
        assertEquals(listOf("Hozzátáplálás (1)", "Szoptatás (1)"), texts(sub.g(R.id.llMainContent)))
        // "All (2)" searches the whole parent category.
        assertEquals(21L, tapText(sub.g(R.id.header), app().getString(R.string.all_categories_with_number, 2))
            .isFor<KnowledgeBaseSearchActivity>().getLongExtra("EXTRA_PARAM_ARTICLE_CATEGORY_ID", 0))

        // A leaf sub-category opens the search screen for it.
        val search = open(tapText(sub.g(R.id.llMainContent), "Hozzátáplálás (1)").isFor<KnowledgeBaseSearchActivity>(), sub) as KnowledgeBaseSearchActivity
        waitUntil { search.v<RecyclerView>(R.id.rvArticleModelList).adapter!!.itemCount == 1 }
        assertTrue(rvTexts(search.v<RecyclerView>(R.id.rvArticleModelList)).contains("A hozzátáplálás ütemezése a babánál"))
        // The search header names the chosen sub-category.
        assertTrue(texts(search.g(R.id.header)).contains("Hozzátáplálás"))
    }

    @Test
    fun searchArticlesByTextAndByLabel() {
        // One child, due in three weeks.
        val home = memberHome(ProfileRole.MOTHER, "Bori" to 21)
        // The labels of the first, expanded article.
        val labels = (home.g(R.id.llArticlesList).getChildAt(0) as ArticleExpanded).findViewById<ViewGroup>(R.id.fblLabels)
        // Reassigned for each search screen; results() always reads the current one.
        lateinit var search: KnowledgeBaseSearchActivity
        fun results(): RecyclerView = search.v(R.id.rvArticleModelList)
        // A child label: the articles relevant for that child.
        search = open(tapText(labels, "Bori").isFor<KnowledgeBaseSearchActivity>(), home) as KnowledgeBaseSearchActivity
        // A child label lists four articles.
        waitUntil { results().adapter!!.itemCount == 4 }
        // The result line is the count, a space and the result string.
        assertEquals("4 " + app().getString(R.string.result), search.v<TextView>(R.id.tvResult).text.toString())
        // A basic label: the relevant list.
        pause(search)
        // Opened without a screen to pause, since the previous search was paused just before.
        search = open(tapText(labels, "Várandósság")) as KnowledgeBaseSearchActivity
        waitUntil { results().adapter!!.itemCount == 4 }
        assertTrue(texts(search.g(R.id.header)).contains("Várandósság"))

        // Text search from the category tree.
        pause(search)
        // Opened from the paused home's more-articles link after pausing the search screen.
        val full = open(tap(home.v<TextView>(R.id.tvMoreArticles))) as KnowledgeBaseFullActivity
        type(full.v<EditText>(R.id.etSearch), "szoptatás")
        // The search key on the tree's search field opens the search screen, whose Intent opens()
        // captures.
        search = open(opens { full.v<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH) }, full) as KnowledgeBaseSearchActivity
        waitUntil { results().adapter!!.itemCount == 1 }
        // A text search shows the search field on the results screen.
        assertEquals(View.VISIBLE, search.v<EditText>(R.id.etSearch).visibility)
        // Three characters search by themselves...
        type(search.v<EditText>(R.id.etSearch), "tej")
        // Three characters start a search without the key; both the count and the stored search
        // text are awaited.
        waitUntil { results().adapter!!.itemCount == 2 && search.getStringToSearchBy() == "tej" }
        assertTrue(rvTexts(results()).contains("Tejalapú táplálék egyéves kor után"))
        // ...shorter text only with the search key.
        type(search.v<EditText>(R.id.etSearch), "jó")
        // 700 ms of real time, then idle: a two-character text must not start a search, and the
        // unchanged stored text shows it did not.
        Thread.sleep(700)
        idle()
        assertEquals("tej", search.getStringToSearchBy())
        // The search key starts the search even for two characters.
        search.v<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { results().adapter!!.itemCount == 1 && search.getStringToSearchBy() == "jó" }
        assertTrue(rvTexts(results()).contains("Milyen vitaminokra van szükség várandósan?"))
    }

    @Test
    fun readAnArticleWithItsConversationAndComments() {
        // A fresh nickname for each run.
        val home = memberHome(ProfileRole.MOTHER, "Bori" to 21, nickname = "n${System.nanoTime()}")
        // Comments on conversation 1 before the article is opened, so the new comment is among the
        // three shown.
        service().postCommentWithConversationId(1, CommentModel().apply { content = "Saját tapasztalat" })
        // Opened straight from an Intent carrying the article URL extra.
        val details = open(Intent(app(), ArticleDetailsActivity::class.java)
            .putExtra("EXTRA_PARAM_ARTICLE_URL", "terhesseg-hizas-sulygyarapodas-tr2"), home) as ArticleDetailsActivity
        // Waits for three comment views.
        waitUntil { details.g(R.id.llComments).childCount == 3 }
        assertEquals("Mennyit hízhatok a terhesség alatt?", details.v<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Dr. Kovács Éva", details.v<TextView>(R.id.tvAuthor).text.toString())
        assertTrue(details.v<TextView>(R.id.tvContent).text.toString().startsWith("A második trimesztertől"))
        // The labels are the child's name and the trimester.
        assertEquals(listOf("Bori", "2. trimeszter"), texts(details.g(R.id.fblLabels)))
        assertEquals(listOf("Az első trimeszter tünetei", "Mikor érzem először a baba mozgását?"), rvTexts(details.v<RecyclerView>(R.id.rvRelatedArticles)))
        assertTrue(texts(details.g(R.id.llRelatedConversation)).contains("Ki mennyit hízott a második trimeszterben?"))
        // The three comment views are kept; later checks rely on these same views updating in
        // place.
        val comments = (0 until 3).map { details.g(R.id.llComments).getChildAt(it) as CommentView }
        // The comment posted above is shown first.
        assertTrue(texts(comments[0]).contains("Saját tapasztalat"))
        // More comments leads to conversation 1, the one commented on.
        assertEquals(1L, tap(details.v(R.id.tvMoreComments)).isFor<ForumConversationDetailsActivity>().getLongExtra("EXTRA_PARAM_CONVERSATION_ID", 0))

        // Mark as read.
        assertTrue(texts(details.v<View>(R.id.pbMarkAsRead)).contains(app().getString(R.string.article_mark_as_read)))
        // press() reaches the button's listener even if it sits on a child view.
        press(details.v<View>(R.id.pbMarkAsRead))
        // Waits until id 1 is among the user's read articles in the backend.
        waitUntil { backend!!.getUserState(email).path("readArticles").any { it.asLong() == 1L } }
        // The button label then switches to the unread text.
        waitUntil { texts(details.v<View>(R.id.pbMarkAsRead)).contains(app().getString(R.string.article_mark_as_unread)) }

        // Like, report and delete a comment.
        fun stored(view: CommentView) = backend!!.getComments(1).first { it.path("id").asLong() == view.getCommentModel()!!.id }
        // The stored like count is read first, so the check holds whatever count was seeded.
        val likes = stored(comments[1]).path("likeCount").asInt()
        // Clicks the like area of the second comment.
        click(comments[1].findViewById(R.id.clLike))
        // Both the backend count and the shown count must rise by one.
        waitUntil { stored(comments[1]).path("likeCount").asInt() == likes + 1 }
        waitUntil { comments[1].findViewById<TextView>(R.id.tvLikesCount).text.toString() == "${likes + 1}" }
        // Opens the comment's overflow menu, picks the item in the latest popup window, confirms
        // with the latest dialog's positive button and idles.
        fun menu(view: CommentView, item: Int) {
            click(view.findViewById(R.id.btnMore))
            click(shadowOf(app()).latestPopupWindow.contentView.findViewById(item))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // The report count is read first, like the likes above.
        val reports = stored(comments[2]).path("reportCount").asInt()
        menu(comments[2], R.id.clReportComment)
        waitUntil { stored(comments[2]).path("reportCount").asInt() == reports + 1 }
        // The first comment is the member's own, deleted through its menu.
        menu(comments[0], R.id.clDeleteComment)
        // Deleting keeps the comment but marks its state as deleted, and the view shows the
        // deleted status.
        waitUntil { stored(comments[0]).path("state").asText() == "DELETED" }
        waitUntil { texts(comments[0]).contains(app().getString(R.string.forum_comment_status_deleted)) }

        // A related article opens in its own screen.
        val related = open(tapText(details.v<RecyclerView>(R.id.rvRelatedArticles), "Az első trimeszter tünetei").isFor<ArticleDetailsActivity>(), details) as ArticleDetailsActivity
        // Waits until the related article's title is shown.
        waitUntil { related.v<TextView>(R.id.tvTitle).text.toString() == "Az első trimeszter tünetei" }
        // Its route leads to the sub-categories of its category.
        assertEquals(11L, tapText(related.g(R.id.fblRoute), "Trimeszterek").isFor<ArticleSubCategoriesActivity>()
            .getLongExtra("EXTRA_PARAM_PARENT_CATEGORY_ID", 0))
    }

    @Test
    fun bottomNavigationReachesEachAreaByRole() {
        // Guest home first.
        val home = guestHome()
        // Taps an item of the given screen's bottom navigation and returns the Intent it asked
        // for.
        fun nav(activity: Activity, item: Int) = tap(activity.findViewById<View>(R.id.bottomNavigation).findViewById(item))
        // Guest targets: recommended knowledge base, related forum, mother's diary, consulting
        // list.
        nav(home, R.id.navKnowledgeBase).isFor<KnowledgeBaseRecommendedActivity>()
        nav(home, R.id.navChat).isFor<ForumRelatedActivity>()
        nav(home, R.id.navDiary).isFor<TrackingSymptomsMotherActivity>()
        nav(home, R.id.navAsk).isFor<ConsultingListActivity>()
        // The knowledge base screen is entered to check its own navigation.
        val kb = open(nav(home, R.id.navKnowledgeBase), home)
        // Its actual item leads back to home.
        nav(kb, R.id.navActual).isFor<ActualActivity>()

        // Paused before memberHome launches the program again.
        pause(kb)
        val father = memberHome(ProfileRole.FATHER)
        // A father's diary leads to the fetus screen with tab index -1; the default here is 0, so
        // -1 must come from the Intent.
        assertEquals(-1, nav(father, R.id.navDiary).isFor<TrackingSymptomsFetusActivity>().getIntExtra("EXTRA_PARAM_TRACKING_TABINDEX", 0))
        // Paused before the next member is set up.
        pause(father)
        val mother = memberHome(ProfileRole.MOTHER)
        // A mother's diary leads to the mother's screen.
        nav(mother, R.id.navDiary).isFor<TrackingSymptomsMotherActivity>()
    }
}
