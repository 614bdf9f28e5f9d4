/*
 * Lists the names of the files in the download folder, sorted alphabetically, as a plain list.
 */
package us.shandian.giga.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.priderix.mutils.AdOverlayActivity
import com.priderix.mutils.downloads.DownloadStore

/** Lists the files in the download folder. */
class DownloadActivity : AdOverlayActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // list returns null when the folder does not exist yet, which shows an empty list.
        val names = DownloadStore.folder().list()?.sorted() ?: emptyList()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        setContentView(list)
    }

    override val isShowOpenAds: Boolean
        get() = false
}
