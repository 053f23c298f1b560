package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * statusBar and the root are the same View (layout_status_bar), sized to the status bar by the
 * screen. No child lookup is made, so there is no missing-view path.
 */
public final class NavigationBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View statusBar;

  private NavigationBinding(@NonNull View rootView, @NonNull View statusBar) {
    this.rootView = rootView;
    this.statusBar = statusBar;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationBinding bind(@NonNull View rootView) {
    // Gives a NullPointerException named "rootView" for a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    View statusBar = rootView;

    return new NavigationBinding(rootView, statusBar);
  }
}
