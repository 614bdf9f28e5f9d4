// Stand-in for the ad network, which cannot run here: it never has an ad loaded.
package com.priderix.mutils

class AdsManager private constructor() {
    fun isHaveFullAds(): Boolean = false

    companion object {
        private val instance = AdsManager()

        fun getInstance(): AdsManager = instance
    }
}
