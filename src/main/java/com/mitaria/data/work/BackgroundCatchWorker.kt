/*
 * Saves shared text as a catch in the background. enqueue packs the text and an optional locker id
 * into work input and schedules a one-time run that waits for a network connection. doWork reads
 * that input back, parses the text into link metadata, saves a CatchItem through
 * CatchRepositoryImpl, then records a SAVE_DROP action. Missing text fails the work outright,
 * while any exception asks WorkManager to retry.
 */
package com.mitaria.data.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.mitaria.data.local.MitaRiaDatabase
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.data.repository.CatchRepositoryImpl
import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.GamificationAction
import com.mitaria.domain.usecase.GamificationEngine
import com.mitaria.domain.usecase.LinkParserUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Background worker.
 * Executes the link enrichment (metadata scraping) and database writing asynchronously
 * when the user shares a catch.
 */
class BackgroundCatchWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        const val KEY_SHARED_TEXT = "key_shared_text"
        const val KEY_LOCKER_ID = "key_locker_id"

        fun enqueue(context: Context, sharedText: String, lockerId: Long? = null) {
            // An absent locker is stored as -1L and doWork turns -1 back into null, so -1 is
            // reserved to mean no locker.
            val data = workDataOf(
                KEY_SHARED_TEXT to sharedText,
                KEY_LOCKER_ID to (lockerId ?: -1L)
            )

            val request = OneTimeWorkRequestBuilder<BackgroundCatchWorker>()
                .setInputData(data)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED) // Requires internet for scraping
                        .build()
                )
                .build()

            WorkManager.getInstance(context).enqueue(request)
        }
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val sharedText = inputData.getString(KEY_SHARED_TEXT) ?: return@withContext Result.failure()
        // Example: enqueue(ctx, text) stores -1, takeIf yields null, and the item is saved with
        // isInbox true.
        val lockerId = inputData.getLong(KEY_LOCKER_ID, -1L).takeIf { it != -1L }

        try {
            // 1. Scrape link metadata in background
            val linkParser = LinkParserUseCase()
            val metadata = linkParser(sharedText)

            // 2. Build Database and repository
            val db = MitaRiaDatabase.getInstance(applicationContext)
            val catchRepository = CatchRepositoryImpl(db.catchDao(), db.lockerDao())

            // 3. Save the enriched item to Room
            val catchItem = CatchItem(
                url = metadata.url,
                title = metadata.title,
                description = metadata.description,
                imageUrl = metadata.imageUrl,
                sourcePlatform = metadata.sourcePlatform,
                lockerId = lockerId,
                isInbox = lockerId == null,
                tags = if (UserPreferencesDataStore(applicationContext).appSettingsFlow.first().autoTagSource) metadata.suggestedTags else emptyList(),
                recipeDetail = metadata.recipeDetail,
                cachedHtml = metadata.rawHtml,
                contentType = metadata.contentType // Persist content type classification
            )
            // Suggested tags are stored only when the autoTagSource setting is on, read from the
            // first settings value emitted; with it off the item has no tags.
            catchRepository.saveCatch(catchItem)

            // 4. Record the gamification action
            val gamification = GamificationEngine(applicationContext)
            // Runs only after saveCatch returns, so a failed save records nothing; a failure here
            // still returns retry, which reruns the whole pipeline including the save.
            gamification.recordAction(GamificationAction.SAVE_DROP)

            Result.success()
        } catch (e: Exception) {
            // Retry on any failure
            Result.retry()
        }
    }
}
