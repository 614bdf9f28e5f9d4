/*
 * Shows the download history as a plain list, one row per entry with its name, a line break and
 * the record time in the device's default date and time format.
 */
package com.selrivel.videosocialdownloader.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.priderix.mutils.AdOverlayActivity
import com.priderix.mutils.downloads.DownloadStore
import java.text.DateFormat
import java.util.Date

/** Lists the recorded downloads, newest first. */
class HistoryActivity : AdOverlayActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val format = DateFormat.getDateTimeInstance()
        val rows = DownloadStore.history(this).map {
            // ScreensTest splits rows at the line break to read the name back.
            it.getString("name") + "\n" + format.format(Date(it.getLong("time")))
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        setContentView(list)
    }

    override val isShowOpenAds: Boolean
        get() = false
}
