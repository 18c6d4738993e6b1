/*
 * Drives the forum screens end to end under Robolectric: each test starts an activity, waits for
 * its lists to fill, clicks and types into views, and checks both what the screen shows and what
 * the backend holds afterwards. The private helpers do the shared work: they prepare a member,
 * post comments directly through the service, read titles and comments out of the adapters, and
 * emulate flings, gallery picks and context-menu choices. Screens are chained by pausing the
 * current activity and taking the next started one with nextIs, and back() finishes and pauses the
 * top one before resuming the one under it. Backend data is shared across tests, so expectations
 * about comments are read from the stored comments first rather than fixed in the test.
 */
package hu.belnenia.miluklub

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.miluklub.communication.IBackendService
import hu.belnenia.miluklub.enums.HeaderType
import hu.belnenia.miluklub.enums.DirectionEnum
import hu.belnenia.miluklub.interactor.forum.IForumInteractor
import hu.belnenia.miluklub.interactor.profile.IProfileInteractor
import hu.belnenia.miluklub.presentation.base.ZoomImageActivity
import hu.belnenia.miluklub.presentation.base.uicomponents.BaseInputFieldView
import hu.belnenia.miluklub.presentation.base.uicomponents.CommentView
import hu.belnenia.miluklub.presentation.base.uicomponents.ConversationExpanded
import hu.belnenia.miluklub.presentation.base.uicomponents.ForumBottomCommentBar
import hu.belnenia.miluklub.presentation.base.uicomponents.HorizontalMenuItem
import hu.belnenia.miluklub.presentation.base.uicomponents.RelatedConversationBlock
import hu.belnenia.miluklub.presentation.forum.ForumCommentsActivity
import hu.belnenia.miluklub.presentation.forum.ForumConversationDetailsActivity
import hu.belnenia.miluklub.presentation.forum.ForumEditCommentActivity
import hu.belnenia.miluklub.presentation.forum.ForumFullActivity
import hu.belnenia.miluklub.presentation.forum.ForumRelatedActivity
import hu.belnenia.miluklub.presentation.forum.ForumRulesAndAliasActivity
import hu.belnenia.miluklub.presentation.forum.ForumSearchActivity
import hu.belnenia.miluklub.presentation.forum.ForumSubConversationCategoryActivity
import hu.belnenia.miluklub.presentation.forum.adapter.CommentModelRecyclerViewAdapter
import hu.belnenia.miluklub.presentation.forum.adapter.ConversationModelRecyclerViewAdapter
import hu.belnenia.miluklub.presentation.registration.RegistrationActivityPopup
import hu.belnenia.miluklub.stub.ChildModel
import hu.belnenia.miluklub.stub.CommentModel
import hu.belnenia.miluklub.stub.CommentState
import hu.belnenia.miluklub.stub.Gender
import hu.belnenia.miluklub.stub.ProfileModel
import hu.belnenia.miluklub.util.ImageHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

/** The forum jobs through the screens, against the stand-in. */
class ForumJobsTest : AppTest() {
    /**
     * A getter, not a stored field, so each use resolves the service from the container at the
     * moment of the call instead of holding one instance from construction.
     */
    private val service get() = koin<IBackendService>()

    /** A fresh verified member whose profile the app has loaded (as after the start screen); with a nickname, the rules were seen. */
    private fun member(nickname: String? = "Becenev${System.nanoTime() % 1_000_000_000}"): ProfileModel {
        // Registration alone leaves the interactor without a profile; the getProfile call that
        // follows loads it, so the later profile!! reads succeed.
        registerVerifiedMember()
        val profiles = koin<IProfileInteractor>()
        profiles.getProfile(false)
        // With null the nickname stays unset and the rules flag is left alone, which tests use to
        // be sent to the rules and alias screen; the default nickname takes nanoTime modulo
        // 1_000_000_000 so members made in one run get different nicknames.
        if (nickname != null) {
            profiles.saveProfile(profiles.profile!!.copy(nickname = nickname), false)
            // False marks the rules as already seen; the rules test reads this key back with
            // getBoolDefaultTrue, so a key never saved still counts as needing the rules.
            koin<IPreferences>().saveBool("PREF_KEY_NEED_TO_SHOW_FORUM_RULES", false)
        }
        return profiles.profile!!
    }

    /**
     * Posts straight through the service with state NORMAL, without any screen, to set up data
     * before a screen is opened.
     */
    private fun comment(conversationId: Long, text: String) =
        service.postCommentWithConversationId(conversationId, CommentModel().apply { content = text; state = CommentState.NORMAL })

    /**
     * Reads the titles from each inflated row's tvTitle, so it gives what the block actually
     * displays and only the items it currently holds.
     */
    private fun RelatedConversationBlock.titles() =
        conversationListItems.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    /**
     * Takes the first tvTitle found in the block; the tests compare it with the popular and
     * recommended heading strings, so the heading must be found before any row title.
     */
    private fun RelatedConversationBlock.title() = findViewById<TextView>(R.id.tvTitle).text.toString()

    /**
     * Reads the model titles from the adapter list rather than from views, so rows that are not
     * laid out are included.
     */
    private fun titles(rv: RecyclerView) = (rv.adapter as ConversationModelRecyclerViewAdapter).getAdapterList().map { it.title }

    /** Scrolls a list to its end, as a finger fling does (the scroll state goes through settling to idle). */
    private fun scrollToEnd(rv: RecyclerView) = smoothScroll(rv, rv.adapter!!.itemCount - 1)

    /** Jumps to the position and settles, as a fling ends (the scroll state goes through settling to idle). */
    private fun smoothScroll(rv: RecyclerView, position: Int) {
        // scrollToPosition only jumps; idle() lets the layout run so the target row is placed
        // before the scroll state changes.
        rv.scrollToPosition(position)
        idle()
        // setScrollState is not public on RecyclerView, so it is made accessible by reflection;
        // settling then idle fires two scroll-state changes, and the paging checks in these tests
        // wait for the one that reaches idle.
        val setScrollState = RecyclerView::class.java.getDeclaredMethod("setScrollState", Int::class.java).apply { isAccessible = true }
        setScrollState.invoke(rv, RecyclerView.SCROLL_STATE_SETTLING)
        setScrollState.invoke(rv, RecyclerView.SCROLL_STATE_IDLE)
        idle()
    }

    /**
     * Resolves a string resource against the application context, so assertions compare with the
     * same text the screens show.
     */
    private fun string(id: Int) = app().getString(id)

    /** Presses a PrimaryButton (its inner button takes the clicks). */
    private fun press(button: View) = click(button.findViewById(R.id.apcButton))

    private fun details(conversationId: Long) = start(ForumConversationDetailsActivity::class.java,
        Intent(app(), ForumConversationDetailsActivity::class.java).putExtra("EXTRA_PARAM_CONVERSATION_ID", conversationId))

    /**
     * Asks the adapter for its visible comments from 0 to itemCount - 1, that is, every comment
     * currently loaded, not only the rows on screen.
     */
    private fun comments(rv: RecyclerView) = (rv.adapter as CommentModelRecyclerViewAdapter).let { it.getVisibleCommentsByStartAndEndPositions(0, it.itemCount - 1) }

    /** The row of the comment at this place of the list, scrolled into view. */
    private fun row(rv: RecyclerView, position: Int): CommentView {
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // so without this scroll and idle the !! below would throw for rows further down.
        rv.scrollToPosition(position)
        idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.commentView)
    }

    /** Types a comment and taps the send arrow at the end of the comment field. */
    private fun send(bar: View, text: String) {
        // The field is found inside the given bar, so the same helper serves the conversation
        // screen and the reply thread.
        val field = bar.findViewById<EditText>(R.id.etComment)
        type(field, text)
        // An ACTION_UP with x = 100_000 lies past the right edge of any field width, so the tap is
        // taken as landing on the arrow at the end of the field.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100_000f, 1f, 0))
        idle()
    }

    /** Answers the gallery pick the screen asked for with a small picture written to the cache dir. */
    private fun pickPicture(screen: Activity) {
        // The nanoTime suffix gives each pick its own file; the 40 by 30 PNG is written and closed
        // before the result hands its file Uri to the screen.
        val file = File(app().cacheDir, "pick${System.nanoTime()}.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Takes the request the screen started when ivGallery was clicked, so a gallery click must
        // come before this helper.
        val asked = shadowOf(screen).nextStartedActivityForResult
        // Pausing before the result and resuming after it repeats the lifecycle of coming back
        // from another activity.
        pause(screen)
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        resume(screen)
    }

    /** Chooses the item of the context menu that "more" on the comment opened, confirming its dialog. */
    private fun menu(row: CommentView, item: Int, confirm: Boolean = true) {
        // The popup opened by "more" is found through the application shadow's latest popup
        // window, and the item is looked up in its content view by id.
        click(row.findViewById(R.id.btnMore))
        click(shadowOf(app()).latestPopupWindow.contentView.findViewById(item))
        // Report and delete ask for confirmation in an alert dialog; edit opens a screen instead,
        // so the edit tests pass confirm = false.
        if (confirm) click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /**
     * Returns the comments the backend holds for the conversation; tests read their fields with
     * path(), by name.
     */
    private fun stored(conversationId: Long) = backend!!.getComments(conversationId)

    /** Closes the top screen and returns to the one under it. */
    private fun back(top: Activity, under: Activity) {
        // Finishing first, then pausing the top screen and resuming the one under it, follows the
        // order of a back press.
        top.finish()
        pause(top)
        resume(under)
    }

    @Test
    fun myForumShowsPopularToGuestAndRelevantFavouriteAndCommentedToMember() {
        // With no member yet, the popular block is expected to fill with three conversations while
        // favourites and commented stay empty.
        val guest = start(ForumRelatedActivity::class.java)
        waitUntil { guest.findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular).conversationListItems.size == 3 }
        assertEquals(string(R.string.related_conversation_block_title_popular), guest.findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular).title())
        assertTrue(guest.findViewById<RelatedConversationBlock>(R.id.rcbFavourites).conversationListItems.isEmpty())
        assertTrue(guest.findViewById<RelatedConversationBlock>(R.id.rcbCommented).conversationListItems.isEmpty())

        // A member with a three-month-old baby, one favourite and one comment; back to "my forum" through the tabs.
        member()
        // The L suffix keeps the product in Long: 90 × 86_400_000 = 7_776_000_000 ms, well above
        // Int.MAX_VALUE (2_147_483_647), so Int arithmetic would overflow and give a wrong birth
        // date.
        service.addChildren(arrayListOf(ChildModel(name = "Bogi", gender = Gender.FEMALE, birthDate = Date(System.currentTimeMillis() - 90L * 86_400_000))), false)
        service.setConversationFavourite(4)
        comment(12, "Mi is ezt csináljuk.")
        // Tab 1 opens the full forum and tab 0 on that screen opens a new "my forum", which loads
        // again now that a member is signed in.
        guest.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        pause(guest)
        val full = nextIs<ForumFullActivity>()
        full.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        pause(full)
        val mine = nextIs<ForumRelatedActivity>()
        val commented = mine.findViewById<RelatedConversationBlock>(R.id.rcbCommented)
        // Waiting on the commented block only; the other two blocks are asserted straight after
        // it.
        waitUntil { commented.conversationListItems.isNotEmpty() }
        val relevant = mine.findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular)
        // Once a member with a child is set up, the first block's heading is expected to change
        // from popular to recommended.
        assertEquals(string(R.string.related_conversation_block_title_recommended), relevant.title())
        assertTrue(relevant.titles().contains("Átalussza már az éjszakát?"))
        assertEquals(listOf("Kórházi csomag lista"), mine.findViewById<RelatedConversationBlock>(R.id.rcbFavourites).titles())
        assertEquals(listOf("Válogatós kisgyerek receptek"), commented.titles())
    }

    @Test
    fun browseCategoriesAndSubCategoriesAndListACategorysConversations() {
        val full = start(ForumFullActivity::class.java)
        val categories = full.findViewById<RecyclerView>(R.id.rvCategories)
        // Waits for both category rows and for the first row's content to be filled, since the
        // subcategory item is read from it.
        waitUntil { categories.childCount == 2 && categories.getChildAt(0).findViewById<ViewGroup>(R.id.content).childCount > 0 }
        val pregnancy = categories.getChildAt(0)
        // The count of conversations is shown in parentheses after the category name.
        assertEquals("Várandósság (5)", pregnancy.findViewById<TextView>(R.id.menuText).text.toString())
        val symptoms = pregnancy.findViewById<ViewGroup>(R.id.content).getChildAt(0) as HorizontalMenuItem
        assertEquals("Tünetek, panaszok (4)", symptoms.findViewById<TextView>(R.id.menuText).text.toString())

        // A subcategory opens its own screen, and a row there opens the search screen filtered to
        // that category.
        click(symptoms)
        pause(full)
        val sub = nextIs<ForumSubConversationCategoryActivity>()
        val rows = sub.findViewById<ViewGroup>(R.id.llMainContent)
        waitUntil { rows.childCount == 1 }
        assertEquals("Reggeli rosszullét (1)", rows.getChildAt(0).findViewById<TextView>(R.id.menuText).text.toString())

        click(rows.getChildAt(0))
        pause(sub)
        val search = nextIs<ForumSearchActivity>()
        val list = search.findViewById<RecyclerView>(R.id.rvConversationModelList)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Reggeli rosszullét: mi segített nálatok?"), titles(list))
        // The result line joins the count and the result string with a space.
        assertEquals("1 ${string(R.string.result)}", search.findViewById<TextView>(R.id.tvResult).text.toString())
    }

    @Test
    fun searchByTextAndListFavouritesCommentedAndPopularWithPaging() {
        member()
        // Two favourites and one comment give the favourites and commented lists below their
        // expected contents.
        service.setConversationFavourite(6)
        service.setConversationFavourite(7)
        comment(3, "Nálam a 20. héten.")

        // Text search from the category screen, then a new text typed on the search screen.
        val full = start(ForumFullActivity::class.java)
        type(full.findViewById(R.id.etSearch), "rúgás")
        // The search action on the keyboard moves the typed text from the category screen to the
        // search screen.
        full.findViewById<TextView>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pause(full)
        val search = nextIs<ForumSearchActivity>()
        val found = search.findViewById<RecyclerView>(R.id.rvConversationModelList)
        waitUntil { found.adapter!!.itemCount == 1 }
        assertEquals(listOf("Mikor éreztétek az első rúgást?"), titles(found))
        // On the search screen the new text runs the search without an editor action, so the test
        // waits for the list to change.
        type(search.findViewById(R.id.etSearch), "kórház")
        waitUntil { titles(found) == listOf("Kórházi csomag lista") }
        pause(search)

        // "More" on my forum: favourites, commented, then popular with its second page.
        val mine = start(ForumRelatedActivity::class.java)
        waitUntil { mine.findViewById<RelatedConversationBlock>(R.id.rcbCommented).conversationListItems.isNotEmpty() }
        val expected = mapOf(
            R.id.rcbFavourites to listOf("Első mosoly, első kacagás", "Percentilis görbe: aggódjak?"),
            R.id.rcbCommented to listOf("Mikor éreztétek az első rúgást?"),
        )
        // Each "more" opens the search screen with the full list of that block; back() returns to
        // the same "my forum" screen for the next block.
        for ((block, titles) in expected) {
            click(mine.findViewById<RelatedConversationBlock>(block).findViewById(R.id.tvMore))
            pause(mine)
            val more = nextIs<ForumSearchActivity>()
            val list = more.findViewById<RecyclerView>(R.id.rvConversationModelList)
            waitUntil { list.adapter!!.itemCount == titles.size }
            assertEquals(titles, titles(list))
            back(more, mine)
        }
        click(mine.findViewById<RelatedConversationBlock>(R.id.rcbRecommendedOrPopular).findViewById(R.id.tvMore))
        pause(mine)
        val popular = nextIs<ForumSearchActivity>()
        val list = popular.findViewById<RecyclerView>(R.id.rvConversationModelList)
        // The first page holds 10 of the 12 results, while the result line already shows the total
        // of 12.
        waitUntil { list.adapter!!.itemCount == 10 }
        assertEquals("12 ${string(R.string.result)}", popular.findViewById<TextView>(R.id.tvResult).text.toString())
        // Reaching the end loads the second page, bringing the list to 12 with the no-data text
        // still hidden.
        scrollToEnd(list)
        waitUntil { list.adapter!!.itemCount == 12 }
        assertEquals(View.GONE, popular.findViewById<View>(R.id.tvNoData).visibility)
    }

    @Test
    fun readAConversationPagingItsCommentsBothWaysMarkingUnreadOnesRead() {
        // Reading needs no nickname, so the member is made without one.
        member(null)
        // A comment that another test deleted is listed without its text.
        val expected = stored(1).filter { it.path("parentId").isNull }
            .map { if (it.path("state").asText() == "DELETED") "" else it.path("content").asText() }
        // Between 11 and 20 comments means two pages of 10; with 14, the first page shows 10 and a
        // jump to the end shows the last 4.
        assertTrue(expected.size in 11..20)

        val full = start(ForumFullActivity::class.java)
        type(full.findViewById(R.id.etSearch), "hízott")
        full.findViewById<TextView>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pause(full)
        val search = nextIs<ForumSearchActivity>()
        val found = search.findViewById<RecyclerView>(R.id.rvConversationModelList)
        // Waiting for a laid-out child as well, because the row is taken with getChildAt(0) and
        // not from the adapter.
        waitUntil { found.adapter!!.itemCount == 1 && found.childCount == 1 }
        press(found.getChildAt(0).findViewById(R.id.pbMain))
        pause(search)
        val screen = nextIs<ForumConversationDetailsActivity>()
        val rv = screen.findViewById<RecyclerView>(R.id.rvCommentModelList)
        waitUntil { rv.adapter?.itemCount == 10 }
        assertEquals(expected.take(10), comments(rv).map { it.content })

        // Downward: the header scrolled away and the end of the list reached.
        screen.findViewById<AppBarLayout>(R.id.aplMainContent).setExpanded(false, false)
        scrollToEnd(rv)
        waitUntil { rv.adapter!!.itemCount == expected.size }
        assertEquals(expected, comments(rv).map { it.content })
        // Read to the last one: every comment is marked read.
        scrollToEnd(rv)
        // Page 1 with size 50 covers every comment of a list of at most 20, so all() checks all of
        // them.
        waitUntil { service.getCommentsByParentIdWithPageNumberAndSize(1, null, 1, 50, false).body()!!.all { it.readComment == true } }

        // Upward: jump to the last comments, then back to the top of the list.
        click(screen.findViewById(R.id.tvJumpToEnd))
        waitUntil { rv.adapter!!.itemCount == expected.size - 10 }
        assertEquals(expected.drop(10), comments(rv).map { it.content })
        // Scrolling back to the top loads the first page above, restoring the full expected list.
        smoothScroll(rv, 0)
        waitUntil { rv.adapter!!.itemCount == expected.size }
        assertEquals(expected, comments(rv).map { it.content })

        // A page that fails (no such conversation) is asked for again, in either direction.
        val forum = koin<IForumInteractor>()
        // The paging counters are set directly on the interactor so the result of a failing call
        // can be compared with a known page.
        forum.currentCommentsPage = 2
        forum.lastCommentsPage = 3
        // Long.MAX_VALUE is used as a conversation id with no comments behind it; the assertions
        // require the current page to still be 2 after a failing call in either direction.
        forum.getCommentsByParentIdWithPaging(Long.MAX_VALUE, null, false, DirectionEnum.DOWNWARD)
        assertEquals(2, forum.currentCommentsPage)
        forum.getCommentsByParentIdWithPaging(Long.MAX_VALUE, null, false, DirectionEnum.UPWARD)
        assertEquals(2, forum.currentCommentsPage)
    }

    @Test
    fun postCommentsWithAndWithoutPhotoGuestToRegistrationAndNoNicknameToRules() {
        val guest = details(3)
        // Typing into the comment field with no member signed in is expected to open the
        // registration popup instead of composing.
        type(guest.findViewById<View>(R.id.llForumCommentBar).findViewById(R.id.etComment), "")
        pause(guest)
        nextIs<RegistrationActivityPopup>()

        member(null)
        val noNickname = details(3)
        // A member without a nickname is sent to the rules and alias screen instead.
        type(noNickname.findViewById<View>(R.id.llForumCommentBar).findViewById(R.id.etComment), "")
        pause(noNickname)
        nextIs<ForumRulesAndAliasActivity>()

        member()
        val screen = details(3)
        val rv = screen.findViewById<RecyclerView>(R.id.rvCommentModelList)
        // The whole stored list for the conversation must be loaded before sending, so the new
        // comment is added to a complete list.
        waitUntil { rv.adapter?.itemCount == stored(3).size }
        // The bar is the second child of the comment bar container and is cast to reach its
        // preview state.
        val bar = screen.findViewById<ViewGroup>(R.id.llForumCommentBar).getChildAt(1) as ForumBottomCommentBar
        send(bar, "Nálunk a 21. héten jött az első.")
        waitUntil { comments(rv).any { it.content == "Nálunk a 21. héten jött az első." } }

        // A photo uploaded, removed, uploaded again and sent with the text.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        click(bar.findViewById(R.id.ivGallery))
        pickPicture(screen)
        waitUntil { bar.previewImageURL != null }
        val first = bar.previewImageURL!!
        // A picked picture is uploaded at once and its key held as a temporary image until it is
        // sent or removed.
        assertTrue(backend!!.getTemporaryImageKeys().contains(first))
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.clImagePreview).visibility)
        // Removing the preview clears the URL, hides the preview and deletes the temporary image
        // from the backend.
        click(bar.findViewById(R.id.acibDeleteTemporaryImage))
        waitUntil { bar.previewImageURL == null }
        assertEquals(View.GONE, bar.findViewById<View>(R.id.clImagePreview).visibility)
        assertTrue(!backend!!.getTemporaryImageKeys().contains(first))

        click(bar.findViewById(R.id.ivGallery))
        pickPicture(screen)
        waitUntil { bar.previewImageURL != null }
        val photo = bar.previewImageURL!!
        // Sending with a photo stores its key as the comment's imageUrl, takes it off the
        // temporary images and clears the preview.
        send(bar, "És egy fotó a pocakról.")
        waitUntil { comments(rv).any { it.content == "És egy fotó a pocakról." } }
        assertEquals(photo, stored(3).last().path("imageUrl").asText())
        assertTrue(!backend!!.getTemporaryImageKeys().contains(photo))
        assertEquals(null, bar.previewImageURL)
    }

    @Test
    fun addAConversationToTheFavourites() {
        member()
        val screen = details(8)
        val header = screen.findViewById<ViewGroup>(R.id.llHeader)
        // The header is filled after loading, so the test waits until a ConversationExpanded child
        // appears and then takes the first one.
        waitUntil { (0 until header.childCount).any { header.getChildAt(it) is ConversationExpanded } }
        val conversation = (0 until header.childCount).map { header.getChildAt(it) }.first { it is ConversationExpanded }
        click(conversation.findViewById(R.id.ivFavouriteStar))
        // A fresh member has no other favourites, so the first page must hold exactly the starred
        // conversation.
        waitUntil { service.getFavouriteConversationsWithPageNumberAndSize(1, 10, false).body()!!.map { it.id } == listOf(8L) }
    }

    @Test
    fun likeReportAndDeleteOwnComment() {
        member()
        comment(2, "Nekem a gyömbér is bevált.")
        comment(2, "Nekem a citromos víz segített.")
        // Captured before the screen opens, so the like and report counts can be compared with
        // their values before the taps.
        val before = stored(2)
        val screen = details(2)
        val rv = screen.findViewById<RecyclerView>(R.id.rvCommentModelList)
        waitUntil { rv.adapter?.itemCount == before.size }

        val liked = row(rv, 0)
        click(liked.findViewById(R.id.clLike))
        // The count on the row and the stored likeCount must both go up by one.
        waitUntil { liked.findViewById<TextView>(R.id.tvLikesCount).text == "${before[0].path("likeCount").asInt() + 1}" }
        assertEquals(before[0].path("likeCount").asInt() + 1, stored(2)[0].path("likeCount").asInt())

        menu(row(rv, 1), R.id.clReportComment)
        waitUntil { stored(2)[1].path("reportCount").asInt() == before[1].path("reportCount").asInt() + 1 }

        // Editing the other own comment is left without saving; the delete still takes the chosen one.
        menu(row(rv, before.size - 2), R.id.clEditComment, confirm = false)
        pause(screen)
        back(nextIs<ForumEditCommentActivity>(), screen)
        // The last row is the second own comment; after the delete only it turns DELETED, so the
        // stored states end NORMAL, DELETED.
        val own = row(rv, before.size - 1)
        menu(own, R.id.clDeleteComment)
        waitUntil { own.findViewById<TextView>(R.id.tvCommentText).text.toString() == string(R.string.forum_comment_status_deleted) }
        assertEquals(listOf("NORMAL", "DELETED"), stored(2).takeLast(2).map { it.path("state").asText() })
    }

    @Test
    fun openACommentsThreadAndReplyToIt() {
        member()
        // The expected replies are the stored comments whose parentId is 4.
        val replies = stored(1).filter { it.path("parentId").asLong() == 4L }.map { it.path("content").asText() }
        val screen = details(1)
        val rv = screen.findViewById<RecyclerView>(R.id.rvCommentModelList)
        // At least the first page must be loaded before row 3 is used.
        waitUntil { (rv.adapter?.itemCount ?: 0) >= 10 }
        // The test expects row 3 to hold comment 4, and checks it through the thread's main
        // comment text and its replies.
        click(row(rv, 3).findViewById(R.id.btnReply))
        pause(screen)
        val thread = nextIs<ForumCommentsActivity>()
        val list = thread.findViewById<RecyclerView>(R.id.rvCommentsList)
        waitUntil { list.adapter?.itemCount == replies.size }
        assertEquals("Valaki használja az app súlykalkulátorát?",
            thread.findViewById<ViewGroup>(R.id.llMainComment).findViewById<TextView>(R.id.tvCommentText).text.toString())
        assertEquals(replies, comments(list).map { it.content })

        // A comment sent from the thread screen is stored as a reply, so the last stored comment
        // gets parentId 4.
        send((thread.findViewById<ViewGroup>(R.id.llForumCommentBar)).getChildAt(1), "Én is használom, szuper.")
        waitUntil { comments(list).any { it.content == "Én is használom, szuper." } }
        assertEquals(4L, stored(1).last().path("parentId").asLong())
    }

    @Test
    fun editOwnCommentsTextAndPhoto() {
        member()
        comment(11, "Nálunk még nem.")
        val screen = details(11)
        val rv = screen.findViewById<RecyclerView>(R.id.rvCommentModelList)
        // The own comment just posted is the last stored one, so it is the last row once the whole
        // list is loaded.
        waitUntil { rv.adapter?.itemCount == stored(11).size }
        val own = row(rv, rv.adapter!!.itemCount - 1)
        menu(own, R.id.clEditComment, confirm = false)
        // The edit screen is started for a result; the request is kept so its answer can be handed
        // back below.
        val asked = shadowOf(screen).nextStartedActivityForResult
        pause(screen)
        val edit = nextIs<ForumEditCommentActivity>()
        val bar = edit.findViewById<ForumBottomCommentBar>(R.id.commentBar)
        // The edit bar opens with the comment's current text.
        assertEquals("Nálunk még nem.", bar.getContent())

        type(bar.findViewById(R.id.etComment), "Nálunk 10 hónaposan sikerült.")
        click(bar.findViewById(R.id.ivGallery))
        pickPicture(edit)
        waitUntil { bar.previewImageURL != null }
        // Saving finishes the edit screen with RESULT_OK.
        click(edit.findViewById(R.id.tvHeaderTextRight))
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        pause(edit)
        // The edit screen's result code and intent are passed back by hand to the waiting screen,
        // between pause and resume.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        resume(screen)

        // The same row view shows the new text with the state label visible, and the stored
        // comment is MODIFIED with the new image.
        assertEquals("Nálunk 10 hónaposan sikerült.", own.findViewById<TextView>(R.id.tvCommentText).text.toString())
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.tvState).visibility)
        val saved = stored(11).last()
        assertEquals("Nálunk 10 hónaposan sikerült.", saved.path("content").asText())
        assertEquals("MODIFIED", saved.path("state").asText())
        assertEquals(bar.previewImageURL, saved.path("imageUrl").asText())
    }

    @Test
    fun readTheRulesAndChooseANicknameATakenOneShownOnTheField() {
        member(null)
        val screen = details(9)
        type(screen.findViewById<View>(R.id.llForumCommentBar).findViewById(R.id.etComment), "")
        pause(screen)
        val rules = nextIs<ForumRulesAndAliasActivity>()
        val nickname = rules.findViewById<BaseInputFieldView>(R.id.bifvNickname)
        // A nickname another member already has must keep the rules screen open and show the taken
        // error under the field.
        type(nickname, "annamama")
        press(rules.findViewById(R.id.pbAccept))
        waitUntil { nickname.findViewById<TextView>(R.id.tvError).visibility == View.VISIBLE }
        assertEquals(string(R.string.profile_error_nickname_taken), nickname.findViewById<TextView>(R.id.tvError).text.toString())

        // nanoTime modulo 1_000_000 makes the nickname unlikely to clash with one from an earlier
        // run.
        val mine = "Pocaklako${System.nanoTime() % 1_000_000}"
        type(nickname, mine)
        press(rules.findViewById(R.id.pbAccept))
        // Accepting a free nickname closes the rules screen, saves the nickname to the profile and
        // stores the rules as seen.
        waitUntil { rules.isFinishing }
        assertEquals(false, koin<IPreferences>().getBoolDefaultTrue("PREF_KEY_NEED_TO_SHOW_FORUM_RULES"))
        assertEquals(mine, service.getProfile(false)!!.nickname)
    }

    @Test
    fun viewACommentsImageFullScreenAndSaveAPhotoToTheGallery() {
        member()
        // An imageUrl is set so the new comment has an attached image to open full screen.
        service.postCommentWithConversationId(10, CommentModel().apply { content = "Ennyit iszik egy nap."; state = CommentState.NORMAL; imageUrl = "article-10" })
        val screen = details(10)
        val rv = screen.findViewById<RecyclerView>(R.id.rvCommentModelList)
        waitUntil { rv.adapter?.itemCount == stored(10).size }
        click(row(rv, rv.adapter!!.itemCount - 1).findViewById(R.id.ivCommentAttachedImage))
        pause(screen)
        val zoom = nextIs<ZoomImageActivity>()
        assertEquals(View.GONE, zoom.findViewById<View>(R.id.header).visibility)
        // The picture counts as shown once the second layer of the TransitionDrawable on the
        // zoomable view holds a BitmapDrawable.
        waitUntil { (zoom.findViewById<ImageView>(R.id.tiv).drawable as? TransitionDrawable)?.getDrawable(1) is BitmapDrawable }

        // A memory photo (opened as the diary screens open it) taken with the camera is saved to the gallery.
        pause(zoom)
        // The header type is passed as the enum's ordinal together with the key under which the
        // photo path is kept in the preferences.
        val memory = start(ZoomImageActivity::class.java, Intent(app(), ZoomImageActivity::class.java)
            .putExtra("HEADER_TYPE", HeaderType.MEMORY.ordinal).putExtra("EXTRA_PARAM_MEMORY_KEY", "forum-test-memory"))
        // The gallery entry the app creates gets the test content resolver's next id (1); its bytes land here.
        val gallery = ByteArrayOutputStream()
        shadowOf(app().contentResolver).setNextDatabaseIdForInserts(0)
        // Output written to this gallery Uri goes into the stream above, so the test can see the
        // saved bytes.
        shadowOf(app().contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA)
        // The left header text opens a chooser; item 0 starts the camera for a result.
        click(memory.findViewById(R.id.tvHeaderTextLeft))
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        chooser.listView.performItemClick(null, 0, 0)
        idle()
        val asked = shadowOf(memory).nextStartedActivityForResult
        // The photo path exists once the camera is asked for, so the test writes a 30 by 40 JPEG
        // there in place of the camera.
        File(ImageHelper.currentPhotoPath).outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The camera answers without data; the screen reads the picture from the path it chose.
        shadowOf(memory).receiveResult(asked.intent, Activity.RESULT_OK, null)
        // The path is saved under the memory key and the photo is inserted into the external
        // images collection, whose stream must receive bytes.
        assertEquals(ImageHelper.currentPhotoPath, koin<IPreferences>().getString("forum-test-memory"))
        waitUntil { gallery.size() > 0 }
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app().contentResolver).insertStatements.last().uri)
    }
}
