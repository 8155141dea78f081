/*
 * Draws an animated padlock icon on a Compose Canvas, with an opened or closed shackle chosen by
 * isLocked. One transition keyed on isLocked animates the shackle height, the sparkle scale and
 * the glow strength, while a separate infinite transition keeps the sparkles turning. The Canvas
 * reads these values on every frame and paints, in order, the glow, the shackle, the body, the
 * keyhole funnel, the loop and then the sparkles. The sparkles come from drawSparkleBursts, which
 * places six of them on a ring and draws each one with drawSparkleShape.
 */
package com.mitaria.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * All shapes are laid out in a 128 by 128 unit frame and scaled to the pixel width of size, so the
 * icon keeps its proportions at any size.
 */
@Composable
fun CatchLockSnapAnimation(
    modifier: Modifier = Modifier,
    size: Dp = 100.dp,
    isLocked: Boolean = true,
    onAnimationEnd: () -> Unit = {}
) {
    // Theme colors are read here in composition because MaterialTheme is not readable from inside
    // the Canvas draw lambda.
    val primaryColor = MaterialTheme.colorScheme.primary
    val secondaryColor = MaterialTheme.colorScheme.secondary
    val tertiaryColor = MaterialTheme.colorScheme.tertiary
    val surfaceContainer = MaterialTheme.colorScheme.surfaceContainerHigh

    // State-based Transition for lock snapping
    val transition = updateTransition(isLocked, label = "LockSnapTransition")

    // 1. Shackle offset (raised when unlocked, down when locked)
    val shackleOffset by transition.animateFloat(
        transitionSpec = {
            if (false isTransitioningTo true) {
                // Bouncy spring when snapping shut
                spring(
                    dampingRatio = Spring.DampingRatioLowBouncy,
                    stiffness = Spring.StiffnessMedium
                )
            } else {
                // Slight nudge upward
                tween(200, easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f))
            }
        },
        label = "shackleOffset"
    ) { locked ->
        if (locked) 0f else -24f
    }

    // 2. Sparkle burst scale
    val sparkScale by transition.animateFloat(
        transitionSpec = {
            if (false isTransitioningTo true) {
                // For unlocked to locked, the sparkles wait 300 ms so the shackle can snap first,
                // then grow until 900 ms.
                tween(600, delayMillis = 300, easing = FastOutSlowInEasing)
            } else {
                // Going back to unlocked, the sparkles shrink over 200 ms with no delay.
                tween(200, easing = FastOutSlowInEasing)
            }
        },
        label = "sparkScale"
    ) { locked ->
        if (locked) 1f else 0f
    }

    // 3. Core Glow Fading
    val glowAlpha by transition.animateFloat(
        transitionSpec = {
            if (false isTransitioningTo true) {
                // The glow starts brightening at 400 ms, after the sparkles have started, and
                // finishes at 1200 ms.
                tween(800, delayMillis = 400, easing = FastOutSlowInEasing)
            } else {
                tween(150, easing = FastOutSlowInEasing)
            }
        },
        label = "glowAlpha"
    ) { locked ->
        if (locked) 0.85f else 0.15f
    }

    // Continuous rotation of the sparkles
    val infiniteTransition = rememberInfiniteTransition(label = "SparklePulse")
    // This runs whatever isLocked is: one full turn every 4000 ms. Restart jumps from 360 back to
    // 0, which is the same angle, so the rotation shows no jump.
    val sparkleAngleOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(4000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sparkleAngleOffset"
    )

    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.size(size)) {
            // Here size is the Dp parameter, converted by the draw scope's density, so the drawing
            // is square. For example, 100.dp at density 2 gives 200 px.
            val w = size.toPx()
            val h = size.toPx()
            // Referencing lock icon coordinates inside 128x128 frame
            val scale = w / 128f
            val strokeW = 7f * scale
            val center = Offset(w / 2f, h / 2f)

            // Draw background glow behind the lock
            if (glowAlpha > 0.05f) {
                // The centre alpha is glowAlpha times 0.35, so it is about 0.30 when locked and
                // 0.05 when unlocked, fading to transparent at 0.6 of the width.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            primaryColor.copy(alpha = glowAlpha * 0.35f),
                            secondaryColor.copy(alpha = glowAlpha * 0.12f),
                            Color.Transparent
                        ),
                        center = center,
                        radius = w * 0.6f
                    ),
                    radius = w * 0.6f,
                    center = center
                )
            }

            // 1. Draw Animated Lock Shackle with snap offset
            val shacklePath = Path()
            val shackleLeft = 38f * scale
            val shackleRight = 90f * scale
            // When locked (offset 0) the shackle legs run from 36 to 58, reaching just past the
            // body top at 56. When unlocked (offset -24) they run from 12 to 34, leaving a gap
            // above the body.
            val shackleTop = (36f + shackleOffset) * scale
            val shackleBottom = (58f + shackleOffset) * scale
            // The radius is half of the 52-unit span, 26 units, so the arc apex sits at shackleTop
            // minus 26: 10 when locked, and -14, above the frame, when unlocked.
            val shackleRadius = (shackleRight - shackleLeft) / 2f

            shacklePath.moveTo(shackleLeft, shackleBottom)
            shacklePath.lineTo(shackleLeft, shackleTop)
            // The arc starts at 180° (the left leg) and sweeps 180° through 270°, which is the top
            // in screen coordinates, so the curve bulges upward. forceMoveTo = false joins it to
            // the left leg.
            shacklePath.arcTo(
                rect = Rect(shackleLeft, shackleTop - shackleRadius, shackleRight, shackleTop + shackleRadius),
                startAngleDegrees = 180f,
                sweepAngleDegrees = 180f,
                forceMoveTo = false
            )
            shacklePath.lineTo(shackleRight, shackleBottom)

            // The shackle is drawn before the body, so the body paints over the shackle legs where
            // they overlap it.
            drawPath(
                path = shacklePath,
                color = primaryColor,
                style = Stroke(width = strokeW, cap = StrokeCap.Round)
            )

            // 2. Draw Lock Body
            val bodyItemLeft = 26f * scale
            val bodyItemTop = 56f * scale
            val bodyItemWidth = 76f * scale
            val bodyItemHeight = 56f * scale
            val cornerRadius = CornerRadius(14f * scale, 14f * scale)

            // The fill comes first and the outline second, on the same rectangle (x 26 to 102, y
            // 56 to 112), so the stroke lies on top of the fill.
            drawRoundRect(
                color = surfaceContainer,
                topLeft = Offset(bodyItemLeft, bodyItemTop),
                size = androidx.compose.ui.geometry.Size(bodyItemWidth, bodyItemHeight),
                cornerRadius = cornerRadius
            )
            drawRoundRect(
                color = primaryColor,
                topLeft = Offset(bodyItemLeft, bodyItemTop),
                size = androidx.compose.ui.geometry.Size(bodyItemWidth, bodyItemHeight),
                cornerRadius = cornerRadius,
                style = Stroke(width = 5f * scale)
            )

            // 3. Draw funnel (center keyhole)
            val funnelPath = Path()
            // A trapezoid hangs from the body's top edge and is centred on x = 64. It narrows from
            // 32 units wide at y 56 to 8 units wide at y 80.
            funnelPath.moveTo(48f * scale, 56f * scale)
            funnelPath.lineTo(80f * scale, 56f * scale)
            funnelPath.lineTo(68f * scale, 80f * scale)
            funnelPath.lineTo(60f * scale, 80f * scale)
            funnelPath.close()
            drawPath(path = funnelPath, color = tertiaryColor)

            // 4. Draw loop below the keyhole
            val loopPath = Path()
            // The loop starts inside the funnel tip and curves left down to (36, 94), round the
            // bottom through (56, 108) and up to (76, 90). A straight tail then runs to (92, 90).
            // The path stays open and is only stroked.
            loopPath.moveTo(56f * scale, 76f * scale)
            loopPath.cubicTo(42f * scale, 76f * scale, 36f * scale, 86f * scale, 36f * scale, 94f * scale)
            loopPath.cubicTo(36f * scale, 104f * scale, 46f * scale, 108f * scale, 56f * scale, 108f * scale)
            loopPath.cubicTo(68f * scale, 108f * scale, 76f * scale, 100f * scale, 76f * scale, 90f * scale)
            loopPath.lineTo(92f * scale, 90f * scale)

            drawPath(
                path = loopPath,
                color = secondaryColor,
                style = Stroke(width = 4f * scale, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )

            // Sparkles around the lock while locked
            if (sparkScale > 0.05f) {
                // The pixel scale is multiplied by sparkScale, so the ring radius and the sparkle
                // sizes grow together. At sparkScale 0.5 and scale 1.5625 the ring is 43.75 px.
                drawSparkleBursts(sparkScale * scale, center, sparkleAngleOffset, primaryColor, secondaryColor)
            }
        }
    }
}

/**
 * Places six sparkles on a ring around center, rotated by angleOffset in degrees, with sizes taken
 * from scale.
 */
private fun DrawScope.drawSparkleBursts(
    scale: Float,
    center: Offset,
    angleOffset: Float,
    primaryColor: Color,
    secondaryColor: Color
) {
    // Draw sparkles evenly spaced on a circle around the center
    val sparkleCount = 6
    val burstRadius = 56f * scale

    for (i in 0 until sparkleCount) {
        // Sparkles are spaced 60° apart and shifted by the rotation. For example, i = 2 with an
        // offset of 30 gives 150°.
        val angleDeg = (i * (360f / sparkleCount)) + angleOffset
        val angleRad = Math.toRadians(angleDeg.toDouble())

        // 0° points right, and because screen y grows downward, rising angles move clockwise.
        val sparkX = center.x + (burstRadius * cos(angleRad)).toFloat()
        val sparkY = center.y + (burstRadius * sin(angleRad)).toFloat()

        // Even indices draw larger primary sparkles (6 units) and odd ones draw smaller secondary
        // sparkles (4 units), so the sizes alternate three and three.
        val sparkColor = if (i % 2 == 0) primaryColor else secondaryColor
        val currentScale = if (i % 2 == 0) 6f * scale else 4f * scale

        drawSparkleShape(
            center = Offset(sparkX, sparkY),
            size = currentScale,
            color = sparkColor
        )
    }
}

/**
 * Draws a four-pointed star whose tips lie size pixels from center on each axis. Every quadratic
 * segment uses center as its control point, which pulls the edges inward into concave curves.
 */
private fun DrawScope.drawSparkleShape(center: Offset, size: Float, color: Color) {
    val path = Path()
    path.moveTo(center.x, center.y - size)
    path.quadraticTo(center.x, center.y, center.x + size, center.y)
    path.quadraticTo(center.x, center.y, center.x, center.y + size)
    path.quadraticTo(center.x, center.y, center.x - size, center.y)
    path.quadraticTo(center.x, center.y, center.x, center.y - size)
    path.close()
    drawPath(path = path, color = color)
}
