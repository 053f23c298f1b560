package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

/**
 * bannerContainer and the root are the same RelativeLayout (layout_ads). No child lookup is made,
 * so there is no missing-view path.
 */
public final class AdBannerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bannerContainer;

  private AdBannerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bannerContainer) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdBannerBinding bind(@NonNull View rootView) {
    // Gives a NullPointerException named "rootView" instead of failing inside the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout bannerContainer = (RelativeLayout) rootView;

    return new AdBannerBinding((RelativeLayout) rootView, bannerContainer);
  }
}
