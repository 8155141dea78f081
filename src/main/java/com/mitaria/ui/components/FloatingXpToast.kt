/*
 * Shows a pill-shaped "+N XP" badge that rises and fades in for a positive amount, then fades out
 * and asks the caller to clear it. The amount keys both the visibility flag and the timing
 * coroutine, so a new value resets the flag and restarts the countdown. Two float animations
 * follow the flag: a bouncy vertical offset and a 350 ms fade. The badge is drawn only while the
 * amount is positive and the alpha stays above 0.05.
 */
package com.mitaria.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun FloatingXpToast(
    xpAmount: Int?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on xpAmount so each new amount starts visible again; null, zero or negative amounts
    // start hidden.
    var isVisible by remember(xpAmount) { mutableStateOf(xpAmount != null && xpAmount > 0) }

    // Moves the badge 30 dp upward while visible; a damping ratio of 0.5 lets it overshoot before
    // settling, and it returns to 0 when hidden.
    val yOffset by animateFloatAsState(
        targetValue = if (isVisible) -30f else 0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "xpOffsetY"
    )

    // The 350 ms fade is shorter than the 400 ms wait below, so the badge is fully transparent
    // before onDismiss runs.
    val alpha by animateFloatAsState(
        targetValue = if (isVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 350),
        label = "xpAlpha"
    )

    // Auto-dismiss after 1.8s
    LaunchedEffect(xpAmount) {
        // A changed xpAmount cancels this coroutine mid-delay and starts a fresh one, so only the
        // latest amount reaches onDismiss.
        if (xpAmount != null && xpAmount > 0) {
            isVisible = true
            delay(1800)
            isVisible = false
            // Wait for exit animation
            delay(400)
            // Reached 2200 ms (1800 + 400) after the amount arrived, provided xpAmount stayed
            // unchanged.
            onDismiss()
        }
    }

    // The 0.05 cutoff removes the badge near the end of the fade rather than drawing an invisible
    // box.
    if (xpAmount != null && xpAmount > 0 && alpha > 0.05f) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .offset(y = yOffset.dp)
                .alpha(alpha),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .shadow(elevation = 16.dp, shape = CircleShape, spotColor = MaterialTheme.colorScheme.primary)
                    .background(
                        color = MaterialTheme.colorScheme.surfaceContainerHigh,
                        shape = CircleShape
                    )
                    .border(
                        width = 1.5.dp,
                        color = MaterialTheme.colorScheme.primary,
                        shape = CircleShape
                    )
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "⚡", fontSize = 16.sp)
                Text(
                    text = "+$xpAmount XP",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.ExtraBold
                    )
                )
            }
        }
    }
}
