/*
 * Drives MainActivity through Compose UI tests: capturing a link through the Quick Catch dialog
 * against a MockWebServer page, searching, filtering, changing the layout and deleting on the home
 * list, and opening catches of each kind. Data is saved through the repository and then awaited on
 * screen. Inbox counts and XP state are read back from the repository and from GamificationEngine
 * to check what UI actions caused.
 */
package com.mitaria

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mitaria.domain.usecase.GamificationEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HomeTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) = compose.onNode(hasText(text), useUnmergedTree = true).assertDoesNotExist()

    @Test
    fun quickCatchFetchesTypedLinkSavesItAndCountsIt() {
        // The title of this page is what the saved catch is expected to show.
        server.enqueue(MockResponse().setBody("<html><head><title>Gute Nudeln</title></head><body><p>Kurz.</p></body></html>"))
        compose.onNodeWithText("Quick Catch", useUnmergedTree = true).performClick()
        // Saving with an empty field keeps the dialog open and stores nothing.
        compose.onNodeWithText("Speichern").performClick()
        compose.onNodeWithText("⚡ Quick Catch").assertExists()
        assertEquals(0, runBlocking { repository().getAllActiveCatches().first().size })

        // The dialog's input is the node that accepts text and carries the Link oder Text label.
        compose.onNode(hasSetTextAction() and hasText("Link oder Text")).performTextInput(server.url("/nudeln").toString())
        compose.onNodeWithText("Speichern").performClick()
        waitForText("Gute Nudeln")
        // The dialog's title disappearing shows that the dialog closed after the save.
        compose.waitUntil { compose.onAllNodes(hasText("⚡ Quick Catch")).fetchSemanticsNodes().isEmpty() }
        assertEquals(1, runBlocking { repository().getInboxCount().first() })
        // Waits until a badge is recorded, then expects exactly one drop and first_catch.
        val state = await { runBlocking { GamificationEngine(appContext).stateFlow.first() }.takeIf { it.unlockedBadgeIds.isNotEmpty() } }
        assertEquals(1, state.totalDropsCount)
        assertEquals(setOf("first_catch"), state.unlockedBadgeIds)
    }

    @Test
    fun searchLockerChipsLayoutAndDeleteShapeTheList() {
        // Werkzeug Link sits in locker 5, which the locker chip filter later hides.
        runBlocking { listOf(recipe("Pasta Rezept"), article("Langer Artikel"), catch("Werkzeug Link", lockerId = 5)).forEach { repository().saveCatch(it) } }
        waitForText("Werkzeug Link")

        // The query pasta matches the recipe regardless of case and hides the article.
        compose.onNode(hasSetTextAction()).performTextInput("pasta")
        waitForText("Pasta Rezept")
        gone("Langer Artikel")
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("Langer Artikel")

        // Choosing the recipe locker chip hides the catch in locker 5 while the recipe stays; Alle
        // lifts the filter.
        compose.onNodeWithText("Cookbook / Rezepte").performClick()
        compose.waitUntil { compose.onAllNodes(hasText("Werkzeug Link")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Pasta Rezept").assertExists()
        compose.onNodeWithText("Alle").performClick()
        waitForText("Werkzeug Link")

        // The button's description names the layout it switches to, so after switching it offers
        // the grid view.
        compose.onNodeWithContentDescription("Listenansicht").performClick()
        compose.onNodeWithContentDescription("Rasteransicht").assertExists()

        // Deleting the first card leaves two of the three catches.
        compose.onAllNodesWithContentDescription("Löschen")[0].performClick()
        await { runBlocking { repository().getAllActiveCatches().first() }.takeIf { it.size == 2 } }
    }

    /** The inbox badge's count (the bar clears its icons' semantics): unread catches; each opened catch takes one off. */
    private fun badge(count: Int) = await { runBlocking { repository().getInboxCount().first() }.takeIf { it == count } }

    @Test
    fun openingCatchesMarksThemReadRecipeOpensCookbookAndArticleOpensReader() {
        runBlocking { listOf(recipe("Pasta Rezept"), article("Langer Artikel"), catch("Werkzeug Link")).forEach { repository().saveCatch(it) } }
        waitForText("Werkzeug Link")
        badge(3)
        // A plain link opens outside the app: the next started activity is a VIEW intent for its
        // URL, and the unread count drops by one.
        compose.onNodeWithText("Werkzeug Link").performClick()
        val view = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/werkzeug-link", view.action to view.dataString)
        badge(2)
        waitForText("Pasta Rezept")
        // A recipe opens in the cookbook, and the cookbook's tab becomes selected.
        compose.onNodeWithText("Pasta Rezept").performClick()
        waitForText("2 Portionen · 45 Min.")
        compose.tab("Rezepte").assert(isSelected())
        badge(1)

        compose.tab("Start").performClick()
        // An article opens the reader, which hides the home screen's Quick Catch until Zurück
        // returns to it.
        compose.onNodeWithText("Langer Artikel").performClick()
        waitForText("Lesemodus")
        badge(0)
        gone("Quick Catch")
        compose.onNodeWithContentDescription("Zurück").performClick()
        waitForText("Quick Catch")
    }
}
