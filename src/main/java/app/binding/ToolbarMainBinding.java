/*
 * Wraps an already inflated Toolbar with its title and three text buttons. With no inflate method,
 * a parent binding passes the include's root to bind. bind checks btnRateApp, btnRemoveAds,
 * btnSettings and tvTitle in that order, returning only when all four are present and otherwise
 * throwing for the first one absent.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

/**
 * Binding for the toolbar_main include of activity_main: the title and three text buttons.
 */
public final class ToolbarMainBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final AppCompatTextView btnRateApp;

  @NonNull
  public final AppCompatTextView btnRemoveAds;

  @NonNull
  public final AppCompatTextView btnSettings;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ToolbarMainBinding(@NonNull Toolbar rootView, @NonNull AppCompatTextView btnRateApp,
      @NonNull AppCompatTextView btnRemoveAds, @NonNull AppCompatTextView btnSettings,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnRateApp = btnRateApp;
    this.btnRemoveAds = btnRemoveAds;
    this.btnSettings = btnSettings;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarMainBinding bind(@NonNull View rootView) {
    // Rewritten before each lookup, so after a break it holds the id that failed; the cast to
    // Toolbar runs only once all four children are found.
    int id;
    missingId: {
      id = R.id.btnRateApp;
      AppCompatTextView btnRateApp = ViewBindings.findChildViewById(rootView, id);
      if (btnRateApp == null) {
        break missingId;
      }

      id = R.id.btnRemoveAds;
      AppCompatTextView btnRemoveAds = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveAds == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      AppCompatTextView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      // As with the three lookups before it, a view under this id of another class fails the
      // assignment cast with ClassCastException instead of reaching the break.
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a Toolbar root, or ClassCastException is thrown.
      return new ToolbarMainBinding((Toolbar) rootView, btnRateApp, btnRemoveAds, btnSettings,
          tvTitle);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
