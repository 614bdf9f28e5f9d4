/*
 * Robolectric tests of the smaller screens: the Facebook login page, the download folder list, the
 * history list and the progress dialog. The list screens are read through rows, which relies on
 * each screen setting a ListView as the only content child. The login test drives the web view
 * client and the pull-to-refresh listener by hand, and the dialog test checks both colour themes
 * on one CustomProgressDialog.
 */
package com.selrivel.videosocialdownloader

import android.app.Activity
import android.graphics.Color
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.genz2chill.downloader.videosocials.R
import com.priderix.mutils.CustomProgressDialog
import com.priderix.mutils.downloads.DownloadStore
import com.priderix.mutils.downloads.DownloadType
import com.selrivel.videosocialdownloader.activities.HistoryActivity
import com.selrivel.videosocialdownloader.activities.LoginFacebookActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import us.shandian.giga.ui.DownloadActivity

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun rows(activity: Activity): List<String> {
        // Returns each adapter item's text, so history rows come back as name, line break and
        // time.
        val list = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    @Test
    fun facebookLoginReturnsOkOnceSessionCookieIsSet() {
        val login = Robolectric.buildActivity(LoginFacebookActivity::class.java).setup().get()
        assertEquals("Login Facebook", login.supportActionBar!!.title)
        assertTrue(login.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val webView = login.findViewById<WebView>(R.id.web_view)
        assertEquals("https://www.facebook.com/", shadowOf(webView).lastLoadedUrl)

        webView.loadUrl("https://www.facebook.com/other")
        val refresh = login.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // SwipeRefreshLayout offers no getter for its refresh listener, so the private field is
        // read by reflection to trigger a refresh as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Refreshing reloads the Facebook home page even after the web view has moved to another
        // page.
        assertEquals("https://www.facebook.com/", shadowOf(webView).lastLoadedUrl)

        // Without the c_user cookie a finished page leaves the activity open; once the cookie is
        // set, the same call finishes it with RESULT_OK.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://www.facebook.com/")
        assertFalse(login.isFinishing)
        CookieManager.getInstance().setCookie("https://www.facebook.com/", "c_user=42")
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://www.facebook.com/")
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun downloadFolderListsItsFiles() {
        DownloadStore.folder().mkdirs()
        File(DownloadStore.folder(), "b.mp4").writeText("b")
        File(DownloadStore.folder(), "a.mp4").writeText("a")
        // Written as b then a and expected as a then b, so the list is sorted instead of following
        // creation order.
        assertEquals(listOf("a.mp4", "b.mp4"), rows(Robolectric.buildActivity(DownloadActivity::class.java).setup().get()))
    }

    @Test
    fun historyListsDownloadsNewestFirst() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        DownloadStore.record(app, "first", DownloadType.INSTA, "https://www.instagram.com/p/1/")
        DownloadStore.record(app, "second", DownloadType.INSTA, null)
        val rows = rows(Robolectric.buildActivity(HistoryActivity::class.java).setup().get())
        // Recorded first then second, listed second first; the null page of the second record does
        // not keep it out of the list.
        assertEquals(listOf("second", "first"), rows.map { it.substringBefore("\n") })
    }

    @Test
    fun progressDialogShowsOneCardInEitherTheme() {
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        val progress = CustomProgressDialog()
        val dark = progress.show(activity, "black", "Saving")
        assertEquals(Color.BLACK, dark.findViewById<CardView>(R.id.cardView).cardBackgroundColor.defaultColor)
        assertEquals("Saving", dark.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(Color.WHITE, dark.findViewById<TextView>(R.id.tv_title).currentTextColor)

        // Showing a second dialog from the same object is expected to dismiss the first; with a
        // different theme and no title, it gives a white card and the default title.
        val light = progress.show(activity, "", null)
        assertFalse(dark.isShowing)
        assertEquals(Color.WHITE, light.findViewById<CardView>(R.id.cardView).cardBackgroundColor.defaultColor)
        assertEquals("Loading…", light.findViewById<TextView>(R.id.tv_title).text)
        progress.dismiss()
        assertFalse(light.isShowing)
    }
}
