/*
 * Binds the activity_settings screen: seven LinearLayout rows, an included ad container and an
 * included settings toolbar under a RelativeLayout root. bind resolves the rows first, then wraps
 * the two includes with AdsBinding and ToolbarSettingsBinding, so the holder exposes nested
 * bindings for them rather than raw views. Any lookup that returns null jumps to a
 * NullPointerException carrying that ID's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

public final class SettingsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llCheckUpdate;

  @NonNull
  public final LinearLayout llConsent;

  @NonNull
  public final LinearLayout llInApp;

  @NonNull
  public final LinearLayout llLicenses;

  @NonNull
  public final LinearLayout llPrivacy;

  @NonNull
  public final LinearLayout llRateApp;

  @NonNull
  public final LinearLayout llShareApp;

  @NonNull
  public final AdsBinding rlAds;

  @NonNull
  public final ToolbarSettingsBinding tbMain;

  private SettingsBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout llCheckUpdate,
      @NonNull LinearLayout llConsent, @NonNull LinearLayout llInApp,
      @NonNull LinearLayout llLicenses, @NonNull LinearLayout llPrivacy,
      @NonNull LinearLayout llRateApp, @NonNull LinearLayout llShareApp, @NonNull AdsBinding rlAds,
      @NonNull ToolbarSettingsBinding tbMain) {
    this.rootView = rootView;
    this.llCheckUpdate = llCheckUpdate;
    this.llConsent = llConsent;
    this.llInApp = llInApp;
    this.llLicenses = llLicenses;
    this.llPrivacy = llPrivacy;
    this.llRateApp = llRateApp;
    this.llShareApp = llShareApp;
    this.rlAds = rlAds;
    this.tbMain = tbMain;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent only after inflation and only when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // The lookup stops at the first null. For example, if both llPrivacy and llShareApp are
    // absent, only llPrivacy is reported, because it is checked earlier.
    int id;
    missingId: {
      id = R.id.llCheckUpdate;
      LinearLayout llCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (llCheckUpdate == null) {
        break missingId;
      }

      id = R.id.llConsent;
      LinearLayout llConsent = ViewBindings.findChildViewById(rootView, id);
      if (llConsent == null) {
        break missingId;
      }

      id = R.id.llInApp;
      LinearLayout llInApp = ViewBindings.findChildViewById(rootView, id);
      if (llInApp == null) {
        break missingId;
      }

      id = R.id.llLicenses;
      LinearLayout llLicenses = ViewBindings.findChildViewById(rootView, id);
      if (llLicenses == null) {
        break missingId;
      }

      id = R.id.llPrivacy;
      LinearLayout llPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacy == null) {
        break missingId;
      }

      id = R.id.llRateApp;
      LinearLayout llRateApp = ViewBindings.findChildViewById(rootView, id);
      if (llRateApp == null) {
        break missingId;
      }

      id = R.id.llShareApp;
      LinearLayout llShareApp = ViewBindings.findChildViewById(rootView, id);
      if (llShareApp == null) {
        break missingId;
      }

      id = R.id.rlAds;
      // The ad include is found as a plain View; AdsBinding.bind then casts it to RelativeLayout
      // and throws ClassCastException if it is not one.
      View rlAds = ViewBindings.findChildViewById(rootView, id);
      if (rlAds == null) {
        break missingId;
      }
      AdsBinding binding_rlAds = AdsBinding.bind(rlAds);

      // This ID comes from com.module.R. ToolbarSettingsBinding.bind treats the found view as the
      // Toolbar itself and searches inside it for ivEnd, ivInApp, ivRateHome and tvToolbarTitle.
      id = com.module.R.id.tbMain;
      View tbMain = ViewBindings.findChildViewById(rootView, id);
      if (tbMain == null) {
        break missingId;
      }
      ToolbarSettingsBinding binding_tbMain = ToolbarSettingsBinding.bind(tbMain);

      // The cast requires the layout root to be a RelativeLayout.
      return new SettingsBinding((RelativeLayout) rootView, llCheckUpdate, llConsent, llInApp,
          llLicenses, llPrivacy, llRateApp, llShareApp, binding_rlAds, binding_tbMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
