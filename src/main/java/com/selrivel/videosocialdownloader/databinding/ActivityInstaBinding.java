/*
 * Inflates activity_insta and looks up its toolbar, web view and progress bar once, so callers use
 * fields instead of repeated findViewById calls; a view missing from the layout leaves its field
 * null.
 */
package com.selrivel.videosocialdownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import androidx.appcompat.widget.Toolbar;
import com.genz2chill.downloader.videosocials.R;

/** View binding for activity_insta, of the shape that view binding generates. */
public final class ActivityInstaBinding {
  private final View rootView;
  public final Toolbar toolbar;
  public final WebView webview;
  public final ProgressBar webProgress;

  private ActivityInstaBinding(View rootView) {
    this.rootView = rootView;
    toolbar = rootView.findViewById(R.id.toolbar);
    webview = rootView.findViewById(R.id.webview);
    webProgress = rootView.findViewById(R.id.web_progress);
  }

  public View getRoot() {
    return rootView;
  }

  public static ActivityInstaBinding inflate(LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are ignored until the caller attaches getRoot,
    // typically through setContentView.
    return new ActivityInstaBinding(inflater.inflate(R.layout.activity_insta, null, false));
  }
}
