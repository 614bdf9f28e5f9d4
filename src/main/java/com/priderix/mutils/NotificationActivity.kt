/*
 * Shows one switch that stores whether download notifications are wanted, under a key in the
 * shared preferences that DownloadOtherDialog reads through isEnabled before notifying. The
 * setting defaults to on, and the runtime notification permission is asked for on opening and
 * after each toggle, but only while the setting is on.
 */
package com.priderix.mutils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.widget.SwitchCompat

/** Turns the download notifications on and off. */
class NotificationActivity : AdOverlayActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val switch = SwitchCompat(this)
        switch.text = "Download notifications"
        switch.setPadding(48, 48, 48, 48)
        switch.isChecked = isEnabled(this)
        // The preference is written before askPermission, which reads it back, so switching on
        // asks at once and switching off asks nothing.
        switch.setOnCheckedChangeListener { _, on ->
            Utils.prefs(this).edit().putBoolean(ENABLED, on).apply()
            askPermission()
        }
        setContentView(switch, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        askPermission()
    }

    private fun askPermission() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        if (isEnabled(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
        ) requestPermissions(arrayOf(permission), 110)
    }

    override val isShowOpenAds: Boolean
        get() = false

    companion object {
        private const val ENABLED = "notifications"

        fun isEnabled(context: Context): Boolean = Utils.prefs(context).getBoolean(ENABLED, true)
    }
}
