package com.priderix.mutils

import androidx.appcompat.app.AppCompatActivity

/** Base of every screen: knows whether it is in the foreground and hands on to the ad network. */
abstract class AdOverlayActivity : AppCompatActivity() {
    var activityVisible = false

    abstract val isShowOpenAds: Boolean

    override fun onResume() {
        super.onResume()
        activityVisible = true
    }

    override fun onPause() {
        activityVisible = false
        super.onPause()
    }

    fun showInterstitialAds(listener: AdCloseListener) {
        if (AdsManager.getInstance().isHaveFullAds()) listener.onAdClose() else listener.onNoAd()
    }
}
