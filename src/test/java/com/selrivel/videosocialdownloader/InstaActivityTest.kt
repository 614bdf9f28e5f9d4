/*
 * Robolectric tests of InstaActivity's Instagram browser and its download flow, checked end to end
 * against a throwaway HTTP server on the loopback interface. The download helper feeds a video
 * address in through getData, confirms the dialog, and polls until a final toast appears. The
 * tests then check the saved file, the history that DownloadStore keeps, the notifications posted,
 * the web view's back and URL-filtering behaviour, and the permission request behind the folder
 * menu item.
 */
package com.selrivel.videosocialdownloader

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.genz2chill.downloader.videosocials.R
import com.priderix.mutils.NotificationActivity
import com.priderix.mutils.downloads.DownloadStore
import com.selrivel.videosocialdownloader.activities.InstaActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import us.shandian.giga.ui.DownloadActivity

@RunWith(RobolectricTestRunner::class)
class InstaActivityTest {
    private val login = "https://www.instagram.com/accounts/login/"
    private val insta = Robolectric.buildActivity(InstaActivity::class.java).setup().get()
    private val webView = insta.findViewById<android.webkit.WebView>(R.id.webview)

    /** Bridges a video address as the page does, taps Download and waits for the outcome. */
    private fun download(url: String): String {
        insta.getData(url)
        // Runs the queued main-thread work so the dialog fragment is shown and can be found by its
        // tag.
        ShadowLooper.idleMainLooper()
        val dialog = (insta.supportFragmentManager.findFragmentByTag("downloadOtherDialog") as DialogFragment).dialog as AlertDialog
        val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        // The title is the file name, so its form, Instagram video followed by digits, is also the
        // saved file's base name.
        assertTrue(title, title.matches(Regex("Instagram video\\d+")))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polls up to 500 times with 10 ms sleeps, about five seconds; each round runs what the
        // download thread posted to the main looper. Download finished and Download failed both
        // start with Download f, while the earlier Downloading toast does not, so only a final
        // outcome ends the wait.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast().startsWith("Download f")) return title
            Thread.sleep(10)
        }
        throw AssertionError("no outcome")
    }

    /**
     * Port 0 lets the system pick a free port, read back later from address.port; only the path
     * /v.mp4 has a handler, and it answers 200 with the whole body.
     */
    private fun serve(body: ByteArray): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v.mp4") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        start()
    }

    private fun notifications() = shadowOf(insta.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun browserShowsInstagramAndRefusesOtherSites() {
        val toolbar = insta.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Instagram", toolbar.title)
        assertTrue(toolbar.navigationIcon != null)
        assertTrue(insta.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_folder).isVisible)
        assertEquals(login, shadowOf(webView).lastLoadedUrl)

        val chrome = shadowOf(webView).webChromeClient
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, insta.findViewById<View>(R.id.web_progress).visibility)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, insta.findViewById<View>(R.id.web_progress).visibility)

        val client = shadowOf(webView).webViewClient
        // false lets the web view load Instagram pages itself; true blocks other hosts and toasts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.instagram.com/p/1/"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://notinstagram.com/"))
        assertEquals("Not support this url!!!", ShadowToast.getTextOfLatestToast())

        // With two history entries, the first back press goes back in the web view, and the
        // second, with nothing left to go back to, finishes the activity.
        shadowOf(webView).pushEntryToHistory(login)
        shadowOf(webView).pushEntryToHistory("https://www.instagram.com/p/1/")
        insta.onBackPressed()
        assertEquals(login, webView.url)
        assertFalse(insta.isFinishing)
        insta.onBackPressed()
        assertTrue(insta.isFinishing)
    }

    @Test
    fun videoDownloadSavesBytesRecordsHistoryAndNotifies() {
        // An empty address gives a toast instead of a download.
        insta.getData("")
        assertEquals("Can not fetch data!", ShadowToast.getTextOfLatestToast())

        // 70000 bytes span several copy buffers, and the byte values wrap every 256 positions, so
        // a byte dropped or reordered fails the comparison.
        val bytes = ByteArray(70000) { it.toByte() }
        val server = serve(bytes)
        val name = download("http://127.0.0.1:${server.address.port}/v.mp4")
        server.stop(0)
        assertArrayEquals(bytes, File(DownloadStore.folder(), "$name.mp4").readBytes())
        assertEquals(listOf(name), DownloadStore.history(insta).map { it.getString("name") })
        assertEquals(1, notifications().size)
    }

    @Test
    fun failedDownloadIsToldAndNotRecorded() {
        val server = serve(ByteArray(0))
        // No handler matches /missing.mp4, so the server answers 404 and the connection throws
        // when the dialog opens its input stream.
        val name = download("http://127.0.0.1:${server.address.port}/missing.mp4")
        server.stop(0)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"))
        assertFalse(File(DownloadStore.folder(), "$name.mp4").exists())
        assertTrue(DownloadStore.history(insta).isEmpty())
    }

    @Test
    fun notificationsTurnedOffPostNone() {
        val settings = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        (settings.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0).performClick()
        val again = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        assertFalse(((again.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) as CompoundButton).isChecked)
        val server = serve(byteArrayOf(1, 2, 3))
        download("http://127.0.0.1:${server.address.port}/v.mp4")
        server.stop(0)
        assertEquals(1, DownloadStore.history(insta).size)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun folderItemAsksForVideoAccess() {
        val folder = insta.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_folder)
        shadowOf(insta.application).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        insta.onOptionsItemSelected(folder)
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(insta).lastRequestedPermission.requestedPermissions[0])
        // Feeds the denied result back with request code 109, as the system would.
        insta.onRequestPermissionsResult(109, arrayOf(Manifest.permission.READ_MEDIA_VIDEO), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(insta.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast())

        shadowOf(insta.application).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        insta.onOptionsItemSelected(folder)
        assertEquals(DownloadActivity::class.java.name, shadowOf(insta).nextStartedActivity.component!!.className)
    }
}
