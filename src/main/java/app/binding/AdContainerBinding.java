package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

/**
 * adContainer and the root are the same RelativeLayout (layout_ads). No child lookup is made, so
 * there is no missing-view path.
 */
public final class AdContainerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout adContainer;

  private AdContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout adContainer) {
    this.rootView = rootView;
    this.adContainer = adContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdContainerBinding bind(@NonNull View rootView) {
    // Gives a NullPointerException named "rootView" instead of failing inside the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout adContainer = (RelativeLayout) rootView;

    return new AdContainerBinding((RelativeLayout) rootView, adContainer);
  }
}
