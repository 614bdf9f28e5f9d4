/*
 * Inflates activity_login and holds its toolbar, web view and pull-to-refresh layout, each found
 * once by id and null if the layout lacks it; the caller shows getRoot as its content.
 */
package com.selrivel.videosocialdownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.genz2chill.downloader.videosocials.R;

/** View binding for activity_login, of the shape that view binding generates. */
public final class ActivityLoginBinding {
  private final View rootView;
  public final Toolbar toolbar;
  public final WebView webView;
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ActivityLoginBinding(View rootView) {
    this.rootView = rootView;
    toolbar = rootView.findViewById(R.id.toolbar);
    webView = rootView.findViewById(R.id.web_view);
    swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
  }

  public View getRoot() {
    return rootView;
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    // Inflated without a parent, so nothing is attached here and the root takes its layout
    // parameters from the view it is later added to.
    return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
  }
}
