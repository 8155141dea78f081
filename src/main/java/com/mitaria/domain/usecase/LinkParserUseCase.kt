package com.mitaria.domain.usecase

import com.mitaria.data.remote.FetchedMetadata
import com.mitaria.data.remote.MetadataFetcher

class LinkParserUseCase(
    private val metadataFetcher: MetadataFetcher = MetadataFetcher()
) {
    /**
     * Fetches metadata for a raw string / URL and returns it with
     * its suggested tags enriched by auto-generated ones.
     */
    suspend operator fun invoke(rawInput: String): FetchedMetadata {
        // Auto tags are built from the fetched result, not from rawInput.
        val fetched = metadataFetcher.fetch(rawInput)
        
        // Generate additional auto tags based on URL and content type
        val autoTags = AutoTagger.generateTags(
            url = fetched.url,
            platform = fetched.sourcePlatform,
            contentType = fetched.contentType,
            title = fetched.title
        )

        // Merge both tags lists and distinct values
        val combinedTags = (fetched.suggestedTags + autoTags).distinct()

        // Fetched tags come first and keep their order; distinct drops repeats, e.g. [news] +
        // [news, video] gives [news, video].
        return fetched.copy(suggestedTags = combinedTags)
    }
}
