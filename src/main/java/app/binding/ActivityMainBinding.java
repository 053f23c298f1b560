package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

/**
 * Typed references for activity_main: the main toolbar and ad includes, the address line and the
 * My Timeline and My Places rows with their buttons.
 */
public final class ActivityMainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdsBinding adLayout;

  @NonNull
  public final AppCompatTextView btnMyPlaces;

  @NonNull
  public final AppCompatTextView btnMyTimeline;

  @NonNull
  public final LinearLayout layoutMyPlaces;

  @NonNull
  public final LinearLayout layoutMyTimeline;

  @NonNull
  public final ToolbarMainBinding toolbar;

  @NonNull
  public final AppCompatTextView tvAddress;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull AdsBinding adLayout,
      @NonNull AppCompatTextView btnMyPlaces, @NonNull AppCompatTextView btnMyTimeline,
      @NonNull LinearLayout layoutMyPlaces, @NonNull LinearLayout layoutMyTimeline,
      @NonNull ToolbarMainBinding toolbar, @NonNull AppCompatTextView tvAddress) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.btnMyPlaces = btnMyPlaces;
    this.btnMyTimeline = btnMyTimeline;
    this.layoutMyPlaces = layoutMyPlaces;
    this.layoutMyTimeline = layoutMyTimeline;
    this.toolbar = toolbar;
    this.tvAddress = tvAddress;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params. attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // An included layout is found by the id on its include tag and then wrapped by its own
      // binding. That binding checks its own children and can throw for them too.
      id = R.id.adLayout;
      View adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }
      AdsBinding binding_adLayout = AdsBinding.bind(adLayout);

      id = R.id.btnMyPlaces;
      AppCompatTextView btnMyPlaces = ViewBindings.findChildViewById(rootView, id);
      if (btnMyPlaces == null) {
        break missingId;
      }

      id = R.id.btnMyTimeline;
      AppCompatTextView btnMyTimeline = ViewBindings.findChildViewById(rootView, id);
      if (btnMyTimeline == null) {
        break missingId;
      }

      id = R.id.layoutMyPlaces;
      LinearLayout layoutMyPlaces = ViewBindings.findChildViewById(rootView, id);
      if (layoutMyPlaces == null) {
        break missingId;
      }

      id = R.id.layoutMyTimeline;
      LinearLayout layoutMyTimeline = ViewBindings.findChildViewById(rootView, id);
      if (layoutMyTimeline == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarMainBinding binding_toolbar = ToolbarMainBinding.bind(toolbar);

      id = R.id.tvAddress;
      AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, or ClassCastException is thrown.
      return new ActivityMainBinding((RelativeLayout) rootView, binding_adLayout, btnMyPlaces,
          btnMyTimeline, layoutMyPlaces, layoutMyTimeline, binding_toolbar, tvAddress);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
