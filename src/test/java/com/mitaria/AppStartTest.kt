/*
 * Launches MainActivity and checks the first screen and the seeded database. The RuleChain puts
 * FreshAppRule outside the Compose rule, so its setup finishes before the activity starts and its
 * teardown runs after the activity closes.
 */
package com.mitaria

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mitaria.data.local.MitaRiaDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    @Test
    fun mainActivityOpensHomeWithBottomBar() {
        compose.onNodeWithText("MitaRia").assertExists()
        compose.onNodeWithText("Quick Catch", useUnmergedTree = true).assertExists()
        for (tab in listOf("Start", "Inbox", "Rezepte", "Lockers", "Profil", "Setup")) {
            compose.onNodeWithText(tab).assertExists()
        }
    }

    @Test
    fun newDatabaseHoldsTheFiveSeededLockers() {
        val dao = MitaRiaDatabase.getInstance(appContext).lockerDao()
        // The lambda yields null until exactly five lockers are listed, so seeding that completes
        // after launch is waited for rather than read half-done.
        val lockers = await { runBlocking { dao.getAllLockers().first() }.takeIf { it.size == 5 } }
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), lockers.map { it.id }.sorted())
        // Only the first two names are checked, which relies on the order the DAO returns.
        assertEquals(listOf("Favorites", "Cookbook / Rezepte"), lockers.take(2).map { it.name })
    }
}
