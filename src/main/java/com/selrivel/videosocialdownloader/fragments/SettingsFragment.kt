/*
 * Shows a settings screen as a grid of six entries inside MainActivity, each tapped position
 * mapped to an action: the download folder (only once video-read permission is held), history, the
 * purchase dialog, notifications, a how-to dialog, or a share chooser. The host activity is
 * captured in onAttach and cleared in onDetach, and most actions dereference it, so they rely on
 * the fragment being attached. checkItems must fill the labels before the adapter is built, and
 * the label order must match the positions in the click handler.
 */
package com.selrivel.videosocialdownloader.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import com.priderix.mutils.NotificationActivity
import com.priderix.mutils.Utils
import com.selrivel.videosocialdownloader.activities.HistoryActivity
import com.selrivel.videosocialdownloader.activities.MainActivity
import com.selrivel.videosocialdownloader.adapter.CellSettingsAdapter
import com.selrivel.videosocialdownloader.databinding.FragmentSettingsBinding
import com.genz2chill.downloader.videosocials.R
import us.shandian.giga.ui.DownloadActivity

class SettingsFragment : Fragment() {

    private lateinit var binding: FragmentSettingsBinding
    /**
     * Set only when the host is a MainActivity; the !! uses below throw if the fragment sits in
     * another activity or runs after onDetach.
     */
    private var mActivity: MainActivity? = null
    private lateinit var adapter: CellSettingsAdapter
    /**
     * Labels in click-handler order; only the entry at index 2 changes text with premium status.
     */
    private lateinit var items: Array<String>

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            this.mActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the adapter is created, since items is lateinit and reading it unset
        // throws.
        checkItems()

        adapter = CellSettingsAdapter(view.context, items)
        binding.gridview.adapter = adapter
        // Consume move events so the grid does not scroll
        binding.gridview.setOnTouchListener({ vw, event ->
            vw.performClick()
            if (event.action == MotionEvent.ACTION_MOVE) {
                return@setOnTouchListener true
            }
            // Returning false for down and up events lets the GridView still handle taps, so item
            // clicks keep working.
            false
        })

        binding.gridview.setOnItemClickListener { parent, vw, position, id ->
            when (position) {
                0 -> {
                    // When permission is missing, only the request is made and the screen is not
                    // opened, so the user has to tap again after granting.
                    if (checkPermission()) {
                        startActivity(Intent(vw?.context, DownloadActivity::class.java))
                    }
                }
                1 -> startActivity(Intent(vw?.context, HistoryActivity::class.java))
                2 -> mActivity?.showPurchaseDialog(false)
                3 -> startActivity(Intent(vw?.context, NotificationActivity::class.java))
                4 -> downloadTips()
                5 -> ShareCompat.IntentBuilder(mActivity!!)
                    .setType("text/plain")
                    .setChooserTitle("nLet me recommend you this application: ")
                    .setText("http://play.google.com/store/apps/details?id=" + mActivity?.packageName)
                    .startChooser()
            }
        }

        binding.tvVersion.text = resources.getString(R.string.app_version, "1.2")
    }

    /**
     * Returns true only if the permission for the running API level is already granted; otherwise
     * it starts a runtime request and returns false at once, without waiting for the result.
     */
    private fun checkPermission(): Boolean {
        // API 33 and up grant video access through READ_MEDIA_VIDEO instead of
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (mActivity?.checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            ActivityCompat.requestPermissions(mActivity!!, arrayOf(Manifest.permission.READ_MEDIA_VIDEO), 109)
            return false
        } else if (mActivity!!.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            ActivityCompat.requestPermissions(mActivity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 109)
            return false
        }
    }

    private fun checkItems() {
        // Premium status is read each time the view is created, so the label changes only when the
        // view is rebuilt.
        items = if (Utils.isPurchasedPremiumVersion(mActivity)) {
            arrayOf("Download Folder", "History", "Premium Version", "Notification", "How To Use", "Share App")
        } else {
            arrayOf("Download Folder", "History", "Buy Premium Version", "Notification", "How To Use", "Share App")
        }
    }

    private fun downloadTips() {
        val builder = AlertDialog.Builder(mActivity!!, com.applovin.sdk.R.style.Theme_AppCompat_Light_Dialog_Alert)
        // The how-to layout is inflated with no parent and becomes the dialog's content, shown
        // above the single dismiss button.
        builder.setView(layoutInflater.inflate(R.layout.layout_howtouse, null))
            .setTitle("How to download video?")
            .setPositiveButton("Got it", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                }
            })
            .setCancelable(true)
            .create()
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        mActivity?.getSupportFragmentManager()
            ?.beginTransaction()
            ?.remove(this)
            ?.commitAllowingStateLoss()
    }
}
