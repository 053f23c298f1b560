/*
 * Binds the settings toolbar include: a Toolbar root exposed as tbMain, plus three image views and
 * a title. IDs come from two resource classes: ivEnd and tvToolbarTitle from com.module.R,
 * imported here as R, and ivInApp and ivRateHome from the app's R, so the views must carry IDs
 * from both sets. SettingsBinding calls bind with the include's root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.module.R;

public final class ToolbarSettingsBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final AppCompatImageView ivEnd;

  @NonNull
  public final AppCompatImageView ivInApp;

  @NonNull
  public final AppCompatImageView ivRateHome;

  @NonNull
  public final Toolbar tbMain;

  @NonNull
  public final AppCompatTextView tvToolbarTitle;

  private ToolbarSettingsBinding(@NonNull Toolbar rootView, @NonNull AppCompatImageView ivEnd,
      @NonNull AppCompatImageView ivInApp, @NonNull AppCompatImageView ivRateHome,
      @NonNull Toolbar tbMain, @NonNull AppCompatTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.ivEnd = ivEnd;
    this.ivInApp = ivInApp;
    this.ivRateHome = ivRateHome;
    this.tbMain = tbMain;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @NonNull
  public static ToolbarSettingsBinding bind(@NonNull View rootView) {
    // id tracks the last lookup so the exception names the first missing view in the order ivEnd,
    // ivInApp, ivRateHome, tvToolbarTitle.
    int id;
    missingId: {
      id = R.id.ivEnd;
      AppCompatImageView ivEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivEnd == null) {
        break missingId;
      }

      // Fully qualified because the plain R in this file refers to com.module.R.
      id = com.sm.maptimeline.R.id.ivInApp;
      AppCompatImageView ivInApp = ViewBindings.findChildViewById(rootView, id);
      if (ivInApp == null) {
        break missingId;
      }

      id = com.sm.maptimeline.R.id.ivRateHome;
      AppCompatImageView ivRateHome = ViewBindings.findChildViewById(rootView, id);
      if (ivRateHome == null) {
        break missingId;
      }

      // The root is cast, not looked up, because the child search never checks the root itself;
      // rootView and tbMain are the same Toolbar.
      Toolbar tbMain = (Toolbar) rootView;

      id = R.id.tvToolbarTitle;
      AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      return new ToolbarSettingsBinding((Toolbar) rootView, ivEnd, ivInApp, ivRateHome, tbMain,
          tvToolbarTitle);
    }
    // getResourceName resolves IDs from either resource class, so the message works for both sets.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
