/*
 * Wraps an already inflated Toolbar and its back, share and title children. There is no inflate
 * method, so a parent binding such as ActivityLocationHistoryBinding passes the include's root to
 * bind. bind checks the three ids in order and returns only when all are found; otherwise it
 * throws, naming the first absent id.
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
 * Binding for the toolbar_location_history include: back, title and share.
 */
public final class ToolbarLocationHistoryBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final AppCompatTextView tvToolbarTitle;

  private ToolbarLocationHistoryBinding(@NonNull Toolbar rootView,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivShare,
      @NonNull AppCompatTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivShare = ivShare;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLocationHistoryBinding bind(@NonNull View rootView) {
    // A break leaves id at the failed lookup; with ivShare and tvToolbarTitle both absent, ivShare
    // is named because it is checked first.
    int id;
    missingId: {
      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivShare;
      AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.tvToolbarTitle;
      AppCompatTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // The cast requires a Toolbar root, or ClassCastException is thrown.
      return new ToolbarLocationHistoryBinding((Toolbar) rootView, ivBack, ivShare, tvToolbarTitle);
    }
    // id holds the failed lookup, so the message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches this, so the exception also ends the parent's bind call that invoked
    // this one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
