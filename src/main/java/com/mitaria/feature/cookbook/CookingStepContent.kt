/*
 * Renders one cooking step inside the caller's ColumnScope as a padded column: a header row with a
 * round step badge and, only when the step has a timer duration, a tonal timer button, followed by
 * the step's instruction text. The step, haptic helper and view model are fixed at construction,
 * and invoking the instance emits the UI. Clicks on the timer button hand all three to
 * StepTimerClick.
 */
package com.mitaria.feature.cookbook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitaria.domain.model.CookingStep
import com.mitaria.ui.components.HapticFeedbackHelper
import com.mitaria.ui.theme.RecipeColor

internal class CookingStepContent(
    private val step: CookingStep,
    private val helper: HapticFeedbackHelper,
    private val model: CookbookViewModel,
) {
    @Composable
    operator fun invoke(scope: ColumnScope): Unit = scope.run {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween puts the badge at the start and the timer button at the end; with no
            // timer, the badge sits alone at the start.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    modifier = Modifier.size(28.dp),
                    shape = CircleShape,
                    color = RecipeColor,
                ) {
                    StepCircleContent(step = step)
                }
                // A null timer duration means no button, so the header shows only the badge.
                if (step.timerDurationMinutes != null) {
                    FilledTonalButton(
                        onClick = { StepTimerClick(helper, model, step) },
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = MaterialTheme.colorScheme.primaryContainer,
                            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        ),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                    ) {
                        StepTimerButtonLabel(step = step)
                    }
                }
            }
            // A 10 dp gap separates the header row from the instruction text.
            Spacer(Modifier.height(10.dp))
            Text(
                text = step.instruction,
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    lineHeight = 22.sp,
                ),
            )
        }
    }
}
