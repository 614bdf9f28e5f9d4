/*
 * Home screen: two buttons open the Instagram browser and the Facebook login, and a settings
 * fragment fills a container below them. The Facebook login runs as an activity for result and
 * toasts on success. showPurchaseDialog asks Billing for the premium purchase and, when it is
 * paid, stores the flag and rebuilds the settings fragment.
 */
package com.selrivel.videosocialdownloader.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.genz2chill.downloader.videosocials.R
import com.priderix.mutils.AdOverlayActivity
import com.priderix.mutils.Billing
import com.priderix.mutils.Utils
import com.selrivel.videosocialdownloader.fragments.SettingsFragment

class MainActivity : AdOverlayActivity() {
    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity is started.
     */
    private val facebookLogin =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) toast("You are logged in to Facebook")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.btn_instagram).setOnClickListener {
            startActivity(Intent(this, InstaActivity::class.java))
        }
        findViewById<View>(R.id.btn_facebook).setOnClickListener {
            facebookLogin.launch(Intent(this, LoginFacebookActivity::class.java))
        }
        // On recreation the fragment manager restores the fragment itself, so it is only added on
        // first creation.
        if (savedInstanceState == null) showSettings()
    }

    private fun showSettings() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings_container, SettingsFragment.newInstance()).commit()
    }

    fun showPurchaseDialog(isCancelable: Boolean) {
        AlertDialog.Builder(this).setTitle("Premium Version")
            .setMessage("Buy the premium version to download without ads.")
            .setCancelable(isCancelable)
            .setPositiveButton("Buy") { _, _ ->
                Billing.purchasePremium(this) { paid ->
                    if (paid) {
                        // Stored before showSettings, so the newly created fragment is built with
                        // the flag already set.
                        Utils.setPurchasedPremiumVersion(this)
                        showSettings()
                        toast("Thank you! Premium Version is active")
                    } else {
                        toast("The purchase did not go through")
                    }
                }
            }
            .setNegativeButton("Not now", null)
            .show()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    override val isShowOpenAds: Boolean
        get() = true
}
