/*
 * Gives typed access to the error text and login button of the activity_changers layout. Both
 * inflate overloads end in bind. bind finds each required child by id, stops at the first one that
 * is absent and throws a NullPointerException carrying that id's resource name. Otherwise it
 * builds the binding around the root, which must be a RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ActivityChangersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView changersErrorText;

  @NonNull
  public final Button changersLoginButton;

  private ActivityChangersBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView changersErrorText, @NonNull Button changersLoginButton) {
    this.rootView = rootView;
    this.changersErrorText = changersErrorText;
    this.changersLoginButton = changersLoginButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached from any
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than parent, which is the view
    // bind needs. parent is still used to build the root's layout params, and the attach happens
    // by hand below. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_changers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.changersErrorText;
      TextView changersErrorText = ViewBindings.findChildViewById(rootView, id);
      if (changersErrorText == null) {
        break missingId;
      }

      id = R.id.changersLoginButton;
      Button changersLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (changersLoginButton == null) {
        break missingId;
      }

      return new ActivityChangersBinding((RelativeLayout) rootView, changersErrorText,
          changersLoginButton);
    }
    // Reached only through a break, so id holds the lookup that failed. If the error text is
    // present but the button is not, the message names changersLoginButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
