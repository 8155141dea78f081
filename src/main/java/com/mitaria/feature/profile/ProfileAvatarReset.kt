package com.mitaria.feature.profile

import android.net.Uri

import androidx.compose.runtime.MutableState

// Selects a preset avatar and drops any custom image chosen before.
internal fun ProfileAvatarReset(
    av: String,
    editAvatarState: MutableState<String>,
    editCustomUriState: MutableState<Uri?>
) {
    editAvatarState.value = av
    // Both states change together, so a preset choice never keeps the earlier custom Uri.
    editCustomUriState.value = null
}
