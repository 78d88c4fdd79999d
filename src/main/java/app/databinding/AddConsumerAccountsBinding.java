/*
 * Holds typed references to the views of the activity_add_consumer_accounts layout, including an
 * included toolbar that is wrapped in its own ToolbarBinding. Both inflate methods end in bind.
 * bind looks up every required view and throws a NullPointerException naming the first one it
 * cannot find, so a built instance has no null fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class AddConsumerAccountsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addPaymentMethodLayout;

  @NonNull
  public final TextView addPaymentMethodText;

  @NonNull
  public final ToolbarBinding appBar;

  private AddConsumerAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addPaymentMethodLayout, @NonNull TextView addPaymentMethodText,
      @NonNull ToolbarBinding appBar) {
    this.rootView = rootView;
    this.addPaymentMethodLayout = addPaymentMethodLayout;
    this.addPaymentMethodText = addPaymentMethodText;
    this.appBar = appBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddConsumerAccountsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its identifier in id first, so a break leaves the failing one there. If
    // the layout row is found but R.id.addPaymentMethodtextView is not, the message names that
    // second identifier.
    missingId: {
      id = R.id.addPaymentMethodLayout;
      LinearLayout addPaymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentMethodLayout == null) {
        break missingId;
      }

      id = R.id.addPaymentMethodtextView;
      TextView addPaymentMethodText = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentMethodText == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new AddConsumerAccountsBinding((LinearLayout) rootView, addPaymentMethodLayout,
          addPaymentMethodText, binding_appBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so parent only supplies layout parameters. Attachment
    // happens below, and passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_add_consumer_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
