/*
 * Drives the share flow under Robolectric. A MockWebServer serves a recipe page, and ShareActivity
 * is launched with an ACTION_SEND text that contains the page's URL. The tests check the prefilled
 * form, the silent background save and the tag rules of ShareViewModel. Helpers idle the main
 * looper while they poll, because the fetch, the database writes and the drop counting finish off
 * the main thread.
 */
package com.mitaria

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.feature.share.ShareViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
class ShareTest {
    private val compose = createEmptyComposeRule()

    /**
     * FreshAppRule is the outer rule, so the singletons are reset before the Compose rule starts.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    /**
     * Carries both a title tag and a JSON-LD Recipe; the tests expect the form title, the #Rezept
     * and #Kochen tags and the Cookbook locker to follow from this page.
     */
    private val recipePage = """<html><head><title>Omas Linsensuppe</title>
        <script type="application/ld+json">{"@context":"https://schema.org","@type":"Recipe","name":"Omas Linsensuppe",
        "recipeYield":"4","recipeIngredient":["250 g Linsen","1 Zwiebel"],
        "recipeInstructions":[{"@type":"HowToStep","text":"Linsen kochen"}]}</script></head><body><p>Suppe.</p></body></html>"""

    /** The delay stands for network latency: the recipe locker is suggested only if the lockers arrived first. */
    private fun enqueuePage(body: String = recipePage) = server.enqueue(
        MockResponse().setBody(body).setHeader("Content-Type", "text/html; charset=utf-8").setBodyDelay(300, TimeUnit.MILLISECONDS)
    )

    /**
     * The URL sits after other words in EXTRA_TEXT, so the activity must find the link within the
     * text.
     */
    private fun share(text: String) = ActivityScenario.launch<ShareActivity>(
        Intent(appContext, ShareActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    )

    /** The share screen is set only after the settings are read, so there may be no Compose root yet. */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        // A lookup with no Compose root throws; runCatching turns that into false, so polling goes
        // on until the 10 s timeout.
        runCatching { compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)
    }

    /** Robolectric destroys an activity that finishes during launch, but one finishing later only gets isFinishing. */
    private fun awaitFinished(scenario: ActivityScenario<ShareActivity>) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        // Starts as true so that a destroyed activity, whose onActivity call throws inside
        // runCatching, also counts as finished.
        var finishing = true
        runCatching { scenario.onActivity { finishing = it.isFinishing } }
        finishing
    }

    /**
     * Takes the first emitted gamification state as a snapshot, not a live value, so callers poll
     * it with await.
     */
    private fun drops() = runBlocking { GamificationEngine(appContext).stateFlow.first() }.totalDropsCount

    private fun catches() = runBlocking { repository().getAllActiveCatches().first() }

    /** The seeded lockers, so the recipe locker can be suggested as soon as the page is parsed. */
    private fun awaitLockers() = await { runBlocking { MitaRiaDatabase.getInstance(appContext).lockerDao().getAllLockers().first() }.takeIf { it.size == 5 } }

    @Test
    fun sharedRecipeLinkOpensPrefilledFormAndSavesEditedCatch() {
        // The lockers must exist before the page arrives, or the Cookbook locker is not
        // preselected.
        awaitLockers()
        enqueuePage()
        val scenario = share("Schau mal: ${server.url("/linsensuppe")}")
        waitForText("Omas Linsensuppe")
        compose.onNode(hasSetTextAction() and hasText("Omas Linsensuppe")).assertExists()
        compose.onNodeWithText("#Rezept ✕").assertExists()
        compose.onNodeWithText("Cookbook / Rezepte").assertIsSelected()

        // The saved tags must keep the remaining suggestions in order and add the new tag at the
        // end: #Rezept, #Kochen, #lecker.
        compose.onNodeWithText("#Web ✕").performClick()
        // The word is typed without #; the chip then reads #lecker, so the prefix is added on
        // adding.
        compose.onNode(hasSetTextAction() and hasText("Tag hinzufügen")).performTextInput("lecker")
        compose.onNodeWithText("+").performClick()
        // performScrollToNode fails when no node matches, so this also checks that the chip was
        // added.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("#lecker ✕"))
        compose.onNode(hasText("#Web ✕")).assertDoesNotExist()

        compose.onNodeWithText("Speichern").performScrollTo().performClick()
        waitForText("Gespeichert!")
        awaitFinished(scenario)

        val saved = catches().single()
        assertEquals("Omas Linsensuppe", saved.title)
        assertEquals(listOf("#Rezept", "#Kochen", "#lecker"), saved.tags)
        // Id 2 is the locker shown as Cookbook / Rezepte, which the form had preselected.
        assertEquals(2L, saved.lockerId)
        // Drops are counted asynchronously after the save, so the count is awaited first and then
        // checked to be exactly one.
        assertEquals(1, await { drops().takeIf { it > 0 } })
    }

    @Test
    fun silentBackgroundSaveFinishesAtOnceAndWorkerStoresCatch() {
        // With silent save on, ShareActivity closes without the form, and a background worker does
        // the fetch and the save.
        runBlocking { UserPreferencesDataStore(appContext).setSilentBackgroundSave(true) }
        // Robolectric's default network lacks INTERNET/VALIDATED, which WorkManager's CONNECTED constraint needs.
        val cm = appContext.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance().also { c ->
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(c).addCapability(it) }
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // FreshAppRule cleared WorkManager's static instances; starting the App Startup provider
        // lets WorkManager initialize again for this application.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.mitaria.androidx-startup")
        enqueuePage()
        val scenario = share("Schau mal: ${server.url("/linsensuppe")}")
        awaitFinished(scenario)
        // No form was composed: with no Compose root the lookup throws and is taken as an empty
        // list.
        assertTrue(runCatching { compose.onAllNodes(hasText("Speichern")).fetchSemanticsNodes() }.getOrDefault(emptyList()).isEmpty())

        // singleOrNull stays null for zero or several catches, so this waits up to 20 s for
        // exactly one.
        val saved = await(20_000) { catches().singleOrNull() }
        assertEquals("Omas Linsensuppe", saved.title)
        // The page was fetched once in this whole flow.
        assertEquals(1, server.requestCount)
        assertEquals(1, await { drops().takeIf { it > 0 } })
    }

    @Test
    fun addTagAndRemoveTagRules() {
        val vm = ShareViewModel(appContext as Application)
        vm.updateNewTagInput("food")
        // A tag typed without # is stored with # prepended.
        vm.addTag("food")
        assertEquals(listOf("#food"), vm.uiState.value.tags)
        vm.updateNewTagInput("#food")
        // A duplicate and blank input add nothing, and the input field is empty afterwards.
        vm.addTag("#food")
        vm.addTag(" ")
        assertEquals(listOf("#food"), vm.uiState.value.tags)
        assertEquals("", vm.uiState.value.newTagInput)
        // Removal compares the exact stored text, so food does not remove #food.
        vm.removeTag("food")
        assertEquals(listOf("#food"), vm.uiState.value.tags)
        vm.removeTag("#food")
        assertEquals(emptyList<String>(), vm.uiState.value.tags)
    }

    @Test
    fun autoTagSettingDecidesWhetherTagsAreSuggested() {
        // Each call enqueues its own page, because one enqueued response answers only one fetch.
        fun loadedTags(): List<String> {
            enqueuePage()
            val vm = ShareViewModel(appContext as Application)
            vm.processSharedContent(server.url("/linsensuppe").toString(), null)
            // Loading must end with the parsed title, so an empty tag list below means that
            // suggestions were off, not that the fetch failed.
            return await { vm.uiState.value.takeIf { !it.isLoading } }.also { assertEquals("Omas Linsensuppe", it.title) }.tags
        }
        assertEquals(listOf("#Web", "#Rezept", "#Kochen"), loadedTags())
        runBlocking { UserPreferencesDataStore(appContext).setAutoTagSource(false) }
        assertEquals(emptyList<String>(), loadedTags())
    }
}
