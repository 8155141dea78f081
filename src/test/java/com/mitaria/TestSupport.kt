package com.mitaria

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import coil.Coil
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.domain.model.CatchItem
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

/**
 * Robolectric gives every test a new application but keeps static fields; the app's process-wide
 * singletons (database, DataStores, Coil, WorkManager) are dropped so each test starts fresh.
 */
class FreshAppRule : ExternalResource() {
    override fun before() {
        // The earlier test's database is dropped, not closed (the app never closes it): its coroutines may still write.
        MitaRiaDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        appContext.deleteDatabase("mitaria.db")
        // A DataStore file may have one active instance only, so the stores are emptied instead of replaced.
        for ((file, property) in listOf("GamificationDataStoreKt" to "gamificationDataStore", "UserPreferencesDataStoreKt" to "settingsDataStore")) {
            val holder = Class.forName("com.mitaria.data.preferences.$file").getDeclaredField("$property\$delegate")
            holder.isAccessible = true
            val delegate = holder.get(null)
            @Suppress("UNCHECKED_CAST")
            val store = delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(delegate) as DataStore<Preferences>?
            runBlocking { store?.edit { it.clear() } }
        }
        Coil.reset()
        // The ViewModel factory keeps the first application it was given.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Opening the new database seeds its five lockers on Dispatchers.IO (onCreate); the seed ends here, not after the test.
        val lockers = MitaRiaDatabase.getInstance(appContext).lockerDao()
        await { runBlocking { lockers.getAllForBackup() }.takeIf { it.size == 5 } }
    }
}

val appContext: Context get() = ApplicationProvider.getApplicationContext()

fun repository(): CatchRepositoryImpl = MitaRiaDatabase.getInstance(appContext).let { CatchRepositoryImpl(it.catchDao(), it.lockerDao()) }

/** Polls [check] (idling the main looper between tries) until it gives a value, for work on background threads. */
fun <T : Any> await(timeoutMs: Long = 10_000, check: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        check()?.let { return it }
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(50)
    }
}

fun catch(title: String, type: com.mitaria.domain.model.ContentType = com.mitaria.domain.model.ContentType.LINK, lockerId: Long? = null) =
    CatchItem(url = "https://example.org/${title.lowercase().replace(' ', '-')}", title = title, contentType = type, lockerId = lockerId)

/** A bottom-bar tab by its label (its Role is Tab, so screen titles with the same text don't match). */
fun androidx.compose.ui.test.SemanticsNodeInteractionsProvider.tab(label: String) = onNode(
    androidx.compose.ui.test.hasText(label) and androidx.compose.ui.test.SemanticsMatcher.expectValue(
        androidx.compose.ui.semantics.SemanticsProperties.Role, androidx.compose.ui.semantics.Role.Tab
    )
)

fun recipe(title: String) = catch(title, com.mitaria.domain.model.ContentType.RECIPE, lockerId = 2).copy(
    recipeDetail = com.mitaria.domain.model.RecipeDetail(
        title = title,
        yieldServings = "2",
        ingredients = listOf(
            com.mitaria.domain.model.IngredientItem("i1", "200 g Nudeln"),
            com.mitaria.domain.model.IngredientItem("i2", "1 Zwiebel")
        ),
        steps = listOf(
            com.mitaria.domain.model.CookingStep(1, "Wasser aufsetzen"),
            com.mitaria.domain.model.CookingStep(2, "Nudeln 10 Minuten kochen", 10)
        )
    )
)

fun article(title: String) = catch(title, com.mitaria.domain.model.ContentType.ARTICLE, lockerId = 3).copy(
    url = "https://news.example.org/artikel",
    cachedHtml = "<html><head><title>$title</title><meta name=\"author\" content=\"Mia Muster\"></head><body>" +
        "<nav><p>Menü Menü Menü Menü Menü</p></nav><article><h2>Einleitung</h2>" +
        "<p>Der erste Absatz erzählt, warum geteilte Links so leicht verloren gehen.</p>" +
        "<p>Der zweite Absatz zeigt, wie ein Lesemodus dabei hilft.</p></article></body></html>"
)
