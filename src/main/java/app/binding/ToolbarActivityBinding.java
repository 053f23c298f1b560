/*
 * Binds a toolbar layout used as an include: its Toolbar root plus four image views and a title
 * text. It has no inflate or getRoot. MyTimelineBinding and PolyLineBinding find the include's
 * root and call bind, then reach the Toolbar through the tbMain field, which is the same object as
 * the private root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

public final class ToolbarActivityBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivCalender;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final AppCompatImageView ivSort;

  @NonNull
  public final Toolbar tbMain;

  @NonNull
  public final AppCompatTextView tvActivityTitle;

  private ToolbarActivityBinding(@NonNull Toolbar rootView, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivCalender, @NonNull AppCompatImageView ivShare,
      @NonNull AppCompatImageView ivSort, @NonNull Toolbar tbMain,
      @NonNull AppCompatTextView tvActivityTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivCalender = ivCalender;
    this.ivShare = ivShare;
    this.ivSort = ivSort;
    this.tbMain = tbMain;
    this.tvActivityTitle = tvActivityTitle;
  }

  @NonNull
  public static ToolbarActivityBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up, so the throw below names the first of ivBack, ivCalender,
    // ivShare, ivSort and tvActivityTitle that was not found.
    int id;
    missingId: {
      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCalender;
      AppCompatImageView ivCalender = ViewBindings.findChildViewById(rootView, id);
      if (ivCalender == null) {
        break missingId;
      }

      id = R.id.ivShare;
      AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ivSort;
      AppCompatImageView ivSort = ViewBindings.findChildViewById(rootView, id);
      if (ivSort == null) {
        break missingId;
      }

      // The root is cast rather than searched for because the child lookup skips the root. id is
      // left unchanged here, so a later missing tvActivityTitle still reports its own ID. A root
      // that is not a Toolbar throws ClassCastException.
      Toolbar tbMain = (Toolbar) rootView;

      id = R.id.tvActivityTitle;
      AppCompatTextView tvActivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActivityTitle == null) {
        break missingId;
      }

      return new ToolbarActivityBinding((Toolbar) rootView, ivBack, ivCalender, ivShare, ivSort,
          tbMain, tvActivityTitle);
    }
    // The message carries the resource name of the missing view, not the numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
