/*
 * Binds the fragment_changers layout: an error text and a login button under a RelativeLayout
 * root. Only the three-argument inflate exists, so callers always choose a parent and whether to
 * attach. bind looks up both ids in turn and throws on the first one that is missing.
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

public final class FragmentChangersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView changersErrorText;

  @NonNull
  public final Button changersLoginButton;

  private FragmentChangersBinding(@NonNull RelativeLayout rootView,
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
  public static FragmentChangersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root rather than parent. The manual addView
    // below then attaches the root only when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_changers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangersBinding bind(@NonNull View rootView) {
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

      // The cast throws a ClassCastException if the root is not a RelativeLayout, even when both
      // children were found.
      return new FragmentChangersBinding((RelativeLayout) rootView, changersErrorText,
          changersLoginButton);
    }
    // If the error text is absent, the login button is never searched and the message names
    // changersErrorText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
