/*
 * Binds the item_horizontal_calendar_view layout, whose LinearLayout root also serves as the
 * dateLayout field, plus two text children found by ID. inflate builds the view and delegates to
 * bind. bind returns the holder or throws naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

public final class HorizontalCalendarItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView dayText;

  private HorizontalCalendarItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llDate, @NonNull AppCompatTextView tvDate,
      @NonNull AppCompatTextView tvDay) {
    this.rootView = rootView;
    this.dateLayout = llDate;
    this.dateText = tvDate;
    this.dayText = tvDay;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalCalendarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation; a true attachToParent adds it afterwards and
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_horizontal_calendar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalCalendarItemBinding bind(@NonNull View rootView) {
    // id tracks the last lookup, so the throw below reports which of tvDate or tvDay was absent;
    // tvDate is checked first.
    int id;
    missingId: {
      // The root is cast instead of looked up because the child search never examines the root
      // itself, so rootView and dateLayout are one object.
      LinearLayout llDate = (LinearLayout) rootView;

      id = R.id.tvDate;
      AppCompatTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDay;
      AppCompatTextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      return new HorizontalCalendarItemBinding((LinearLayout) rootView, llDate, tvDate, tvDay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
