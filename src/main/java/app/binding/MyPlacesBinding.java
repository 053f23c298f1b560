/*
 * Wraps activity_my_places in one object of final view fields: the from and to date views and
 * their buttons, the sort and menu views, the list, and three included sections, each wrapped in
 * its own binding. The inflate overloads parse the layout and hand the root to bind. bind walks
 * the ids in a fixed order and either returns an instance with every field set or throws on the
 * first absent view. Included sections are bound as they are reached, so a failure inside one
 * stops the walk before later ids are checked.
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

import com.common.module.view.CustomRecyclerView;
import com.sm.maptimeline.R;

/**
 * Typed references for activity_my_places: status bar and toolbar includes, the from/to date and
 * sort buttons, the list and its empty state.
 */
public final class MyPlacesBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Built by EmptyStateBinding.bind, which needs a LinearLayout root holding ivEmptyImage,
   * tvEmptyMessage and tvEmptyTitle.
   */
  @NonNull
  public final EmptyStateBinding emptyState;

  @NonNull
  public final AppCompatTextView fromDate;

  @NonNull
  public final LinearLayout fromDateButton;

  @NonNull
  public final LinearLayout menuButton;

  /**
   * NavigationBinding.bind makes no child lookups and accepts any View, so this include can only
   * be missing, never incomplete.
   */
  @NonNull
  public final NavigationBinding navigation;

  @NonNull
  public final CustomRecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView sortBy;

  @NonNull
  public final AppCompatTextView toDate;

  @NonNull
  public final LinearLayout toDateButton;

  @NonNull
  public final ToolbarPlacesBinding toolbar;

  private MyPlacesBinding(@NonNull LinearLayout rootView, @NonNull EmptyStateBinding emptyState,
      @NonNull AppCompatTextView fromDate, @NonNull LinearLayout fromDateButton,
      @NonNull LinearLayout menuButton, @NonNull NavigationBinding navigation,
      @NonNull CustomRecyclerView recyclerView, @NonNull AppCompatTextView sortBy,
      @NonNull AppCompatTextView toDate, @NonNull LinearLayout toDateButton,
      @NonNull ToolbarPlacesBinding toolbar) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.fromDate = fromDate;
    this.fromDateButton = fromDateButton;
    this.menuButton = menuButton;
    this.navigation = navigation;
    this.recyclerView = recyclerView;
    this.sortBy = sortBy;
    this.toDate = toDate;
    this.toDateButton = toDateButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyPlacesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes produce no LayoutParams; pass a parent
    // through the other overload when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyPlacesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params. attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_my_places, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyPlacesBinding bind(@NonNull View rootView) {
    // A break out of missingId leaves id at the lookup that failed; ids are checked in the order
    // written, so emptyState is reported ahead of toolbar when both are absent.
    int id;
    missingId: {
      // An included layout is found by the id on its include tag and then wrapped by its own
      // binding. That binding checks its own children and can throw for them too.
      id = R.id.emptyState;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // EmptyStateBinding.bind checks its three children and casts its root to LinearLayout, so
      // any failure there surfaces from this call, before fromDate is looked up.
      EmptyStateBinding binding_emptyState = EmptyStateBinding.bind(emptyState);

      id = R.id.fromDate;
      AppCompatTextView fromDate = ViewBindings.findChildViewById(rootView, id);
      if (fromDate == null) {
        break missingId;
      }

      id = R.id.fromDateButton;
      LinearLayout fromDateButton = ViewBindings.findChildViewById(rootView, id);
      if (fromDateButton == null) {
        break missingId;
      }

      id = R.id.menuButton;
      LinearLayout menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.navigation;
      View navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }
      // navigation is already non-null here, so this call cannot throw; it only pairs the view
      // with statusBar.
      NavigationBinding binding_navigation = NavigationBinding.bind(navigation);

      id = R.id.recyclerView;
      // The assignment casts to CustomRecyclerView, so a view of another class under this id
      // throws ClassCastException instead of taking the break.
      CustomRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sortBy;
      AppCompatTextView sortBy = ViewBindings.findChildViewById(rootView, id);
      if (sortBy == null) {
        break missingId;
      }

      id = R.id.toDate;
      AppCompatTextView toDate = ViewBindings.findChildViewById(rootView, id);
      if (toDate == null) {
        break missingId;
      }

      id = R.id.toDateButton;
      LinearLayout toDateButton = ViewBindings.findChildViewById(rootView, id);
      if (toDateButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarPlacesBinding binding_toolbar = ToolbarPlacesBinding.bind(toolbar);

      // The cast requires a LinearLayout root, or ClassCastException is thrown.
      return new MyPlacesBinding((LinearLayout) rootView, binding_emptyState, fromDate,
          fromDateButton, menuButton, binding_navigation, recyclerView, sortBy, toDate,
          toDateButton, binding_toolbar);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName expands id to its full resource name, one ending in id/sortBy for example,
    // so the message points at the layout entry to restore.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
