/*
 * Renders the profile's achievements section: a header row with the section title and an
 * unlocked-to-total badge count, then one BadgeRowItem for each BadgeType constant. The count and
 * every row both read gamificationState.unlockedBadgeIds through state.value, so the section
 * recomposes whenever the profile state changes.
 */
package com.mitaria.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mitaria.domain.model.BadgeType

@Composable
internal fun LazyItemScope.ProfileAchievementsItem(state: State<ProfileUiState>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "🏆 ERFOLGE & TROPHÄEN",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            // The numerator is the size of the stored ID collection and the denominator is the
            // number of enum constants, so 3 stored IDs and 10 badge types show "3/10".
            Text(
                "${state.value.gamificationState.unlockedBadgeIds.size}/${BadgeType.values().size} Freigeschaltet", 
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        val badges: Array<BadgeType> = BadgeType.values()
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Rows follow the enum's declaration order, 8dp apart.
            for (badge in badges) {
                // A badge shows as unlocked only when its id is in unlockedBadgeIds, so an empty
                // collection shows every badge locked.
                val isUnlocked = state.value.gamificationState.unlockedBadgeIds.contains(badge.id)
                BadgeRowItem(badge, isUnlocked)
            }
        }
    }
}
