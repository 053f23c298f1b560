/*
 * Gives typed access to the six views of the item_history_data layout, whose root is a
 * ConstraintLayout. inflate builds the layout and hands its root to bind. bind looks up each child
 * by ID in a fixed order and builds the holder only when all are found; otherwise it throws naming
 * the first missing ID. Callers read the public fields, and getRoot returns the layout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;
import com.sm.maptimeline.utils.view.TimelineView;

public final class HistoryDataItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView physicalActivityIcon;

  @NonNull
  public final LinearLayout llHistoryData;

  @NonNull
  public final TimelineView tlvDashLine;

  @NonNull
  public final AppCompatTextView tvAddress;

  @NonNull
  public final AppCompatTextView tvTime;

  @NonNull
  public final AppCompatTextView tvTitle;

  private HistoryDataItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivPysicalActivity, @NonNull LinearLayout llHistoryData,
      @NonNull TimelineView tlvDashLine, @NonNull AppCompatTextView tvAddress,
      @NonNull AppCompatTextView tvTime, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.physicalActivityIcon = ivPysicalActivity;
    this.llHistoryData = llHistoryData;
    this.tlvDashLine = tlvDashLine;
    this.tvAddress = tvAddress;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets a non-null parent supply layout parameters without
    // adding the view. The add happens below only on request, so a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_history_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryDataItemBinding bind(@NonNull View rootView) {
    // id holds the ID of the most recent lookup, so when a break leaves the block it names the
    // view that was not found. For example, if tvAddress is absent, the message names tvAddress
    // even though tvTime and tvTitle were never checked.
    int id;
    missingId: {
      id = R.id.ivPysicalActivity;
      // findChildViewById searches the root's descendants but not the root itself, and returns
      // null when nothing matches. A match of another class fails with ClassCastException at this
      // assignment rather than taking the missing-ID path.
      AppCompatImageView ivPysicalActivity = ViewBindings.findChildViewById(rootView, id);
      if (ivPysicalActivity == null) {
        break missingId;
      }

      id = R.id.llHistoryData;
      LinearLayout llHistoryData = ViewBindings.findChildViewById(rootView, id);
      if (llHistoryData == null) {
        break missingId;
      }

      id = R.id.tlvDashLine;
      TimelineView tlvDashLine = ViewBindings.findChildViewById(rootView, id);
      if (tlvDashLine == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvTime;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new HistoryDataItemBinding((ConstraintLayout) rootView, ivPysicalActivity,
          llHistoryData, tlvDashLine, tvAddress, tvTime, tvTitle);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
