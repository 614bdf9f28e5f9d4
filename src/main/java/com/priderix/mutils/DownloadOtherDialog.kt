/*
 * Offers one video for download in a confirmation dialog and, on confirm, copies it from its URL
 * into the public download folder on a background thread. setInfo has to run before the dialog is
 * shown, since onCreateDialog titles it with fileName. The outcome is posted back to the main
 * thread. A success records a history entry through DownloadStore, toasts, and posts a
 * notification unless NotificationActivity's setting is off; a failure only toasts.
 */
package com.priderix.mutils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.fragment.app.DialogFragment
import com.priderix.mutils.downloads.DownloadStore
import com.priderix.mutils.downloads.DownloadType
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Asks to download a video and saves it as <fileName>.mp4 into the download folder. */
class DownloadOtherDialog : DialogFragment() {
    private var url: String? = null
    private var fileName = ""
    private var pageUrl: String? = null
    private var type = DownloadType.INSTA

    fun setInfo(url: String?, fileName: String, pageUrl: String?, type: DownloadType) {
        this.url = url
        this.fileName = fileName
        this.pageUrl = pageUrl
        this.type = type
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(fileName)
            .setPositiveButton("Download") { _, _ ->
                // Before API 30 the Movies folder takes files only with the storage permission;
                // once granted, the user taps the video again.
                val write = Manifest.permission.WRITE_EXTERNAL_STORAGE
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                    requireContext().checkSelfPermission(write) != PackageManager.PERMISSION_GRANTED) {
                    requireActivity().requestPermissions(arrayOf(write), 111)
                } else {
                    // The dialog is dismissed once a button is tapped, so the work holds the
                    // application context, which outlives the fragment.
                    download(requireContext().applicationContext)
                }
            }
            .setNegativeButton("Cancel", null)
            .create()

    private fun download(context: Context) {
        toast(context, "Downloading $fileName")
        val main = Handler(Looper.getMainLooper())
        Thread {
            // mkdirs does nothing when the folder already exists, and writing to an existing file
            // of the same name overwrites it.
            val file = File(DownloadStore.folder().apply { mkdirs() }, "$fileName.mp4")
            val saved = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // HttpURLConnection's inputStream throws for an error status such as 404, which
                // lands in the catch, so a missing address counts as a failure instead of saving
                // an error body.
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                connection.disconnect()
                true
            } catch (e: Exception) {
                e.printStackTrace()
                // Removes a partial file so a failed download leaves nothing in the folder;
                // deleting a file that was never created just returns false.
                file.delete()
                false
            }
            // Toasts and the notification must run on the main thread, so the outcome is handed
            // back through the main looper.
            main.post { if (saved) finished(context, file) else toast(context, "Download failed: $fileName") }
        }.start()
    }

    private fun finished(context: Context, file: File) {
        // The history entry is written before the notification check, so downloads are recorded
        // even with notifications off.
        DownloadStore.record(context, fileName, type, pageUrl)
        toast(context, "Download finished: ${file.name}")
        if (!NotificationActivity.isEnabled(context)) return
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_DEFAULT)
        )
        // The id comes from the file name, so downloading the same name again replaces its earlier
        // notification instead of adding one.
        manager.notify(
            file.name.hashCode(), NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Download finished").setContentText(file.name).build()
        )
    }

    private fun toast(context: Context, text: String) =
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

    companion object {
        private const val CHANNEL = "downloads"

        fun newInstance(activity: Activity): DownloadOtherDialog = DownloadOtherDialog()
    }
}
