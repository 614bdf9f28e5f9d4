/*
 * Hosts the Instagram login page in a WebView and injects a script that wires tappable video
 * overlays to report each video's source URL back to the activity. The page calls getData through
 * the "browser" JavaScript interface. getData stores the URL in currentStream and, on the UI
 * thread, runs downloadInsta. downloadInsta shows an interstitial ad when one is available and
 * opens the download dialog after the ad closes or none is shown. If the activity is not visible
 * at that moment, isPendingShowDownload defers the dialog until onPostResume. Navigation is
 * limited to http(s) Instagram hosts.
 */
package com.selrivel.videosocialdownloader.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.priderix.mutils.AdCloseListener
import com.priderix.mutils.AdOverlayActivity
import com.priderix.mutils.AdsManager
import com.priderix.mutils.DownloadOtherDialog
import com.priderix.mutils.Utils
import com.priderix.mutils.downloads.DownloadType
import com.selrivel.videosocialdownloader.databinding.ActivityInstaBinding
import com.genz2chill.downloader.videosocials.R

import java.util.Date

import us.shandian.giga.ui.DownloadActivity

@SuppressLint("SetJavaScriptEnabled")
class InstaActivity : AdOverlayActivity() {
    private lateinit var binding: ActivityInstaBinding
    /**
     * This holds the last video source URL reported by the page and is read when the dialog is
     * built, so a later tap replaces it even while a dialog is still pending.
     */
    private var currentStream: String? = null
    /**
     * Set when a dialog was requested while the activity was not visible; onPostResume reads it
     * and clears it.
     */
    private var isPendingShowDownload = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInstaBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)

        // SCREEN_ORIENTATION_LOCKED keeps the current orientation, so rotating the device does not
        // recreate the activity and rerun onCreate's page load.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        binding.toolbar.setTitleTextColor(resources.getColor(R.color.white))
        binding.toolbar.setTitle("Instagram")
        setSupportActionBar(binding.toolbar)
        showInstagramOnBrowser()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_insta, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow calls super.onBackPressed, which skips the WebView history step in
            // the overridden onBackPressed.
            android.R.id.home -> super.onBackPressed()
            // The downloads screen opens here only if permission is already held; otherwise
            // onRequestPermissionsResult opens it once the request is granted.
            R.id.action_folder ->
                if (checkPermission()) {
                    val intent = Intent(this, DownloadActivity::class.java)
                    startActivity(intent)
                }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true only when the read permission is already granted; otherwise it starts a request
     * with code 109 and returns false. Above API 32 (S_V2) READ_MEDIA_VIDEO is checked, and on
     * older versions READ_EXTERNAL_STORAGE.
     */
    private fun checkPermission(): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_MEDIA_VIDEO), 109
            )
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 109
            )
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty result array, as from a cancelled request, is handled like a denial and
            // shows the toast.
            109 -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, DownloadActivity::class.java)
                startActivity(intent)
            } else {
                Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun showInstagramOnBrowser() {
        binding.webview.loadUrl("https://www.instagram.com/accounts/login/")
        binding.webview.getSettings().setJavaScriptEnabled(true)
        //add class to interact java and js
        binding.webview.addJavascriptInterface(this, "browser")
        binding.webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Shows the bar again when a new load starts after a finished load hid it.
                if (newProgress < 100 && binding.webProgress.visibility == View.GONE) {
                    binding.webProgress.visibility = View.VISIBLE
                }
                binding.webProgress.progress = newProgress
                // At 100 the bar is reset to 0 and hidden, so the next load starts from empty.
                if (newProgress == 100) {
                    binding.webProgress.progress = 0
                    binding.webProgress.visibility = View.GONE
                }
            }

            // When WebView has no default poster, a blank 50x50 ARGB_8888 bitmap is returned in
            // its place.
            override fun getDefaultVideoPoster(): Bitmap? {
                return if (super.getDefaultVideoPoster() == null) {
                    Bitmap.createBitmap(
                        50, 50, Bitmap.Config.ARGB_8888
                    )
                } else super.getDefaultVideoPoster()
            }
        })
        binding.webview.setWebViewClient(object : WebViewClient() {
            // Returning true cancels navigation to a non-Instagram URL and shows a toast;
            // returning false lets the WebView load Instagram URLs itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!isInstagramUrl(url)) {
                    Toast.makeText(
                        applicationContext, "Not support this url!!!", Toast.LENGTH_SHORT
                    ).show()
                    return true
                }
                return false
            }

            // This runs for every resource the page requests, so the script is injected again and
            // again. Overlays added after an earlier injection get wired on a later resource load.
            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                try {
                    // view.url is null before any page is committed; the exception that follows is
                    // caught and printed below.
                    val cUrl = view.url!!
                    // The script pairs the i-th element with the listed classes and role
                    // "presentation" with the i-th video element, by index. It then sets that
                    // element's onclick to pass the video's src to browser.getData.
                    if (isInstagramUrl(cUrl)) view.loadUrl(
                        "javascript:" +
                                "function clickOnVideo() {" +
                                "try{" +
                                "var items = document.getElementsByTagName(\"video\");" +
                                "var links = document.getElementsByClassName(\"x1ey2m1c x9f619 xds687c x10l6tqk x17qophe x13vifvy x1ypdohk\");" +
                                "for (i = 0; i < links.length; i++) {" +
                                "if (links[i].getAttribute(\"role\") == \"presentation\")" +
                                "{" +
                                "links[i].setAttribute('onclick',  \"var videoLink = '\"+items[i].getAttribute('src')+\"';  browser.getData(videoLink);\" );" +
                                "}" +
                                "}" +
                                "" +
                                "}catch(e){}" +
                                "" +
                                "}" +
                                "" +
                                "" +
                                "clickOnVideo();"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (binding.webview.canGoBack()) binding.webview.goBack() else super.onBackPressed()
    }

    private fun isInstagramUrl(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host?.lowercase() ?: return false
        return host == "instagram.com" || host.endsWith(".instagram.com")
    }

    /**
     * Page JavaScript calls this on a WebView background thread, so logging runs there and the UI
     * work is posted with runOnUiThread. A null or empty value shows an error toast and starts no
     * download.
     */
    @JavascriptInterface
    fun getData(value: String?) {
        Utils.logDebug(InstaActivity::class.java, value)
        runOnUiThread {
            if (value == null || value == "") {
                Toast.makeText(this@InstaActivity, "Can not fetch data!", Toast.LENGTH_SHORT).show()
            } else {
                currentStream = value
                downloadInsta()
            }
        }
    }

    /**
     * When a full-screen ad is available, the download dialog waits for the ad's close or no-ad
     * callback; otherwise it opens at once.
     */
    private fun downloadInsta() {
        if (AdsManager.getInstance().isHaveFullAds()) {
            showInterstitialAds(object : AdCloseListener {
                override fun onAdClose() {
                    showDirectDialogDownload()
                }

                override fun onNoAd() {
                    showDirectDialogDownload()
                }
            })
        } else {
            showDirectDialogDownload()
        }
    }

    private fun showDirectDialogDownload() {
        // When the activity is not visible, the dialog is deferred. onPostResume then shows it
        // using whatever currentStream holds by that time.
        if (activityVisible) {
            val fragmentManager =
                getSupportFragmentManager()
            val directDialog: DownloadOtherDialog =
                DownloadOtherDialog.newInstance(this)
            // The name is "Instagram video" directly followed by the current epoch milliseconds,
            // so two taps in different milliseconds get distinct names.
            val fileName = "Instagram video" + Date().time
            directDialog.setInfo(
                currentStream, fileName, binding.webview.getUrl(), DownloadType.INSTA
            )
            directDialog.show(fragmentManager, "downloadOtherDialog")
            fragmentManager.beginTransaction().commitAllowingStateLoss()
        } else {
            isPendingShowDownload = true
        }
    }

    override fun onPause() {
        super.onPause()
        // The WebView is paused with the activity and resumed in onPostResume.
        binding.webview.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        // A deferred dialog is shown here, after the fragments have resumed, and the flag is then
        // cleared.
        if (isPendingShowDownload) {
            showDirectDialogDownload()
            isPendingShowDownload = false
        }
        binding.webview.onResume()
    }

    override val isShowOpenAds: Boolean
        get() = true
}
