/*
 * Shows the selected recipe as a cooking screen: a chip row switches recipes, chips scale every
 * amount by a serving factor, ingredients can be ticked off, and steps can start a countdown. All
 * state comes from the view model's uiState; each user action goes back to a view-model method,
 * and the screen redraws from the new state. Amounts are scaled only for display, by rewriting the
 * leading number of each text.
 */
package com.mitaria.feature.cookbook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.mitaria.R
import com.mitaria.domain.model.CookingStep
import com.mitaria.ui.components.HapticFeedbackHelper
import com.mitaria.ui.components.rememberHapticFeedbackHelper
import kotlinx.coroutines.delay

/**
 * Factors offered as chips; a chip shows as selected only when it equals the current factor
 * exactly, so a factor outside this list selects none.
 */
private val servingMultipliers = listOf(0.5f, 1f, 2f, 3f)

@Composable
fun CookbookScreen(viewModel: CookbookViewModel) {
    val state by viewModel.uiState.collectAsState()
    val haptics = rememberHapticFeedbackHelper()
    val view = LocalView.current

    // The view holds the screen on while the switch is on; KeepScreenOnEffect releases it.
    DisposableEffect(view, state.isKeepScreenOn) {
        view.keepScreenOn = state.isKeepScreenOn
        KeepScreenOnEffect(view)
    }

    val recipe = state.selectedRecipe
    val detail = recipe?.recipeDetail
    // Without a selected recipe, or with one lacking parsed detail, only a placeholder is drawn
    // and the function returns early.
    if (recipe == null || detail == null) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            Text(stringResource(R.string.cookbook_title), style = MaterialTheme.typography.titleLarge)
            Text("Noch keine Rezepte gefangen.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    val steps = detail.steps
    val multiplier = state.currentServingMultiplier

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Text(stringResource(R.string.cookbook_title), style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Lazy-list keys must be unique, so recipe ids must not repeat; the chip whose id
                // matches the selected recipe is highlighted.
                items(state.recipes, key = { it.id }) { item ->
                    FilterChip(selected = item.id == recipe.id, onClick = { viewModel.selectRecipe(item) }, label = { Text(item.title, maxLines = 1) })
                }
            }
            Text(detail.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // The yield text goes through scaleAmount as well, so "4" at 0,5× reads "2 Portionen".
            Text("${scaleAmount(detail.yieldServings, multiplier)} Portionen · ${detail.totalTimeMinutes} Min.")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.screen_awake), Modifier.weight(1f))
                Switch(checked = state.isKeepScreenOn, onCheckedChange = { viewModel.toggleKeepScreenOn() })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                servingMultipliers.forEach { m ->
                    FilterChip(selected = m == multiplier, onClick = { viewModel.setServingMultiplier(m) }, label = { Text("${formatNumber(m)}×") })
                }
            }
            // The countdown card appears only while the view model holds a started timer length.
            state.activeTimerMinutes?.let { StepCountdown(it) }
            Text(stringResource(R.string.ingredients), style = MaterialTheme.typography.titleMedium)
        }
        items(detail.ingredients, key = { it.id }) { ingredient ->
            val checked = ingredient.id in state.checkedIngredientIds
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Ticking only records the id in the view model; the line-through follows from the
                // next state.
                Checkbox(checked = checked, onCheckedChange = { viewModel.toggleIngredientChecked(ingredient.id) })
                Text(
                    scaleAmount(ingredient.rawText, multiplier),
                    textDecoration = if (checked) TextDecoration.LineThrough else null
                )
            }
        }
        item { Text(stringResource(R.string.instructions), style = MaterialTheme.typography.titleMedium) }
        items(
            count = steps.size,
            key = ItemKeyAt({ step: CookingStep -> step.stepNumber }, steps),
            contentType = ItemContentTypeAt(NullContentType, steps)
        ) { index ->
            val content = CookingStepContent(steps[index], haptics, viewModel)
            // ElevatedCard's content runs in a column scope, which is handed to the built step
            // content.
            ElevatedCard(Modifier.fillMaxWidth()) { content(this) }
        }
    }
}

/** Countdown of the started step timer; it restarts when another step's timer is started. */
@Composable
private fun StepCountdown(minutes: Int) {
    // Keyed by minutes: a different timer length resets the time to minutes × 60 seconds and sets
    // it running.
    var remaining by remember(minutes) { mutableIntStateOf(minutes * 60) }
    var running by remember(minutes) { mutableStateOf(true) }
    // Relaunched whenever running flips, so pausing cancels the loop and resuming starts a new one
    // that continues from the current remaining value.
    LaunchedEffect(minutes, running) {
        while (running && remaining > 0) {
            delay(1000)
            remaining--
        }
        // A countdown that reached zero stops; starting it again at 00:00 stops at once.
        if (remaining == 0) running = false
    }
    ElevatedCard(Modifier.fillMaxWidth()) {
        // The buttons sit below the text, so narrow screens don't squeeze the label.
        Column(Modifier.padding(12.dp)) {
            Text(if (running) stringResource(R.string.timer_running) else stringResource(R.string.timer_set, minutes))
            // Minutes and seconds with two digits each, e.g. 125 seconds reads 02:05.
            Text("%02d:%02d".format(remaining / 60, remaining % 60), style = MaterialTheme.typography.headlineMedium)
            Row {
                OutlinedButton(onClick = { running = !running }) {
                    Text(stringResource(if (running) R.string.pause_timer else R.string.start_timer))
                }
                // Reset stops the countdown and refills it, so it waits for Start.
                OutlinedButton(onClick = { running = false; remaining = minutes * 60 }, Modifier.padding(start = 8.dp)) {
                    Text(stringResource(R.string.reset_timer))
                }
            }
        }
    }
}

@Composable
internal fun StepCircleContent(step: CookingStep) {
    // Fills the box the caller gives it and centres the step number, drawn in the surface colour.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("${step.stepNumber}", color = MaterialTheme.colorScheme.surface, fontWeight = FontWeight.Bold)
    }
}

internal fun StepTimerClick(helper: HapticFeedbackHelper, model: CookbookViewModel, step: CookingStep) {
    // A step without a timer length does nothing: no haptic and no timer.
    val minutes = step.timerDurationMinutes ?: return
    helper.lockSnap()
    model.startStepTimer(minutes)
}

@Composable
internal fun StepTimerButtonLabel(step: CookingStep) {
    Icon(Icons.Filled.Timer, contentDescription = null, modifier = Modifier.size(16.dp))
    // The leading space separates the minutes from the icon.
    Text(" ${step.timerDurationMinutes} Min.")
}

/** Multiplies the leading number of a text, so "200 g Mehl" at 2× reads "400 g Mehl". */
internal fun scaleAmount(text: String, multiplier: Float): String {
    // The number must start the text after optional spaces and may have one decimal part with a
    // comma or point; text without such a number comes back unchanged.
    val match = Regex("""^\s*(\d+(?:[.,]\d+)?)""").find(text) ?: return text
    val value = match.groupValues[1].replace(',', '.').toFloat() * multiplier
    // The match range includes any leading spaces, so they are dropped; e.g. "1,5 EL Öl" at 2×
    // gives 3.0, printed "3", followed by " EL Öl".
    return formatNumber(value) + text.substring(match.range.last + 1)
}

/**
 * Whole values print without decimals (2.0 gives "2"); other values get one decimal in the default
 * locale, and any point is then turned into a comma, so 0.5 gives "0,5".
 */
private fun formatNumber(value: Float): String =
    if (value % 1f == 0f) value.toInt().toString() else "%.1f".format(value).replace('.', ',')
