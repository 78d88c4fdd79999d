/*
 * Holds typed references to the children of the activity_enter_pin layout, whose root is a
 * RelativeLayout. Both inflate methods lead into bind. bind finds the toolbar include, the
 * container frame and the background image below the root, and throws a NullPointerException
 * naming the first id it cannot find. getRoot hands back the same root that bind received.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class EnterPinActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Wraps the included toolbar instead of holding the raw view; ToolbarBinding.bind builds it from
   * the view found under the appbar id.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView backgroundImage;

  private EnterPinActivityBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull FrameLayout container, @NonNull ImageView backgroundImage) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.container = container;
    this.backgroundImage = backgroundImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterPinActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from any parent and is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterPinActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout params;
    // passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_enter_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPinActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds the one to report.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.enterPinBackgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, and only after all three
      // lookups have succeeded.
      return new EnterPinActivityBinding((RelativeLayout) rootView, binding_appBar, container,
          backgroundImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
