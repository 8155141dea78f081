package com.mitaria

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import com.mitaria.data.local.MitaRiaDatabase

/**
 * Application class — lifecycle-aware singleton for the process.
 *
 * Responsibilities:
 *  1. Initializes the Room database on demand (lazy singleton).
 *  2. Configures Coil via [ImageLoaderFactory] for app-wide image
 *     loading with disk caching enabled.
 */
class MitaRiaApp : Application(), ImageLoaderFactory {

    /** Process-wide database singleton. */
    val database: MitaRiaDatabase by lazy {
        MitaRiaDatabase.getInstance(this)
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Coil singleton ImageLoader with memory and disk caching.
     *
     * Images are cached on disk in "image_cache" with a budget of 100 MB.
     */
    override fun newImageLoader(): ImageLoader {
        // Coil asks this factory once for the app-wide loader, so these settings apply to every
        // image request that uses the singleton.
        return ImageLoader.Builder(this)
            .memoryCache {
                // Caps the memory cache at a quarter of the memory available to the app.
                MemoryCache.Builder(this)
                    .maxSizePercent(0.25)
                    .build()
            }
            .diskCache {
                // 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in an Int.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(100 * 1024 * 1024) // 100 MB
                    .build()
            }
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .crossfade(true)
            .build()
    }
}
