/*
 * Exercises MainActivity's tabs under Robolectric: inbox swipes and the locker dialog, locker
 * creation and deletion, the cookbook's scaling, checkboxes and step timer, the reader, the
 * profile and the settings. Each test seeds data through the repository or a DataStore and drives
 * the UI through semantics. It then polls the database, DataStores or gamification state with
 * await, because those writes finish off the main thread. FreshAppRule runs before the activity
 * rule, so every test opens with empty stores and five seeded lockers.
 */
package com.mitaria

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.GamificationDataStore
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.ui.theme.ThemeColorSeed
import com.mitaria.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TabsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * FreshAppRule must run first so that the activity opens the fresh database and stores.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    /**
     * substring matches part of a longer text; the unmerged tree also finds texts nested inside
     * merged nodes such as buttons.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun save(vararg items: com.mitaria.domain.model.CatchItem) = runBlocking { items.forEach { repository().saveCatch(it) } }

    /**
     * Uses the backup query, not the active list, so filed and archived catches are found too.
     */
    private fun catches() = runBlocking { MitaRiaDatabase.getInstance(appContext).catchDao().getAllForBackup() }

    private fun badges() = runBlocking { GamificationEngine(appContext).stateFlow.first() }.unlockedBadgeIds

    private fun settings() = runBlocking { UserPreferencesDataStore(appContext).appSettingsFlow.first() }

    /**
     * Matches only a vertically scrolling container, so horizontal rows that also scroll are
     * skipped; the call fails if the text is never found.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .performScrollToNode(hasText(text))

    @Test
    fun inboxSwipesSortAndArchiveAndTheDialogAssignsALocker() {
        save(catch("Eins"), catch("Zwei"), catch("Drei"))
        compose.tab("Inbox").performClick()
        waitForText("Drei")
        // Swiping right files Eins into locker 1 and takes it out of the inbox; swiping left
        // archives Zwei; a tap opens the locker dialog.
        compose.onNodeWithText("Eins").performTouchInput { swipeRight() }
        await { catches().find { it.title == "Eins" && !it.isInbox }?.also { assertEquals(1L, it.lockerId) } }
        compose.onNodeWithText("Zwei").performTouchInput { swipeLeft() }
        await { catches().find { it.title == "Zwei" && it.isArchived } }
        compose.onNodeWithText("Drei").performClick()
        compose.onNodeWithText("Locker wählen").assertExists()
        compose.onNodeWithText("Articles / Read Later").performClick()
        await { catches().find { it.title == "Drei" && it.lockerId == 3L && !it.isInbox } }
        waitForText("Deine Inbox ist leer")
        compose.onNodeWithText("Teile einen Link mit MitaRia, um ihn hier zu sammeln.").assertExists()
        // After these steps total XP must reach 40; the await allows the gamification update to
        // arrive late.
        await { runBlocking { GamificationEngine(appContext).stateFlow.first() }.takeIf { it.totalXp == 40 } }
    }

    @Test
    fun lockersAreSeededCreatedWithAColourAndDeleted() {
        compose.tab("Lockers").performClick()
        waitForText("Favorites")
        compose.onNodeWithContentDescription("Neuer Locker").performClick()
        // Tapping Anlegen with an empty name leaves the dialog open, so the button is still there.
        compose.onNodeWithText("Anlegen").performClick()
        compose.onNodeWithText("Anlegen").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("Urlaub")
        compose.onNodeWithContentDescription("#A78BFA").performClick()
        compose.onNodeWithText("Anlegen").performClick()
        val dao = MitaRiaDatabase.getInstance(appContext).lockerDao()
        val created = await { runBlocking { dao.getAllForBackup() }.find { it.name == "Urlaub" } }
        assertEquals("#A78BFA", created.colorHex)
        await { badges().takeIf { "organizer" in it } }
        // The first delete button belongs to Favorites: five seeded lockers plus Urlaub make six,
        // and one deletion leaves five without Favorites.
        compose.onAllNodesWithContentDescription("Locker löschen")[0].performClick()
        val left = await { runBlocking { dao.getAllForBackup() }.takeIf { it.size == 5 } }
        assertFalse(left.any { it.name == "Favorites" })
    }

    @Test
    fun cookbookScalesChecksTimesAndKeepsTheScreenOn() {
        save(recipe("Pasta Rezept"))
        compose.tab("Rezepte").performClick()
        waitForText("2 Portionen · 45 Min.")
        // Doubling scales the servings and the ingredient amounts, so 200 g Nudeln becomes the 400
        // g that scrollTo must find.
        compose.onNodeWithText("2×").performClick()
        compose.onNodeWithText("4 Portionen · 45 Min.").assertExists()
        scrollTo("400 g Nudeln")
        // Ingredient checkboxes are toggleable nodes with the Checkbox role, so the Switch further
        // down is not matched.
        val checkbox = isToggleable() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox)
        compose.onAllNodes(checkbox)[0].performClick()
        compose.onAllNodes(checkbox)[0].assertIsOn()

        scrollTo("Nudeln 10 Minuten kochen")
        // The step's 10 minutes appear as a clickable label; tapping it starts the timer, as Timer
        // läuft then shows.
        compose.onNodeWithText(" 10 Min.", useUnmergedTree = true).performClick()
        scrollTo("Timer läuft")
        // Paused, the timer shows its length instead of Timer läuft; reset shows the full 10:00
        // again.
        compose.onNodeWithText("Pause").performClick()
        compose.onNodeWithText("Timer: 10 Min.").assertExists()
        compose.onNodeWithText("Zurücksetzen").performClick()
        compose.onNodeWithText("10:00").assertExists()
        compose.onNodeWithText("Timer starten").performClick()
        compose.onNodeWithText("Timer läuft").assertExists()
        // Advancing the Compose clock by 10 × 60,000 = 600,000 ms runs the countdown to its end
        // without real waiting.
        compose.mainClock.advanceTimeBy(10 * 60_000L)
        compose.onNodeWithText("00:00").assertExists()
        compose.onNodeWithText("Timer: 10 Min.").assertExists() // stopped at zero, no longer "Timer läuft"

        // keepScreenOn is read on the first child of the content view's first child, before and
        // after the switch.
        val content = compose.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val composeView: View = content.getChildAt(0)
        // The screen stays on while the cookbook is shown, until the Bildschirm anlassen switch is
        // turned off.
        assertTrue(composeView.keepScreenOn)
        scrollTo("Bildschirm anlassen")
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).performClick()
        compose.waitForIdle()
        assertFalse(composeView.keepScreenOn)
    }

    @Test
    fun readerShowsTheArticleWithStoredFontSizeSerifAndOriginalPage() {
        save(article("Langer Artikel"))
        waitForText("Langer Artikel")
        compose.onNodeWithText("Langer Artikel").performClick()
        // Mia Muster comes from the author meta tag in cachedHtml, so seeing it means the stored
        // page was parsed.
        waitForText("Mia Muster")
        compose.onNodeWithText("news.example.org · 1 Min. Lesezeit · Offline gespeichert").assertExists()
        compose.onNodeWithText("Einleitung\n\nDer erste Absatz", substring = true).assertExists() // "## " dropped
        compose.onNodeWithText("Schriftgröße: 16 sp").assertExists()
        // One A+ tap raises the size from 16 to 18 sp, and the new value is written to the
        // settings.
        compose.onNodeWithText("A+").performClick()
        compose.onNodeWithText("Schriftgröße: 18 sp").assertExists()
        await { settings().takeIf { it.readerFontSizeSp == 18 } }
        compose.onNodeWithText("Serif").performClick()
        compose.onNodeWithText("Serif").assertIsSelected()
        compose.onNodeWithText("Original").performClick()
        compose.waitForIdle()
        // Original shows a WebView, which is found by walking the window's view tree.
        assertTrue(findView(compose.activity.window.decorView) { it is WebView } != null)
        await { badges().takeIf { "bookworm" in it } }
        compose.onNodeWithContentDescription("Zurück").performClick()
        waitForText("Quick Catch")
    }

    @Test
    fun profileShowsLevelXpStreakDropsAndBadges() {
        // The values 200, 4, first_catch and 7 reappear on screen as XP, streak days, the one
        // unlocked badge and drops.
        runBlocking { GamificationDataStore(appContext).restoreGamificationSnapshot(200, 4, setOf("first_catch"), 7) }
        compose.tab("Profil").performClick()
        // 200 XP shows as level 3, with the next threshold at 360.
        waitForText("Level 3 · Drop Collector")
        compose.onNodeWithText("200 / 360 XP").assertExists()
        compose.onNodeWithText("🔥 4 Tage Streak · 📦 7 Drops").assertExists()
        compose.onNodeWithText("1/10 Freigeschaltet").assertExists()
        compose.onNodeWithText("Erster Catch").assertExists()
    }

    @Test
    fun settingsApplyThemeTogglesSyncUrlAndExport() {
        save(catch("Eins"), catch("Zwei"))
        compose.tab("Setup").performClick()
        waitForText("2 Catches gespeichert")
        compose.onNodeWithText("Dunkel").performClick()
        compose.onNodeWithContentDescription("Ozean").performClick()
        await { settings().takeIf { it.themeMode == ThemeMode.DARK && it.themeColorSeed == ThemeColorSeed.OCEAN_BLUE } }
        await { badges().takeIf { "theme_explorer" in it } }

        scrollTo("Silent Background Catch")
        // The first toggleable node on this screen is the silent save switch, as the awaited
        // setting confirms.
        compose.onAllNodes(isToggleable())[0].performClick()
        await { settings().takeIf { it.silentBackgroundSave } }

        scrollTo("Server-URL speichern")
        // onNode requires a single match, so the URL field must be the only text input here.
        compose.onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:8765/api/sync.php")
        compose.onNodeWithText("Server-URL speichern").performClick()
        await { settings().takeIf { it.syncServerUrl == "http://127.0.0.1:8765/api/sync.php" } }

        scrollTo("Backup exportieren")
        compose.onNodeWithText("Backup exportieren").performClick()
        // Export starts a chooser, and the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        val chooser = await { shadowOf(compose.activity).nextStartedActivity }
        // getParcelableExtra without a class argument is deprecated from API 33, but it still
        // returns the intent.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The backup text is JSON with a space after each colon; finding Zwei's title shows that
        // the saved catches were exported.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("\"title\": \"Zwei\""))
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null.
     */
    private fun findView(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), match) }
        else -> null
    }
}
