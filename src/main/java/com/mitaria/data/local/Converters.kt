/*
 * Lets Room store string lists, the two enums and a nested recipe object as text columns, turning
 * each into JSON or an enum name and back. Reads never throw: missing, blank or unreadable values
 * fall back to an empty list, OTHER, LINK or null.
 */
package com.mitaria.data.local

import androidx.room.TypeConverter
import com.mitaria.domain.model.ContentType
import com.mitaria.domain.model.RecipeDetail
import com.mitaria.domain.model.SourcePlatform
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class Converters {

    /**
     * ignoreUnknownKeys lets stored JSON with keys the model no longer declares still decode, and
     * encodeDefaults writes default-valued fields too, so the saved text carries every property.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    // ── List<String> ─────────────────────────────────────────
    @TypeConverter
    fun fromStringList(value: List<String>?): String = value?.let { json.encodeToString(it) } ?: "[]"

    @TypeConverter
    fun toStringList(value: String?): List<String> {
        if (value.isNullOrBlank()) return emptyList()
        return try {
            json.decodeFromString<List<String>>(value)
        } catch (_: Exception) {
            emptyList()
        }
    }

    // ── SourcePlatform ───────────────────────────────────────
    @TypeConverter
    fun fromSourcePlatform(platform: SourcePlatform?): String =
        platform?.name ?: SourcePlatform.OTHER.name

    @TypeConverter
    fun toSourcePlatform(value: String?): SourcePlatform =
        try {
            // valueOf throws on any name the enum lacks, such as a renamed constant, and the catch
            // maps that to OTHER, the same result as a null column.
            value?.let { SourcePlatform.valueOf(it) }
                ?: SourcePlatform.OTHER
        } catch (_: Exception) {
            SourcePlatform.OTHER
        }

    // ── ContentType ──────────────────────────────────────────
    @TypeConverter
    fun fromContentType(type: ContentType?): String =
        type?.name ?: ContentType.LINK.name

    @TypeConverter
    fun toContentType(value: String?): ContentType =
        try {
            value?.let { ContentType.valueOf(it) }
                ?: ContentType.LINK
        } catch (_: Exception) {
            ContentType.LINK
        }

    // ── RecipeDetail (complex nested object) ─────────────────
    @TypeConverter
    fun fromRecipeDetail(detail: RecipeDetail?): String? {
        if (detail == null) return null
        return json.encodeToString(RecipeDetail.serializer(), detail)
    }

    @TypeConverter
    fun toRecipeDetail(value: String?): RecipeDetail? {
        if (value.isNullOrBlank()) return null
        return try {
            // The nullable serializer lets a stored literal null decode to null rather than fail.
            json.decodeFromString(RecipeDetail.serializer().nullable, value)
        } catch (_: Exception) {
            null
        }
    }
}
