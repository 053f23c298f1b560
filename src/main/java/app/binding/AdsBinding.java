/*
 * Wraps an already inflated ad container in a typed holder. bind casts the given root to
 * RelativeLayout and stores that one object as both the private root and the public layoutAds
 * field.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public final class AdsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutAds;

  private AdsBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout layoutAds) {
    this.rootView = rootView;
    this.layoutAds = layoutAds;
  }

  @NonNull
  public static AdsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here because the root itself is the ad container, so a root that is
    // not a RelativeLayout fails with ClassCastException.
    RelativeLayout layoutAds = (RelativeLayout) rootView;

    return new AdsBinding((RelativeLayout) rootView, layoutAds);
  }
}
