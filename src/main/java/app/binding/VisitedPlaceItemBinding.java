/*
 * Binds the item_visited_place layout, whose CardView root holds a ConstraintLayout, a Barrier and
 * four text views. inflate produces the view and passes it to bind. bind looks up all six IDs in
 * order and either returns the holder or throws with the first missing name. The view with ID
 * tvTime is exposed as timeText, so that field and its ID are named differently.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

public final class VisitedPlaceItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ConstraintLayout llPlaces;

  @NonNull
  public final AppCompatTextView tvAddress;

  @NonNull
  public final AppCompatTextView tvPlaceTitle;

  @NonNull
  public final AppCompatTextView tvStay;

  @NonNull
  public final AppCompatTextView timeText;

  private VisitedPlaceItemBinding(@NonNull CardView rootView, @NonNull Barrier barrier,
      @NonNull ConstraintLayout llPlaces, @NonNull AppCompatTextView tvAddress,
      @NonNull AppCompatTextView tvPlaceTitle, @NonNull AppCompatTextView tvStay,
      @NonNull AppCompatTextView tvTime) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.llPlaces = llPlaces;
    this.tvAddress = tvAddress;
    this.tvPlaceTitle = tvPlaceTitle;
    this.tvStay = tvStay;
    this.timeText = tvTime;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitedPlaceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation; attachToParent true adds it afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_visited_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitedPlaceItemBinding bind(@NonNull View rootView) {
    // id always holds the ID being checked, so when a lookup fails the throw below reports that
    // view and none of the later ones.
    int id;
    missingId: {
      id = R.id.barrier;
      // A Barrier is a ConstraintLayout helper view and is found like any other child; if it is
      // absent, bind fails the same way as for a text view.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.llPlaces;
      ConstraintLayout llPlaces = ViewBindings.findChildViewById(rootView, id);
      if (llPlaces == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      AppCompatTextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvPlaceTitle;
      AppCompatTextView tvPlaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceTitle == null) {
        break missingId;
      }

      id = R.id.tvStay;
      AppCompatTextView tvStay = ViewBindings.findChildViewById(rootView, id);
      if (tvStay == null) {
        break missingId;
      }

      id = R.id.tvTime;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; the tvTime view found above becomes
      // the timeText field.
      return new VisitedPlaceItemBinding((CardView) rootView, barrier, llPlaces, tvAddress,
          tvPlaceTitle, tvStay, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
