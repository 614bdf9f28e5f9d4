/*
 * Shows one modal progress dialog with an optional title, a black or white card and a spinner
 * tinted with the red_500 color. Each call to show() first dismisses the dialog it showed before,
 * so the dialog field holds at most one live dialog. dismiss() closes whatever that field
 * references. Callers are expected to pair each show with a later dismiss.
 */
package com.priderix.mutils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

class CustomProgressDialog {
    private var dialog: CustomDialog? = null
    fun show(context: Activity, theme: String, title: CharSequence?): Dialog {
        // The earlier dialog is closed before the field is overwritten; otherwise its window would
        // stay on screen with no reference left to dismiss it.
        dismiss()
        val inflater = context.layoutInflater
        // The view is inflated with a null parent because it is attached later through
        // setContentView.
        val dialogView = inflater.inflate(R.layout.progress_dialog_view, null)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)
        val cardView = dialogView.findViewById<CardView>(R.id.cardView)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        if (title != null) {
            tvTitle.text = title
        }
        // Only the exact string "black" selects the dark card; any other value gives a white card
        // with black text.
        if (theme == "black") {
            cardView.setCardBackgroundColor(Color.BLACK)
            tvTitle.setTextColor(Color.WHITE)
        } else {
            cardView.setCardBackgroundColor(Color.WHITE)
            tvTitle.setTextColor(Color.BLACK)
        }
        // The indeterminate drawable is the animated spinner, so tinting it colors the visible
        // progress indicator.
        val drawable = progressBar.indeterminateDrawable
        setColorFilter(
            drawable,
            ResourcesCompat.getColor(context.resources, R.color.red_500, null)
        )
        dialog = CustomDialog(context)
        dialog?.setContentView(dialogView)
        dialog?.show()
        // The field was assigned just above on this same thread, so the non-null assertion holds
        // here.
        return dialog!!
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun setColorFilter(drawable: Drawable, color: Int) {
        // BlendModeColorFilter exists from API 29 (Q); older versions use the PorterDuff overload.
        // Both use SRC_ATOP, which paints the color over the drawable's pixels while keeping the
        // drawable's alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    class CustomDialog(context: Context) :
        Dialog(context, R.style.CustomDialogTheme) {
        init {
            // The listener returns insets with the system window part consumed, so status and
            // navigation bar insets are not passed down to the dialog content.
            window?.decorView?.setOnApplyWindowInsetsListener { _, insets ->
                // Consume the system window insets
                insets.consumeSystemWindowInsets()
            }
            window?.decorView?.rootView?.setBackgroundResource(R.color.dialogBackground)
        }
    }
}
