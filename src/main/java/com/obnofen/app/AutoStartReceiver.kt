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
                if (wanted) context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } finally {
                pending.finish()
            }
        }
    }
}
