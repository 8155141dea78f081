/*
 * Drives ProfileViewModel's account, backup, restore, password and leaderboard actions against a
 * Python stub server that is started for each test. Before each test the server is launched on a
 * free port and its URL is written to the user preferences. The viewModel helper returns a
 * ViewModel only once that URL and the current XP show in its state, and act runs one action and
 * waits until syncing ends with a message. emptyApp wipes the database, XP and account data
 * locally, so that a restore can be checked against a blank app.
 */
package com.mitaria

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.GamificationDataStore
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.feature.profile.ProfileUiState
import com.mitaria.feature.profile.ProfileViewModel
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** ProfileViewModel against the stub sync server (stubs/sync-server/sync_server.py). */
@RunWith(AndroidJUnit4::class)
class CloudSyncTest {
    @get:Rule
    val fresh = FreshAppRule()

    private lateinit var server: Process
    private lateinit var url: String

    @Before
    fun startServer() {
        // Port 0 lets the OS pick a free port; the socket is closed again before the stub binds
        // that port.
        val port = ServerSocket(0).use { it.localPort }
        server = ProcessBuilder("python3", "stubs/sync-server/sync_server.py", "--port", "$port")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        // Blocks until the stub prints its first stdout line, so a failed start surfaces here as a
        // failed check instead of later as connection errors.
        val line = server.inputStream.bufferedReader().readLine()
        check(line?.contains("listening") == true) { "sync server did not start: $line" }
        url = "http://127.0.0.1:$port/api/sync.php"
        runBlocking { UserPreferencesDataStore(appContext).setSyncServerUrl(url) }
    }

    @After
    fun stopServer() {
        // Ends the python process so that each test's server runs on its own port.
        server.destroy()
    }

    /** A new ViewModel once the stub URL and the current XP have arrived in its state. */
    private fun viewModel(): ProfileViewModel {
        // XP is read before construction so the wait below compares against the value the
        // ViewModel should load; acting before both the URL and the XP arrive would run on stale
        // state.
        val xp = xp()
        return ProfileViewModel(appContext as Application).also { vm ->
            await<ProfileUiState> { vm.uiState.value.takeIf { it.appSettings.syncServerUrl == url && it.gamificationState.totalXp == xp } }
        }
    }

    /** Runs a server action and waits for its final message (every action clears it first). */
    private fun ProfileViewModel.act(action: ProfileViewModel.() -> Unit): ProfileUiState {
        action()
        // A message alone is not enough; isSyncing must also be false, so a message shown while a
        // chained step is still running is not taken as the result.
        return await { uiState.value.takeIf { !it.isSyncing && it.syncMessage != null } }
    }

    private fun xp() = runBlocking { GamificationEngine(appContext).stateFlow.first() }.totalXp
    private fun catchTitles() = runBlocking { repository().getAllActiveCatches().first() }.map { it.title }.sorted()
    private fun lockerCount() = runBlocking { MitaRiaDatabase.getInstance(appContext).lockerDao().getAllLockers().first() }.size
    private fun settings() = runBlocking { UserPreferencesDataStore(appContext).appSettingsFlow.first() }

    private fun emptyApp() {
        // Room rejects clearAllTables on the main thread, so it runs on a separate thread that is
        // joined before continuing.
        thread { MitaRiaDatabase.getInstance(appContext).clearAllTables() }.join()
        runBlocking {
            // Puts the gamification store back to zero XP, which the tests then assert through
            // xp().
            GamificationDataStore(appContext).restoreGamificationSnapshot(0, 1, emptySet(), 0)
            // Overwrites the stored account data with blank values; the account itself stays on
            // the stub server, which later restores rely on.
            UserPreferencesDataStore(appContext).saveAccountCredentials("", "", "👑", "", "", null, false)
        }
    }

    private fun registerMia(): ProfileUiState = viewModel().act { registerAccount("mia", "1234", "🦊", "mia@example.org", "+49 170 1234567") }

    @Test
    fun registerUploadsBackupAndRestoreBringsEverythingBack() {
        runBlocking {
            repository().saveCatch(catch("Nudel Link"))
            repository().saveCatch(recipe("Pasta Rezept"))
            GamificationEngine(appContext).recordAction(GamificationAction.SAVE_DROP)
        }
        // Waits for the five seeded lockers so that they are part of the uploaded backup.
        await { lockerCount().takeIf { it == 5 } }
        // Captured before registering: the backup carries this value, not the XP that the backup
        // itself earns.
        val uploadedXp = xp()
        assertTrue(uploadedXp > 0)

        // With an uploadedXp of, for example, 55, the local total after registering becomes 55 +
        // 40 + 120 = 215.
        val registered = registerMia()
        assertEquals("Cloud-Backup erfolgreich gesichert! (+40 XP)", registered.syncMessage)
        assertTrue(registered.isSyncSuccess)
        assertEquals(40, registered.recentXpGain)
        assertEquals(uploadedXp + 40 + 120, xp()) // backup XP plus the first-backup badge "cloud_saved"

        emptyApp()
        assertEquals(emptyList<String>(), catchTitles())
        assertEquals(0, lockerCount())
        assertEquals(0, xp())

        // A new ViewModel is used because emptyApp changed the settings and XP underneath the old
        // one's state.
        val restored = viewModel().act { restoreFromCloud("mia", "1234") }
        assertTrue(restored.syncMessage!!, restored.syncMessage!!.startsWith("Willkommen zurück, mia"))
        assertTrue(restored.isSyncSuccess)
        assertEquals(listOf("Nudel Link", "Pasta Rezept"), catchTitles())
        assertEquals(5, lockerCount())
        // Restored XP equals the uploaded snapshot, so the 160 earned by the backup reward and the
        // badge is not in it.
        assertEquals(uploadedXp, xp())
        settings().let {
            assertTrue(it.isAccountRegistered)
            assertEquals(listOf("mia", "1234", "🦊", "mia@example.org", "+49 170 1234567"), listOf(it.syncUsername, it.syncPin, it.syncAvatar, it.syncEmail, it.syncPhone))
        }
    }

    @Test
    fun wrongCredentialsAreRefusedAndPinCanBeResetAndChanged() {
        registerMia()
        val vm = viewModel()
        // A wrong PIN is refused by the server and comes back as an error message.
        assertEquals("Fehler: Falsche PIN", vm.act { restoreFromCloud("mia", "9999") }.syncMessage)

        // Called without act: a blank name and a two-digit PIN are rejected before any request, so
        // the message is already in the state when the call returns.
        vm.registerAccount("", "12", "👑")
        assertEquals("Nutzername und mind. 4-stellige PIN erforderlich!", vm.uiState.value.syncMessage)
        assertEquals(false, vm.uiState.value.isSyncSuccess)

        vm.act { resetPassword("mia", "falsch@example.org", "5678") }.let {
            assertEquals("Fehler: Wiederherstellungskontakt stimmt nicht", it.syncMessage)
            assertEquals(false, it.isSyncSuccess)
        }
        // Only the matching recovery email lets the reset through; afterwards the old PIN 1234 is
        // refused and the new 5678 is accepted.
        assertEquals("Passwort geändert! Bitte jetzt einloggen.", vm.act { resetPassword("mia", "mia@example.org", "5678") }.syncMessage)
        assertEquals("Fehler: Falsche PIN", vm.act { restoreFromCloud("mia", "1234") }.syncMessage)
        assertTrue(vm.act { restoreFromCloud("mia", "5678") }.syncMessage!!.startsWith("Willkommen zurück, mia"))

        // A profile update ends with the backup it starts, so its own message is replaced by the backup's.
        vm.act { updateProfile("4321", "🐼", "mia@example.org", "", null) }.let {
            assertEquals("Cloud-Backup erfolgreich gesichert! (+40 XP)", it.syncMessage)
            // The local settings hold the new PIN right after the update.
            assertEquals("4321", it.appSettings.syncPin)
        }
        // The server now holds 4321, so the PIN set by the reset is refused.
        assertEquals("Fehler: Falsche PIN", vm.act { restoreFromCloud("mia", "5678") }.syncMessage)
        vm.act { restoreFromCloud("mia", "4321") }.let {
            assertTrue(it.syncMessage!!.startsWith("Willkommen zurück, mia"))
            // The avatar comes back with the restored account, which shows that updateProfile sent
            // it to the server.
            assertEquals("🐼", settings().syncAvatar)
        }
    }

    @Test
    fun leaderboardRanksAccountsByUploadedXp() {
        // One recorded drop gives the first account nonzero XP to rank by.
        runBlocking { GamificationEngine(appContext).recordAction(GamificationAction.SAVE_DROP) }
        val miaXp = xp()
        registerMia()
        // emptyApp leaves the first account on the server but resets local XP to zero, so the
        // second account registers with 0 XP.
        emptyApp()
        viewModel().apply {
            assertEquals("Cloud-Backup erfolgreich gesichert! (+40 XP)", act { registerAccount("tom", "5555", "🐻") }.syncMessage)
            loadLeaderboard()
            // The loading flag and the list size are checked together, so a partly filled list is
            // not used.
            val board = await { uiState.value.takeIf { !it.isLoadingLeaderboard && it.leaderboard.size == 2 }?.leaderboard }
            assertEquals(listOf(1 to "mia", 2 to "tom"), board.map { it.rank to it.username })
            // The second account shows 0 although its backup granted 40 XP, so ranking uses the XP
            // uploaded before the backup reward.
            assertEquals(listOf(miaXp, 0), board.map { it.xp })
            assertEquals("🦊", board[0].avatar)
        }
    }
}
