/*
 * Keeps downloads in a fixed subfolder of the public Movies directory and records finished
 * downloads as JSON objects appended to an array stored as one preferences string.
 */
package com.priderix.mutils.downloads

import android.content.Context
import android.os.Environment
import com.priderix.mutils.Utils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** The download folder and the history of finished downloads. */
object DownloadStore {
    private const val HISTORY = "history"

    fun folder(): File = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VideoSocialDownloader"
    )

    fun record(context: Context, fileName: String, type: DownloadType, pageUrl: String?) {
        val entry = JSONObject().put("name", fileName).put("type", type.name)
            .put("page", pageUrl ?: "").put("time", System.currentTimeMillis())
        // A read, append and write of the whole array; with nothing stored yet it starts from an
        // empty array.
        val entries = JSONArray(Utils.prefs(context).getString(HISTORY, "[]")).put(entry)
        Utils.prefs(context).edit().putString(HISTORY, entries.toString()).apply()
    }

    /** Recorded downloads, newest first. */
    fun history(context: Context): List<JSONObject> {
        val entries = JSONArray(Utils.prefs(context).getString(HISTORY, "[]"))
        // Entries are appended, so walking indices from last to first gives newest first; three
        // entries give 2, 1, 0, and none give an empty list.
        return (entries.length() - 1 downTo 0).map { entries.getJSONObject(it) }
    }
}
