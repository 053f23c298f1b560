/*
 * Holds typed references to the four children of a Toolbar-rooted layout: back, calendar and
 * full-screen icons and a title. bind looks each child up by id in a fixed order and builds the
 * binding only when all four are found. The first lookup that returns null ends the search and
 * becomes an exception naming that id. Instances come only from bind, because the constructor is
 * private and every field is final.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.sm.maptimeline.R;

/**
 * Binding for the toolbar_pick_location include: back, title, calendar and full screen icons.
 */
public final class ToolbarPickLocationBinding {
  /**
   * The view passed to bind, already cast to Toolbar; getRoot returns it unchanged.
   */
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivCalendar;

  @NonNull
  public final AppCompatImageView ivFullScreen;

  @NonNull
  public final AppCompatTextView tvTitle;

  private ToolbarPickLocationBinding(@NonNull Toolbar rootView, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivCalendar, @NonNull AppCompatImageView ivFullScreen,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivCalendar = ivCalendar;
    this.ivFullScreen = ivFullScreen;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarPickLocationBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup break past the return to the error path below,
    // with id still set to the view that was not found. For example, if ivBack and ivCalendar
    // exist but ivFullScreen does not, the block is left with id equal to R.id.ivFullScreen, and
    // tvTitle is never looked up.
    missingId: {
      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCalendar;
      AppCompatImageView ivCalendar = ViewBindings.findChildViewById(rootView, id);
      if (ivCalendar == null) {
        break missingId;
      }

      id = R.id.ivFullScreen;
      AppCompatImageView ivFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (ivFullScreen == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a Toolbar root, or ClassCastException is thrown.
      return new ToolbarPickLocationBinding((Toolbar) rootView, ivBack, ivCalendar, ivFullScreen,
          tvTitle);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so a layout that lacks a required child fails at bind time and
    // callers need no catch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
