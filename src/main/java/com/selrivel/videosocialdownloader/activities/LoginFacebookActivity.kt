/*
 * Lets the user sign in to Facebook inside a WebView and finishes with RESULT_OK once a loaded
 * page's cookies contain c_user. initViews enables JavaScript, clears the cache, installs the
 * shared client and loads the home page. Pull-to-refresh calls initViews again. The chrome client
 * keeps the refresh spinner on until progress reaches 100.
 */
package com.selrivel.videosocialdownloader.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.priderix.mutils.AdOverlayActivity
import com.selrivel.videosocialdownloader.databinding.ActivityLoginBinding
import com.genz2chill.downloader.videosocials.R

class LoginFacebookActivity : AdOverlayActivity() {
    private lateinit var binding: ActivityLoginBinding
    private var urlVideo: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        binding.toolbar.setBackgroundColor(resources.getColor(R.color.color_fb))
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = "Login Facebook"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        urlVideo = intent.getStringExtra("url_video")
        Log.d("url", "" + urlVideo)
        initViews()
        // A refresh reruns initViews, which clears the cache and reloads the home page rather than
        // the current page.
        binding.swipeRefreshLayout.setOnRefreshListener { initViews() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews() {
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.clearCache(true)
        binding.webView.webViewClient = client
        binding.webView.loadUrl("https://www.facebook.com/")
        binding.webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Any progress below 100 keeps the spinner on, and reaching 100 turns it off.
                binding.swipeRefreshLayout.isRefreshing = newProgress != 100
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow acts like the back button and reports the item as handled.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Property initializers run during construction, so this client exists before onCreate calls
     * initViews, even though it is declared lower in the class.
     */
    private val client = object : WebViewClient() {
        // Every URL, whatever its host, is loaded in this same WebView instead of being handed to
        // another app.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onLoadResource(webView: WebView, url: String) {
            super.onLoadResource(webView, url)
        }

        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)
            // getCookie returns null when no cookies are stored for the URL, which the null check
            // covers.
            val cookies = CookieManager.getInstance().getCookie(url)
            if (cookies != null) {
                // Logged in once the session cookie is present
                if (cookies.contains("c_user")) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }

        // This and the following overrides only call super, which keeps the default WebViewClient
        // behavior for errors, request interception and request-based navigation.
        override fun onReceivedError(
            webView: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(webView, errorCode, description, failingUrl)
        }

        override fun shouldInterceptRequest(
            webView: WebView,
            webResourceRequest: WebResourceRequest
        ): WebResourceResponse? {
            return super.shouldInterceptRequest(webView, webResourceRequest)
        }

        override fun shouldOverrideUrlLoading(
            webView: WebView,
            webResourceRequest: WebResourceRequest
        ): Boolean {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest)
        }
    }

    override val isShowOpenAds: Boolean
        get() = true
}
