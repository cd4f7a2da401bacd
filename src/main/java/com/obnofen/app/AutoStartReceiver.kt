package com.obnofen.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Opens the app when the device boots or wakes, where the start settings ask for it; the app's start then
 * resumes the last channel when that is set.
 */
class AutoStartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val parity = (context.applicationContext as ObnofenApp).localStore.getParitySettings()
                val wanted = when (intent.action) {
                    Intent.ACTION_BOOT_COMPLETED -> parity.autoStartOnBoot
                    Intent.ACTION_USER_PRESENT -> parity.autoStartOnWake
                    else -> false
                }
                // Started as the launcher starts it, so the start resumes the last channel where that is set.
                val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity::class.java)
                if (wanted) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } finally {
                pending.finish()
            }
        }
    }
}
