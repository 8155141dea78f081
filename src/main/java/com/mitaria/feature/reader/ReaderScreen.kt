/*
 * Shows an extracted article in a full-screen reader and can switch to the original web page. Data
 * comes only from ReaderViewModel.uiState. The font-size and serif controls call back into the
 * view model, which sends the new values back through uiState. The clean/original choice is local
 * remembered state, so it starts at the clean view each time the screen enters composition.
 * styledBody turns the body text into styled text, and its heading sizes scale from the current
 * font size.
 */
package com.mitaria.feature.reader

import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.mitaria.R

@Composable
fun ReaderScreen(viewModel: ReaderViewModel, onDismiss: () -> Unit) {
    // collectAsState recomposes the screen on each new uiState value; the delegate reads the
    // latest one.
    val state by viewModel.uiState.collectAsState()
    // Held only in this composition, not in the view model, so leaving and reopening the reader
    // returns to CLEAN_READER.
    var mode by remember { mutableStateOf(ReaderViewMode.CLEAN_READER) }
    // While composed, this catches the system back gesture and routes it to the same onDismiss as
    // the arrow button.
    BackHandler(onBack = onDismiss)

    // MainScreen shows the reader outside its Scaffold, so the Surface gives the theme's colours.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                }
                // weight(1f) lets the title take all the leftover width, which pushes the two size
                // buttons to the right edge.
                Text(stringResource(R.string.reader_mode_title), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // This screen does not clamp the size; the label below shows whatever fontSizeSp
                // the view model reports.
                TextButton(onClick = { viewModel.decreaseFontSize() }) { Text("A−") }
                TextButton(onClick = { viewModel.increaseFontSize() }) { Text("A+") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${stringResource(R.string.font_size)}: ${state.fontSizeSp} sp", Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
                FilterChip(selected = state.isSerif, onClick = { viewModel.toggleSerifFont() }, label = { Text("Serif") })
                // Selected exactly while mode is ORIGINAL_WEB; each tap flips between the two
                // modes.
                FilterChip(
                    selected = mode == ReaderViewMode.ORIGINAL_WEB,
                    onClick = {
                        mode = if (mode == ReaderViewMode.ORIGINAL_WEB) ReaderViewMode.CLEAN_READER else ReaderViewMode.ORIGINAL_WEB
                    },
                    label = { Text("Original") },
                    modifier = Modifier.padding(start = 8.dp)
                )
            }

            // Copied into locals so the null checks below smart-cast them to non-null for the rest
            // of the block.
            val content = state.readerContent
            val item = state.catchItem
            // All three must be ready. Otherwise only the spinner shows below the control rows,
            // which stay usable.
            if (state.isLoading || content == null || item == null) {
                CircularProgressIndicator(Modifier.padding(24.dp))
                // Returns from the Column lambda only, so the content below is skipped while the
                // rows above stay composed.
                return@Column
            }
            when (mode) {
                ReaderViewMode.CLEAN_READER -> Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text(content.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    content.author?.let { Text(it, style = MaterialTheme.typography.labelLarge) }
                    // Joins host and read time with " · ", and adds the offline label only when
                    // the catch has cached HTML.
                    Text(
                        "${content.domainHost} · ${stringResource(R.string.estimated_read_time, content.estimatedReadingMinutes)}" +
                            if (item.cachedHtml != null) " · ${stringResource(R.string.offline_cached)}" else "",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // Line height is 1.5 times the font size: at 18 sp the lines are 27 sp apart.
                    Text(
                        styledBody(content.bodyMarkdown, state.fontSizeSp, MaterialTheme.colorScheme.onSurfaceVariant),
                        Modifier.padding(top = 16.dp),
                        fontSize = state.fontSizeSp.sp,
                        lineHeight = (state.fontSizeSp * 1.5f).sp,
                        fontFamily = if (state.isSerif) FontFamily.Serif else FontFamily.SansSerif
                    )
                }
                // The original page: the cached HTML where there is one, else the live URL.
                ReaderViewMode.ORIGINAL_WEB -> AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            // The factory runs once when the WebView is created, so the
                            // cached-or-live choice is fixed at that point. The item URL is the
                            // base URL, so relative links and resources in the cached HTML resolve
                            // against the original page.
                            val html = item.cachedHtml
                            if (html != null) loadDataWithBaseURL(item.url, html, "text/html", "UTF-8", null) else loadUrl(item.url)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/** The extractor's Markdown-like text: "#" headings bold and larger, "> " quotes in italics, without their marks. */
private fun styledBody(markdown: String, fontSizeSp: Int, quoteColor: Color) = buildAnnotatedString {
    // lines() splits on any line break. The newline is added back only between lines, so the text
    // keeps its line count and gets no trailing break.
    markdown.lines().forEachIndexed { index, line ->
        if (index > 0) append('\n')
        // Counts the leading '#' characters; a line without them gets 0 and falls through to the
        // other cases.
        val level = line.takeWhile { it == '#' }.length
        when {
            // A heading needs a space right after the hashes, so "#tag" stays plain. Size is
            // fontSizeSp × (1.5 − 0.1 × level): at 18 sp, "## Intro" becomes "Intro" at 18 × 1.3 =
            // 23.4 sp.
            level > 0 && line.getOrNull(level) == ' ' ->
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, fontSize = (fontSizeSp * (1.5f - level * 0.1f)).sp)) { append(line.drop(level + 1)) }
            // Only "> " with its space counts as a quote; the two marker characters are dropped
            // and the rest is italic in quoteColor.
            line.startsWith("> ") -> withStyle(SpanStyle(fontStyle = FontStyle.Italic, color = quoteColor)) { append(line.drop(2)) }
            else -> append(line)
        }
    }
}
