package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.common.module.view.CustomRecyclerView;
import com.sm.maptimeline.R;

/**
 * Binding for the section_timeline include of activity_my_timeline: the day's list and its empty
 * state. timelineContainer and the root are the same RelativeLayout.
 */
public final class TimelineSectionBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EmptyStateBinding emptyView;

  @NonNull
  public final CustomRecyclerView rvTimeline;

  @NonNull
  public final RelativeLayout timelineContainer;

  private TimelineSectionBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyStateBinding emptyView, @NonNull CustomRecyclerView rvTimeline,
      @NonNull RelativeLayout timelineContainer) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.rvTimeline = rvTimeline;
    this.timelineContainer = timelineContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // An included layout is found by the id on its include tag and then wrapped by its own
      // binding. That binding checks its own children and can throw for them too.
      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      EmptyStateBinding binding_emptyView = EmptyStateBinding.bind(emptyView);

      id = R.id.rvTimeline;
      CustomRecyclerView rvTimeline = ViewBindings.findChildViewById(rootView, id);
      if (rvTimeline == null) {
        break missingId;
      }

      // timelineContainer is the root itself, not a child lookup, so it can only fail the cast.
      RelativeLayout timelineContainer = (RelativeLayout) rootView;

      // The cast requires a RelativeLayout root, or ClassCastException is thrown.
      return new TimelineSectionBinding((RelativeLayout) rootView, binding_emptyView, rvTimeline,
          timelineContainer);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
