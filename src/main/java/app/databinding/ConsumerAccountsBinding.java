/*
 * Binds the views of the activity_consumer_accounts layout to typed fields, so callers do not have
 * to look them up one by one. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up each required child by id, stops at the first one that is absent and throws
 * with that id's resource name. When every view is found, it hands them all to the private
 * constructor. The root also serves as accountsLayout, so getRoot() and that field return the same
 * LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class ConsumerAccountsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView accountsDeleteIcon;

  @NonNull
  public final LinearLayout accountsLayout;

  @NonNull
  public final AppCompatButton btnAdd;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView paymentMethodTitle;

  private ConsumerAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView accountsDeleteIcon, @NonNull LinearLayout accountsLayout,
      @NonNull AppCompatButton btnAdd, @NonNull RecyclerView list,
      @NonNull TextView paymentMethodTitle) {
    this.rootView = rootView;
    this.accountsDeleteIcon = accountsDeleteIcon;
    this.accountsLayout = accountsLayout;
    this.btnAdd = btnAdd;
    this.list = list;
    this.paymentMethodTitle = paymentMethodTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater lets parent supply layout params without adding the view to
    // it; the view is added by hand below instead. If attachToParent is true, parent must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_consumer_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsumerAccountsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.accounts_delete_icon;
      ImageView accountsDeleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountsDeleteIcon == null) {
        break missingId;
      }

      // The root itself is the accountsLayout view, so it is cast rather than looked up. A root
      // that is not a LinearLayout fails here with ClassCastException, after the first lookup has
      // already passed.
      LinearLayout accountsLayout = (LinearLayout) rootView;

      id = R.id.btnAdd;
      AppCompatButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.payment_method_title;
      TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTitle == null) {
        break missingId;
      }

      return new ConsumerAccountsBinding(accountsLayout, accountsDeleteIcon,
          accountsLayout, btnAdd, list, paymentMethodTitle);
    }
    // Reached only through a break. The message holds the full resource name; for example, if
    // btnAdd was the first absent view, it ends in the package:id/btnAdd form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
