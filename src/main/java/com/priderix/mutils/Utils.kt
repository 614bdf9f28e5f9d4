/*
 * Gathers the app's single private preferences file, shared by the notification setting, the
 * download history and the premium flag, with a debug logger and the premium flag's read and set.
 */
package com.priderix.mutils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

object Utils {
    private const val PREMIUM = "premium"

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("mutils", Context.MODE_PRIVATE)

    fun logDebug(cls: Class<*>, message: String?) {
        // A null message logs as the text null.
        Log.d(cls.simpleName, message.toString())
    }

    /** True only after the store answered a purchase as paid. */
    fun isPurchasedPremiumVersion(context: Context?): Boolean =
        context != null && prefs(context).getBoolean(PREMIUM, false)

    fun setPurchasedPremiumVersion(context: Context) {
        prefs(context).edit().putBoolean(PREMIUM, true).apply()
    }
}
