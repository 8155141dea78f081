package com.mitaria.ui.components

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

@Composable
fun CatchBottomBar(
    current: NavigationDestination,
    onNavigate: (NavigationDestination) -> Unit,
    inboxCount: Int
) {
    NavigationBar {
        NavigationDestination.entries.forEach { dest ->
            val label = dest.labelRes?.let { stringResource(it) } ?: dest.label
            NavigationBarItem(
                selected = dest == current,
                onClick = { onNavigate(dest) },
                icon = {
                    // Only the inbox tab carries the count, and only while it is above zero.
                    BadgedBox(badge = {
                        if (dest == NavigationDestination.INBOX && inboxCount > 0) Badge { Text("$inboxCount") }
                    }) {
                        Icon(dest.icon, contentDescription = label)
                    }
                },
                // Six tabs share the width: 10sp without letter spacing keeps the short words whole down to 320dp.
                label = { Text(label, maxLines = 1, style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, letterSpacing = 0.sp)) }
            )
        }
    }
}
