/*
 * Holds the reader screen's state as one immutable value with defaults.
 */
package com.mitaria.feature.reader

import com.mitaria.domain.model.CatchItem
import com.mitaria.domain.model.ReaderContent

/**
 * Both content fields start null, and text starts at 16 sp sans-serif.
 */
data class ReaderUiState(
    val catchItem: CatchItem? = null,
    val readerContent: ReaderContent? = null,
    val fontSizeSp: Int = 16,
    val isSerif: Boolean = false,
    val isLoading: Boolean = false
)
