/*
 * Binds a ScrollView-rooted screen to a logo image and a nested binding for an included
 * sub-layout. inflate builds the tree unattached and passes it to bind, which finds both children
 * by id. The included child is found as a plain View and handed to
 * RegisterMorePaymentsBinding.bind, so callers get typed access to its contents through the nested
 * binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class PaymentMethodsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView appLogo;

  /**
   * Holds the nested binding built in bind, not the raw included view.
   */
  @NonNull
  public final RegisterMorePaymentsBinding registerForMorePaymentMethods;

  private PaymentMethodsBinding(@NonNull ScrollView rootView, @NonNull ImageView appLogo,
      @NonNull RegisterMorePaymentsBinding registerForMorePaymentMethods) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.registerForMorePaymentMethods = registerForMorePaymentMethods;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMethodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the bare root; parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_register_for_more_payment_methods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMethodsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      id = R.id.milafenLogo;
      // The appLogo field is read from an id with a different name, so renaming either the field
      // or the id alone breaks the link.
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.register_for_more_payment_methods;
      View registerForMorePaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (registerForMorePaymentMethods == null) {
        break missingId;
      }
      // Runs only after the include was found; its result, not the raw view, is what the
      // constructor receives.
      RegisterMorePaymentsBinding binding_registerForMorePaymentMethods = RegisterMorePaymentsBinding.bind(registerForMorePaymentMethods);

      return new PaymentMethodsBinding((ScrollView) rootView, appLogo,
          binding_registerForMorePaymentMethods);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
