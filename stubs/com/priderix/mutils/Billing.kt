// Stand-in for the store's billing service, which cannot run here: every purchase answers unpaid.
// Only a test's own call may set paidForTests.
package com.priderix.mutils

import android.app.Activity

object Billing {
    var paidForTests = false

    fun purchasePremium(activity: Activity, onResult: (paid: Boolean) -> Unit) {
        activity.runOnUiThread { onResult(paidForTests) }
    }
}
