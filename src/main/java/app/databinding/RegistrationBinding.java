/*
 * Binds activity_registration, whose root is a RelativeLayout, into an object holding its
 * ViewPager2 pager and a background ImageView. inflate creates the layout and hands its root to
 * bind, which finds both children by id and throws a NullPointerException naming the first one
 * absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import net.milafen.paikkuri.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RegistrationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ImageView registrationBackgroundImage;

  /**
   * Private; only bind constructs it, after both views are found.
   */
  private RegistrationBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager2 pager,
      @NonNull ImageView registrationBackgroundImage) {
    this.root = rootView;
    this.pager = pager;
    this.registrationBackgroundImage = registrationBackgroundImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Shortcut that inflates with no parent and leaves the root unattached.
   */
  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, so the inflater always returns the RelativeLayout and
    // bind receives it; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // If pager is found but this is not, the message names registrationBackgroundImage.
      id = R.id.registrationBackgroundImage;
      ImageView registrationBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (registrationBackgroundImage == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after both lookups succeed, so a wrong root type gives
      // ClassCastException rather than a missing-view message.
      return new RegistrationBinding((RelativeLayout) rootView, pager,
          registrationBackgroundImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
