/*
 * Handles a share intent: it reads the text or image URI, loads the settings once, and then either
 * hands the content to a background worker and closes, or passes it to the activity-scoped view
 * model and shows the share screen.
 */
package com.mitaria

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.mitaria.data.preferences.UserPreferencesDataStore
import com.mitaria.data.work.BackgroundCatchWorker
import com.mitaria.feature.share.ShareScreen
import com.mitaria.feature.share.ShareViewModel
import com.mitaria.ui.theme.MitaRiaTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Receives ACTION_SEND: shared text, or an image's EXTRA_STREAM. With silent background save on,
 * the worker takes the text and no screen is shown.
 */
class ShareActivity : ComponentActivity() {

    private val viewModel: ShareViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        @Suppress("DEPRECATION")
        val imageUri = (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.toString()
        // Anything other than ACTION_SEND, or a send with neither text nor stream, closes without
        // any UI.
        if (intent.action != Intent.ACTION_SEND || (sharedText == null && imageUri == null)) {
            finish()
            return
        }
        lifecycleScope.launch {
            // first() takes one settings snapshot for this share.
            val settings = UserPreferencesDataStore(this@ShareActivity).appSettingsFlow.first()
            if (settings.silentBackgroundSave) {
                // The guard above ensures one value is non-null; text wins when both exist.
                BackgroundCatchWorker.enqueue(this@ShareActivity, sharedText ?: imageUri!!)
                finish()
                return@launch
            }
            // Skipped after recreation, so a rotation does not process the same share twice.
            if (savedInstanceState == null) viewModel.processSharedContent(sharedText, imageUri)
            setContent {
                MitaRiaTheme(themeMode = settings.themeMode, themeColorSeed = settings.themeColorSeed) {
                    ShareScreen(viewModel = viewModel, onFinished = { finish() })
                }
            }
        }
    }
}
