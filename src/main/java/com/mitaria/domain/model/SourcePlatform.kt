/*
 * Describes the platforms a saved link can come from, each carrying a label, a default tag, an
 * emoji and a hex color string. `fromUrl` picks the platform by running lowercase substring checks
 * on the whole URL in a fixed order and falls back to `OTHER`. `getComposeColor` supplies the
 * matching theme `Color` separately from `hexColor`, so the two must be kept in step by hand.
 */
package com.mitaria.domain.model

import androidx.compose.ui.graphics.Color
import com.mitaria.ui.theme.ChromeColor
import com.mitaria.ui.theme.GitHubColor
import com.mitaria.ui.theme.InstagramColor
import com.mitaria.ui.theme.PinterestColor
import com.mitaria.ui.theme.RecipeColor
import com.mitaria.ui.theme.RedditColor
import com.mitaria.ui.theme.TikTokColor
import com.mitaria.ui.theme.XTwitterColor
import com.mitaria.ui.theme.YouTubeColor
import kotlinx.serialization.Serializable

@Serializable
enum class SourcePlatform(
    val displayName: String,
    val defaultTag: String,
    val iconEmoji: String,
    val hexColor: String
) {
    TIKTOK("TikTok", "#TikTok", "🎵", "#00F2FE"),
    X_TWITTER("X / Twitter", "#X", "🐦", "#E2E8F0"),
    INSTAGRAM("Instagram", "#Instagram", "📸", "#E1306C"),
    YOUTUBE("YouTube", "#YouTube", "▶️", "#FF0000"),
    REDDIT("Reddit", "#Reddit", "🤖", "#FF4500"),
    CHROME("Web", "#Chrome", "🌐", "#4285F4"),
    GITHUB("GitHub", "#GitHub", "🐙", "#FFFFFF"),
    PINTEREST("Pinterest", "#Pinterest", "📌", "#E60023"),
    CHEFKOCH("Chefkoch", "#Rezept", "🍳", "#F97316"),
    OTHER("Link", "#Web", "🔗", "#00FF87");

    /**
     * The `when` is exhaustive with no `else`, so adding an entry fails compilation until it gets
     * a color here; only `OTHER` uses a literal, equal to its `hexColor` with full alpha.
     */
    fun getComposeColor(): Color = when (this) {
        TIKTOK -> TikTokColor
        X_TWITTER -> XTwitterColor
        INSTAGRAM -> InstagramColor
        YOUTUBE -> YouTubeColor
        REDDIT -> RedditColor
        CHROME -> ChromeColor
        GITHUB -> GitHubColor
        PINTEREST -> PinterestColor
        CHEFKOCH -> RecipeColor
        OTHER -> Color(0xFF00FF87)
    }

    companion object {
        /**
         * Erkennt die Plattform anhand der Domain der URL.
         */
        fun fromUrl(url: String): SourcePlatform {
            val lowerUrl = url.lowercase()
            return when {
                lowerUrl.contains("tiktok.com") -> TIKTOK
                // "x.com" only as a whole domain label, so e.g. "netflix.com" does not match
                lowerUrl.contains("twitter.com") || Regex("(^|[/.])x\\.com").containsMatchIn(lowerUrl) -> X_TWITTER
                lowerUrl.contains("instagram.com") -> INSTAGRAM
                lowerUrl.contains("youtube.com") || lowerUrl.contains("youtu.be") -> YOUTUBE
                lowerUrl.contains("reddit.com") || lowerUrl.contains("redd.it") -> REDDIT
                lowerUrl.contains("github.com") -> GITHUB
                lowerUrl.contains("pinterest.com") || lowerUrl.contains("pin.it") -> PINTEREST
                // Three different recipe sites all map to the one `CHEFKOCH` entry.
                lowerUrl.contains("chefkoch.de") || lowerUrl.contains("allrecipes.com") || lowerUrl.contains("tasty.co") -> CHEFKOCH
                else -> OTHER
            }
        }
    }
}
