/*
 * Inflates fragment_settings and holds its grid view and version text, each found once by id.
 */
package com.selrivel.videosocialdownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.genz2chill.downloader.videosocials.R;

/** View binding for fragment_settings, of the shape that view binding generates. */
public final class FragmentSettingsBinding {
  private final View rootView;
  public final GridView gridview;
  public final TextView tvVersion;

  private FragmentSettingsBinding(View rootView) {
    this.rootView = rootView;
    gridview = rootView.findViewById(R.id.gridview);
    tvVersion = rootView.findViewById(R.id.tv_version);
  }

  public View getRoot() {
    return rootView;
  }

  public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters of the parent's type; attaching
    // happens separately below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) parent.addView(root);
    return new FragmentSettingsBinding(root);
  }
}
