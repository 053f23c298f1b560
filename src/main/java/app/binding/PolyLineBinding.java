/*
 * Binds the activity_poly_line screen: a RelativeLayout root with a CalendarView, a RelativeLayout
 * exposed as llToolbarBack, and an included toolbar wrapped in ToolbarActivityBinding. inflate
 * creates the view and passes it to bind. bind checks the three IDs in order and throws naming the
 * first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

public final class PolyLineBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final RelativeLayout llToolbarBack;

  @NonNull
  public final ToolbarActivityBinding tbMain;

  private PolyLineBinding(@NonNull RelativeLayout rootView, @NonNull CalendarView cvDateSelect,
      @NonNull RelativeLayout llToolbarBack, @NonNull ToolbarActivityBinding tbMain) {
    this.rootView = rootView;
    this.calendarView = cvDateSelect;
    this.llToolbarBack = llToolbarBack;
    this.tbMain = tbMain;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PolyLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout parameters are applied and the root is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PolyLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the optional addView afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_poly_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PolyLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cvDateSelect;
      CalendarView cvDateSelect = ViewBindings.findChildViewById(rootView, id);
      if (cvDateSelect == null) {
        break missingId;
      }

      id = R.id.llToolbarBack;
      RelativeLayout llToolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (llToolbarBack == null) {
        break missingId;
      }

      // This ID comes from com.module.R. The found view is handed to ToolbarActivityBinding.bind,
      // which requires it to be a Toolbar containing ivBack, ivCalender, ivShare, ivSort and
      // tvActivityTitle.
      id = com.module.R.id.tbMain;
      View tbMain = ViewBindings.findChildViewById(rootView, id);
      if (tbMain == null) {
        break missingId;
      }
      ToolbarActivityBinding binding_tbMain = ToolbarActivityBinding.bind(tbMain);

      return new PolyLineBinding((RelativeLayout) rootView, cvDateSelect, llToolbarBack, binding_tbMain);
    }
    // id still holds the ID whose lookup returned null, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
