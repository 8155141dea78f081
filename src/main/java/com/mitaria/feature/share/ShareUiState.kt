/*
 * Immutable state for a share screen: the raw input, editable title, description, image and tags,
 * the chosen locker among those offered, and loading and saved flags.
 */
package com.mitaria.feature.share

import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.Locker
import com.mitaria.domain.model.SourcePlatform

/**
 * A new instance starts loading, with no locker selected, platform OTHER and type LINK; changes
 * are made with copy.
 */
data class ShareUiState(
    val isLoading: Boolean = true,
    val rawInput: String = "",
    val title: String = "",
    val description: String = "",
    val imageUrl: String? = null,
    val sourcePlatform: SourcePlatform = SourcePlatform.OTHER,
    val contentType: ContentType = ContentType.LINK,
    val selectedLockerId: Long? = null,
    val availableLockers: List<Locker> = emptyList(),
    val tags: List<String> = emptyList(),
    val newTagInput: String = "",
    val isSavedSuccess: Boolean = false
)
