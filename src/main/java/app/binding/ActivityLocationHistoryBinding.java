/*
 * Wraps the view tree of activity_location_history in one object of final view fields, so callers
 * reach the toolbar, the ad include and nine text fields without their own lookups. Either inflate
 * overload parses the layout and hands the new root to bind, which can also take a root that
 * already exists. bind checks the ids in a fixed order, wrapping the two includes in their own
 * bindings as it reaches them, and either returns an instance with every field set or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

/**
 * Typed references for activity_location_history: toolbar and ad includes and the text fields of
 * one saved location.
 */
public final class ActivityLocationHistoryBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdsBinding adLayout;

  /**
   * Built by ToolbarLocationHistoryBinding.bind, so by the time it is stored, its back, share and
   * title views have already been found.
   */
  @NonNull
  public final ToolbarLocationHistoryBinding toolbar;

  @NonNull
  public final AppCompatTextView tvAddress;

  @NonNull
  public final AppCompatTextView tvCity;

  @NonNull
  public final AppCompatTextView tvCountry;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvFeatureName;

  @NonNull
  public final AppCompatTextView tvPincode;

  @NonNull
  public final AppCompatTextView tvState;

  @NonNull
  public final AppCompatTextView tvTimeFrom;

  @NonNull
  public final AppCompatTextView tvTimeTo;

  private ActivityLocationHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull AdsBinding adLayout, @NonNull ToolbarLocationHistoryBinding toolbar,
      @NonNull AppCompatTextView tvAddress, @NonNull AppCompatTextView tvCity,
      @NonNull AppCompatTextView tvCountry, @NonNull AppCompatTextView tvDate,
      @NonNull AppCompatTextView tvFeatureName, @NonNull AppCompatTextView tvPincode,
      @NonNull AppCompatTextView tvState, @NonNull AppCompatTextView tvTimeFrom,
      @NonNull AppCompatTextView tvTimeTo) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.toolbar = toolbar;
    this.tvAddress = tvAddress;
    this.tvCity = tvCity;
    this.tvCountry = tvCountry;
    this.tvDate = tvDate;
    this.tvFeatureName = tvFeatureName;
    this.tvPincode = tvPincode;
    this.tvState = tvState;
    this.tvTimeFrom = tvTimeFrom;
    this.tvTimeTo = tvTimeTo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocationHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes produce no LayoutParams; callers that need
    // them pass a parent through the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocationHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params. attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_location_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocationHistoryBinding bind(@NonNull View rootView) {
    // A break out of missingId leaves id at the lookup that failed; ids are checked in the order
    // written, so with tvCity and tvDate both absent, tvCity is the one named.
    int id;
    missingId: {
      // An included layout is found by the id on its include tag and then wrapped by its own
      // binding. That binding checks its own children and can throw for them too.
      id = R.id.adLayout;
      // findChildViewById searches under rootView and yields null when rootView is not a
      // ViewGroup, so such a root fails here and is reported as missing adLayout.
      View adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }
      AdsBinding binding_adLayout = AdsBinding.bind(adLayout);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarLocationHistoryBinding.bind needs a Toolbar root holding ivBack, ivShare and
      // tvToolbarTitle; if one is absent it throws for that child, and the text fields below are
      // never checked.
      ToolbarLocationHistoryBinding binding_toolbar = ToolbarLocationHistoryBinding.bind(toolbar);

      id = R.id.tvAddress;
      // The generic result is cast on assignment, so a view under this id that is not an
      // AppCompatTextView throws ClassCastException instead of reaching the break.
      AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvCity;
      AppCompatTextView tvCity = ViewBindings.findChildViewById(rootView, id);
      if (tvCity == null) {
        break missingId;
      }

      id = R.id.tvCountry;
      AppCompatTextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tvDate;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvFeatureName;
      AppCompatTextView tvFeatureName = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureName == null) {
        break missingId;
      }

      id = R.id.tvPincode;
      AppCompatTextView tvPincode = ViewBindings.findChildViewById(rootView, id);
      if (tvPincode == null) {
        break missingId;
      }

      id = R.id.tvState;
      AppCompatTextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tvTimeFrom;
      AppCompatTextView tvTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeFrom == null) {
        break missingId;
      }

      id = R.id.tvTimeTo;
      AppCompatTextView tvTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeTo == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, or ClassCastException is thrown.
      return new ActivityLocationHistoryBinding((RelativeLayout) rootView, binding_adLayout,
          binding_toolbar, tvAddress, tvCity, tvCountry, tvDate, tvFeatureName, tvPincode, tvState,
          tvTimeFrom, tvTimeTo);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full name, of the form package:id/tvCity, so the message shows
    // which layout entry to restore.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
