/*
 * Downloads an update APK with the system DownloadManager and opens the package installer when
 * that download completes. startDownload enqueues the request, stores its id and registers a
 * completion receiver. The receiver acts only on a broadcast carrying that id: it unregisters
 * itself, finds the file's URI and hands it to launchInstall. unregisterReceiver resets downloadId
 * and receiverRegistered together. The permission helpers cover the per-app install-unknown-apps
 * setting on Android 8.0 and later.
 */
package com.obnofen.app.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.obnofen.shared.update.UpdateException
import com.obnofen.shared.update.updateDownloadManagerUnavailable

import java.io.File

class ApkUpdateInstaller(private val context: Context) {
    private val appContext = context.applicationContext
    private var downloadId: Long? = null
    private var receiverRegistered = false

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            if (intent == null) return
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // The broadcast id is compared with the pending one before unregisterReceiver clears
            // downloadId, so the later steps use the local id.
            val pending = downloadId ?: return
            if (id != pending) return
            unregisterReceiver()
            val manager = appContext.getSystemService(DownloadManager::class.java) ?: return
            // This is null when the download did not succeed or has no content URI, so the stored
            // local URI column is tried next.
            val installUri = manager.getUriForDownloadedFile(id)
            if (installUri != null) {
                launchInstall(installUri)
                return
            }
            val query = DownloadManager.Query().setFilterById(id)
            manager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                    if (!localUri.isNullOrBlank()) {
                        launchInstall(android.net.Uri.parse(localUri))
                    }
                }
            }
        }
    }

    @Throws(UpdateException.DownloadManagerUnavailable::class)
    fun startDownload(downloadUrl: String, versionName: String) {
        // Drops any receiver and id left from an earlier call, so only the newest download can
        // trigger an install.
        unregisterReceiver()
        val request = DownloadManager.Request(android.net.Uri.parse(downloadUrl))
            .setTitle("OBNOFEN $versionName")
            .setDescription("Downloading update")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, "obnofen-update.apk")
            .setMimeType("application/vnd.android.package-archive")
        val manager = appContext.getSystemService(DownloadManager::class.java)
            ?: updateDownloadManagerUnavailable()
        // The id is stored before the receiver is registered, so the receiver can match the
        // completion broadcast.
        downloadId = manager.enqueue(request)
        ContextCompat.registerReceiver(
            appContext,
            downloadReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        receiverRegistered = true
    }

    fun launchInstall(contentUri: android.net.Uri) {
        // File URIs cannot be handed to another app on newer Android, so they go through
        // FileProvider, which needs a provider registered under this authority that covers the
        // download directory.
        val installUri = if (contentUri.scheme == "file") {
            val file = File(contentUri.path ?: throw IllegalArgumentException("Required value was null."))
            FileProvider.getUriForFile(appContext, "${appContext.packageName}.fileprovider", file)
        } else {
            contentUri
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(installUri, "application/vnd.android.package-archive")
            // NEW_TASK is required to start an activity from the application context, and the read
            // grant lets the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        appContext.startActivity(intent)
    }

    fun canInstallPackages(): Boolean =
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            appContext.packageManager.canRequestPackageInstalls()
        } else {
            true
        }

    fun openInstallPermissionSettings() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            android.net.Uri.parse("package:${appContext.packageName}"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appContext.startActivity(intent)
    }

    private fun unregisterReceiver() {
        if (!receiverRegistered) return
        // Unregistering a receiver that is not registered throws, and that is ignored here;
        // clearing downloadId makes any later broadcast a no-op.
        runCatching { appContext.unregisterReceiver(downloadReceiver) }
        receiverRegistered = false
        downloadId = null
    }
}
