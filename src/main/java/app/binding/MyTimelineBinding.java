/*
 * Binds the activity_my_timeline screen: a RelativeLayout root holding a calendar, a calendar
 * recycler, two tab labels and several included sections. bind looks up each view in a fixed
 * order. For each included layout it finds the include's root by its include ID and passes it to
 * that section's own bind, so the result nests InsightSectionBinding, TimelineSectionBinding,
 * AdsBinding and ToolbarActivityBinding. A missing ID ends the lookup and throws with that ID's
 * name, and a nested bind can also throw for its own children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.common.module.view.CustomRecyclerView;
import com.sm.maptimeline.R;

public final class MyTimelineBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final InsightSectionBinding insightSection;

  @NonNull
  public final TimelineSectionBinding timelineSection;

  @NonNull
  public final AppCompatImageView showOnMapIcon;

  @NonNull
  public final LinearLayout llSelectOption;

  @NonNull
  public final RelativeLayout llToolbarBack;

  @NonNull
  public final AdsBinding rlAds;

  @NonNull
  public final CustomRecyclerView calendarRecycler;

  @NonNull
  public final ToolbarActivityBinding toolbarSection;

  @NonNull
  public final AppCompatTextView insightsTab;

  @NonNull
  public final AppCompatTextView timelineTab;

  private MyTimelineBinding(@NonNull RelativeLayout rootView, @NonNull CalendarView cvDateSelect,
      @NonNull InsightSectionBinding includeShowInsight,
      @NonNull TimelineSectionBinding includeShowTimeline,
      @NonNull AppCompatImageView ivShowOnMap, @NonNull LinearLayout llSelectOption,
      @NonNull RelativeLayout llToolbarBack, @NonNull AdsBinding rlAds,
      @NonNull CustomRecyclerView rvCalender, @NonNull ToolbarActivityBinding tbMain,
      @NonNull AppCompatTextView tvInsights, @NonNull AppCompatTextView tvTimeline) {
    this.rootView = rootView;
    this.calendarView = cvDateSelect;
    this.insightSection = includeShowInsight;
    this.timelineSection = includeShowTimeline;
    this.showOnMapIcon = ivShowOnMap;
    this.llSelectOption = llSelectOption;
    this.llToolbarBack = llToolbarBack;
    this.rlAds = rlAds;
    this.calendarRecycler = rvCalender;
    this.toolbarSection = tbMain;
    this.insightsTab = tvInsights;
    this.timelineTab = tvTimeline;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent no layout parameters come from a container, and the root is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so attachToParent true with a null parent cannot
    // be honoured.
    View root = inflater.inflate(R.layout.activity_my_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyTimelineBinding bind(@NonNull View rootView) {
    // id is overwritten before every lookup, so the exception below names the first view missing
    // in this order.
    int id;
    missingId: {
      id = R.id.cvDateSelect;
      CalendarView cvDateSelect = ViewBindings.findChildViewById(rootView, id);
      if (cvDateSelect == null) {
        break missingId;
      }

      id = R.id.includeShowInsight;
      // The include is found as a plain View because its class is set by the included layout. The
      // section binding then resolves that layout's children, and any child missing there throws
      // from InsightSectionBinding.bind rather than from this method.
      View includeShowInsight = ViewBindings.findChildViewById(rootView, id);
      if (includeShowInsight == null) {
        break missingId;
      }
      InsightSectionBinding binding_includeShowInsight = InsightSectionBinding.bind(includeShowInsight);

      id = R.id.includeShowTimeline;
      View includeShowTimeline = ViewBindings.findChildViewById(rootView, id);
      if (includeShowTimeline == null) {
        break missingId;
      }
      TimelineSectionBinding binding_includeShowTimeline = TimelineSectionBinding.bind(includeShowTimeline);

      id = R.id.ivShowOnMap;
      AppCompatImageView ivShowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (ivShowOnMap == null) {
        break missingId;
      }

      id = R.id.llSelectOption;
      LinearLayout llSelectOption = ViewBindings.findChildViewById(rootView, id);
      if (llSelectOption == null) {
        break missingId;
      }

      id = R.id.llToolbarBack;
      RelativeLayout llToolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (llToolbarBack == null) {
        break missingId;
      }

      id = R.id.rlAds;
      View rlAds = ViewBindings.findChildViewById(rootView, id);
      if (rlAds == null) {
        break missingId;
      }
      // AdsBinding.bind casts this view to RelativeLayout, so the root of the included ad layout
      // must be one.
      AdsBinding binding_rlAds = AdsBinding.bind(rlAds);

      id = R.id.rvCalender;
      CustomRecyclerView rvCalender = ViewBindings.findChildViewById(rootView, id);
      if (rvCalender == null) {
        break missingId;
      }

      // This ID comes from com.module.R rather than the app's R. ToolbarActivityBinding.bind then
      // treats the found view as the Toolbar itself and searches inside it for its icons and
      // title.
      id = com.module.R.id.tbMain;
      View tbMain = ViewBindings.findChildViewById(rootView, id);
      if (tbMain == null) {
        break missingId;
      }
      ToolbarActivityBinding binding_tbMain = ToolbarActivityBinding.bind(tbMain);

      id = R.id.tvInsights;
      AppCompatTextView tvInsights = ViewBindings.findChildViewById(rootView, id);
      if (tvInsights == null) {
        break missingId;
      }

      id = R.id.tvTimeline;
      AppCompatTextView tvTimeline = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeline == null) {
        break missingId;
      }

      return new MyTimelineBinding((RelativeLayout) rootView, cvDateSelect, binding_includeShowInsight,
          binding_includeShowTimeline, ivShowOnMap, llSelectOption, llToolbarBack, binding_rlAds,
          rvCalender, binding_tbMain, tvInsights, tvTimeline);
    }
    // Only lookups made directly in this method reach here. Failures inside nested binds throw
    // their own exceptions, and wrong view classes throw ClassCastException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
