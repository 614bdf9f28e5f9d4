/*
 * Robolectric tests of the home screen: the launcher intent reaches MainActivity, its buttons and
 * six settings cells carry the expected labels, and each tested cell or button leads to the
 * expected activity, dialog, toast or share chooser. Cell taps go through the grid's own item
 * click, and the premium test switches Billing between unpaid and paid answers.
 */
package com.selrivel.videosocialdownloader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.genz2chill.downloader.videosocials.R
import com.priderix.mutils.Billing
import com.selrivel.videosocialdownloader.activities.LoginFacebookActivity
import com.selrivel.videosocialdownloader.activities.MainActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import us.shandian.giga.ui.DownloadActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        // Fails at the !! unless the manifest declares a launcher activity for this package, so
        // launching this way also checks that entry.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.grid() = findViewById<GridView>(R.id.gridview)

    private fun MainActivity.tap(position: Int) {
        // Takes the cell view from the adapter so the item click reaches the grid's listener as a
        // real tap would, then runs the posted main-thread work.
        grid().performItemClick(grid().adapter.getView(position, null, grid()), position, 0)
        ShadowLooper.idleMainLooper()
    }

    private fun positiveButton() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

    @After
    fun unpaid() {
        Billing.paidForTests = false
    }

    @Test
    fun launcherStartsMainWithButtonsAndSettingsGrid() {
        val main = launch()
        assertEquals("Instagram", main.findViewById<Button>(R.id.btn_instagram).text)
        assertEquals("Facebook", main.findViewById<Button>(R.id.btn_facebook).text)
        // Cell order is what tap relies on: 0 Download Folder, 2 Buy Premium Version, 4 How To
        // Use, 5 Share App.
        val cells = (0 until 6).map { main.grid().adapter.getItem(it) }
        assertEquals(listOf("Download Folder", "History", "Buy Premium Version", "Notification", "How To Use", "Share App"), cells)
        assertEquals("Version 1.2", main.findViewById<TextView>(R.id.tv_version).text)
    }

    @Test
    fun facebookLoginResultIsTold() {
        val main = launch()
        main.findViewById<Button>(R.id.btn_facebook).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginFacebookActivity::class.java.name, started.intent.component!!.className)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals("You are logged in to Facebook", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadFolderCellOpensFolderOnceGranted() {
        val main = launch()
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        main.tap(0)
        assertEquals(DownloadActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun premiumPurchaseUnpaidIsToldAndPaidRelabelsCell() {
        val main = launch()
        main.tap(2)
        positiveButton().performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast())
        assertEquals("Buy Premium Version", main.grid().adapter.getItem(2))

        // Set only after the unpaid check; the second purchase then answers paid, and the rebuilt
        // settings relabel the cell.
        Billing.paidForTests = true
        main.tap(2)
        positiveButton().performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Premium Version", main.grid().adapter.getItem(2))
    }

    @Test
    fun howToUseShowsDialog() {
        val main = launch()
        main.tap(4)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Got it", positiveButton().text)
    }

    @Test
    fun shareAppOffersStoreLink() {
        val main = launch()
        main.tap(5)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is expected to end with id= and the package name, as a store listing
        // link does.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + main.packageName))
    }
}
