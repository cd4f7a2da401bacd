/*
 * Keeps up to two Coil loaders, one with a disk cache and one memory-only, each built on first
 * request and then reused. applySetting, and initialize through it, installs the chosen one as
 * Coil's default. Switching the setting back reuses the loader already built, along with its
 * caches.
 */
package com.obnofen.app.data.image

import android.content.Context
import coil.Coil
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import kotlin.io.resolve

/**
 * Application-wide Coil [ImageLoader] with configurable disk cache.
 */
object ObnofenImageLoader {

    private const val DISK_CACHE_DIR = "coil_logos"
    private const val DISK_CACHE_MAX_BYTES = 50L * 1024L * 1024L
    private const val MEMORY_CACHE_PERCENT = 0.25

    @Volatile
    private var memoryOnly: ImageLoader? = null

    @Volatile
    private var withDiskCache: ImageLoader? = null

    fun initialize(context: Context, diskCacheEnabled: Boolean) {
        applySetting(context, diskCacheEnabled)
    }

    fun get(context: Context, diskCacheEnabled: Boolean): ImageLoader {
        // The application context keeps the cached loaders from holding an Activity.
        val appContext = context.applicationContext
        return if (diskCacheEnabled) {
            withDiskCache ?: buildLoader(appContext, diskCacheEnabled = true).also { withDiskCache = it }
        } else {
            memoryOnly ?: buildLoader(appContext, diskCacheEnabled = false).also { memoryOnly = it }
        }
    }

    fun applySetting(context: Context, diskCacheEnabled: Boolean) {
        Coil.setImageLoader(get(context, diskCacheEnabled))
    }

    private fun buildLoader(context: Context, diskCacheEnabled: Boolean): ImageLoader {
        val builder = ImageLoader.Builder(context)
            .memoryCache {
                // Each loader has its own memory cache of up to 25% of available memory.
                MemoryCache.Builder(context)
                    .maxSizePercent(MEMORY_CACHE_PERCENT)
                    .build()
            }
            .respectCacheHeaders(true)

        if (diskCacheEnabled) {
            builder.diskCache {
                // The disk cache lives in cacheDir/coil_logos and is capped at 50 MiB.
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve(DISK_CACHE_DIR))
                    .maxSizeBytes(DISK_CACHE_MAX_BYTES)
                    .build()
            }
        } else {
            // Disk caching is turned off explicitly, so images are cached only in memory.
            builder.diskCache(null)
        }

        return builder.build()
    }
}
