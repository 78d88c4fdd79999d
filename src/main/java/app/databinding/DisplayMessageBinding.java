/*
 * Binds the activity_display_message layout. inflate builds the tree and passes it to bind, which
 * looks up the app bar, a LinearLayout, two TextViews and an ImageView by id and stores them with
 * the RelativeLayout root in final fields. The app bar's own children are checked through
 * ToolbarBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class DisplayMessageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final LinearLayout appStartingLayout;

  @NonNull
  public final TextView checkMark;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView messageText;

  private DisplayMessageBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull LinearLayout appStartingLayout, @NonNull TextView checkMark,
      @NonNull ImageView logo, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.appStartingLayout = appStartingLayout;
    this.checkMark = checkMark;
    this.logo = logo;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and no attaching. The root therefore gets no
    // layout parameters from a container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_display_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayMessageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one is reported by its id.
    int id;
    // When a lookup returns null, break leaves this labeled block with id still holding that
    // view's id, and the code after the block turns it into the message. Only the first missing
    // view in lookup order is reported: if both logo and text are absent, the message names logo.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.appstartingLayout;
      LinearLayout appStartingLayout = ViewBindings.findChildViewById(rootView, id);
      if (appStartingLayout == null) {
        break missingId;
      }

      id = R.id.checkMark;
      TextView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The id text feeds the field messageText, so the field name and the id differ; search the
      // layout for text, not messageText.
      id = R.id.text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new DisplayMessageBinding((RelativeLayout) rootView, appBar, appStartingLayout,
          checkMark, logo, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
