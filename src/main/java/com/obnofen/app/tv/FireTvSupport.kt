package com.obnofen.app.tv

import android.content.Context
import android.os.Build

/** Amazon Fire TV devices: the system feature Amazon declares, or the "AFT" model prefix of its sticks and boxes. */
object FireTvSupport {
    private const val FEATURE_FIRE_TV = "amazon.hardware.fire_tv"

    fun isFireTv(context: Context): Boolean =
        context.packageManager.hasSystemFeature(FEATURE_FIRE_TV) ||
            (Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && Build.MODEL.startsWith("AFT"))
}
