/*
 * Collects the four activity bars and their eight texts from one already inflated view into final
 * fields; there is no inflate method, so the caller must pass bind a root that already exists.
 * bind checks the four bars, then takes the root itself as insightsContainer, then checks the
 * eight texts, and returns an instance only when all twelve children were found. A failed lookup
 * leaves its id behind and ends in a NullPointerException naming it.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

/**
 * Binding for the section_insight include of activity_my_timeline: one bar (CardView) and two
 * minute texts per activity. insightsContainer and the root are the same LinearLayout.
 */
public final class InsightSectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvBicycle;

  @NonNull
  public final CardView cvRunning;

  @NonNull
  public final CardView cvVehicle;

  @NonNull
  public final CardView cvWalk;

  /**
   * Holds the same LinearLayout as rootView, so changes made through this field and through
   * getRoot act on one view.
   */
  @NonNull
  public final LinearLayout insightsContainer;

  @NonNull
  public final AppCompatTextView tvBicycleDuration;

  @NonNull
  public final AppCompatTextView tvBicycleTime;

  @NonNull
  public final AppCompatTextView tvRunningDuration;

  @NonNull
  public final AppCompatTextView tvRunningTime;

  @NonNull
  public final AppCompatTextView tvVehicleDuration;

  @NonNull
  public final AppCompatTextView tvVehicleTime;

  @NonNull
  public final AppCompatTextView tvWalkDuration;

  @NonNull
  public final AppCompatTextView tvWalkTime;

  /**
   * Private, so bind is the only caller; insightsContainer and rootView arrive as the same
   * reference.
   */
  private InsightSectionBinding(@NonNull LinearLayout rootView, @NonNull CardView cvBicycle,
      @NonNull CardView cvRunning, @NonNull CardView cvVehicle, @NonNull CardView cvWalk,
      @NonNull LinearLayout insightsContainer, @NonNull AppCompatTextView tvBicycleDuration,
      @NonNull AppCompatTextView tvBicycleTime, @NonNull AppCompatTextView tvRunningDuration,
      @NonNull AppCompatTextView tvRunningTime, @NonNull AppCompatTextView tvVehicleDuration,
      @NonNull AppCompatTextView tvVehicleTime, @NonNull AppCompatTextView tvWalkDuration,
      @NonNull AppCompatTextView tvWalkTime) {
    this.rootView = rootView;
    this.cvBicycle = cvBicycle;
    this.cvRunning = cvRunning;
    this.cvVehicle = cvVehicle;
    this.cvWalk = cvWalk;
    this.insightsContainer = insightsContainer;
    this.tvBicycleDuration = tvBicycleDuration;
    this.tvBicycleTime = tvBicycleTime;
    this.tvRunningDuration = tvRunningDuration;
    this.tvRunningTime = tvRunningTime;
    this.tvVehicleDuration = tvVehicleDuration;
    this.tvVehicleTime = tvVehicleTime;
    this.tvWalkDuration = tvWalkDuration;
    this.tvWalkTime = tvWalkTime;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsightSectionBinding bind(@NonNull View rootView) {
    // id is rewritten before every lookup; a break leaves it at the failing id, which the code
    // after the block turns into the error message.
    int id;
    missingId: {
      id = R.id.cvBicycle;
      // findChildViewById searches under rootView; a root that is not a ViewGroup yields null
      // here, so such a root is reported as missing cvBicycle before the cast below can fail.
      CardView cvBicycle = ViewBindings.findChildViewById(rootView, id);
      if (cvBicycle == null) {
        break missingId;
      }

      id = R.id.cvRunning;
      CardView cvRunning = ViewBindings.findChildViewById(rootView, id);
      if (cvRunning == null) {
        break missingId;
      }

      id = R.id.cvVehicle;
      CardView cvVehicle = ViewBindings.findChildViewById(rootView, id);
      if (cvVehicle == null) {
        break missingId;
      }

      id = R.id.cvWalk;
      CardView cvWalk = ViewBindings.findChildViewById(rootView, id);
      if (cvWalk == null) {
        break missingId;
      }

      // insightsContainer is the root itself, not a child lookup, so it can only fail the cast.
      LinearLayout insightsContainer = (LinearLayout) rootView;

      // Order matters for the error: with a FrameLayout root that holds all four bars but lacks
      // tvWalkTime, the cast above throws ClassCastException first and the missing text is never
      // reported.
      id = R.id.tvBicycleDuration;
      AppCompatTextView tvBicycleDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvBicycleDuration == null) {
        break missingId;
      }

      id = R.id.tvBicycleTime;
      AppCompatTextView tvBicycleTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBicycleTime == null) {
        break missingId;
      }

      id = R.id.tvRunningDuration;
      AppCompatTextView tvRunningDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvRunningDuration == null) {
        break missingId;
      }

      id = R.id.tvRunningTime;
      AppCompatTextView tvRunningTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRunningTime == null) {
        break missingId;
      }

      id = R.id.tvVehicleDuration;
      AppCompatTextView tvVehicleDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleDuration == null) {
        break missingId;
      }

      id = R.id.tvVehicleTime;
      AppCompatTextView tvVehicleTime = ViewBindings.findChildViewById(rootView, id);
      if (tvVehicleTime == null) {
        break missingId;
      }

      id = R.id.tvWalkDuration;
      AppCompatTextView tvWalkDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvWalkDuration == null) {
        break missingId;
      }

      id = R.id.tvWalkTime;
      // Last lookup; a view under this id of another class fails the assignment cast with
      // ClassCastException instead of reaching the break.
      AppCompatTextView tvWalkTime = ViewBindings.findChildViewById(rootView, id);
      if (tvWalkTime == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or ClassCastException is thrown.
      return new InsightSectionBinding((LinearLayout) rootView, cvBicycle, cvRunning, cvVehicle,
          cvWalk, insightsContainer, tvBicycleDuration, tvBicycleTime, tvRunningDuration,
          tvRunningTime, tvVehicleDuration, tvVehicleTime, tvWalkDuration, tvWalkTime);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns id into the full resource name, ending in id/tvWalkTime when that text
    // is the first one absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
