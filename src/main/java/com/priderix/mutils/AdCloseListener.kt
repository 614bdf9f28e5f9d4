package com.priderix.mutils

/** Told when an interstitial ad closes, or that there was none to show. */
interface AdCloseListener {
    fun onAdClose()

    fun onNoAd()
}
