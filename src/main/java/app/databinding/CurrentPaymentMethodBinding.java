/*
 * Binds an already inflated layout rooted in a LinearLayout: a table row with icon, title and
 * description, an alert tag with its number, a text under settings_iqbonus_left_text, and a
 * TableLayout under settings_payment_methods_button. There is no inflate here, so the layout is
 * inflated or included elsewhere and its root is handed to bind. bind resolves all nine views in
 * declaration order. It either builds the binding or throws at the first missing view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class CurrentPaymentMethodBinding implements ViewBinding {
  /**
   * The root view given to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout root;

  /**
   * alertTag, alertTagLayout and alertTagNumber are searched for only inside the root passed to
   * bind, so views with the same ids outside that root are not picked up.
   */
  @NonNull
  public final ImageView alertTag;

  @NonNull
  public final RelativeLayout alertTagLayout;

  @NonNull
  public final TextView alertTagNumber;

  @NonNull
  public final TableRow currentPaymentMethod;

  @NonNull
  public final TextView currentPaymentMethodDescription;

  @NonNull
  public final ImageView currentPaymentMethodIcon;

  @NonNull
  public final TextView currentPaymentMethodTitle;

  @NonNull
  public final TextView settingsIqbonusLeftText;

  @NonNull
  public final TableLayout settingsPaymentMethodsButton;

  private CurrentPaymentMethodBinding(@NonNull LinearLayout rootView, @NonNull ImageView alertTag,
      @NonNull RelativeLayout alertTagLayout, @NonNull TextView alertTagNumber,
      @NonNull TableRow currentPaymentMethod,
      @NonNull TextView currentPaymentMethodDescription,
      @NonNull ImageView currentPaymentMethodIcon,
      @NonNull TextView currentPaymentMethodTitle, @NonNull TextView settingsIqbonusLeftText,
      @NonNull TableLayout settingsPaymentMethodsButton) {
    this.root = rootView;
    this.alertTag = alertTag;
    this.alertTagLayout = alertTagLayout;
    this.alertTagNumber = alertTagNumber;
    this.currentPaymentMethod = currentPaymentMethod;
    this.currentPaymentMethodDescription = currentPaymentMethodDescription;
    this.currentPaymentMethodIcon = currentPaymentMethodIcon;
    this.currentPaymentMethodTitle = currentPaymentMethodTitle;
    this.settingsIqbonusLeftText = settingsIqbonusLeftText;
    this.settingsPaymentMethodsButton = settingsPaymentMethodsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CurrentPaymentMethodBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it still identifies the view that was missing.
    int id;
    missingId: {
      id = R.id.alertTag;
      ImageView alertTag = ViewBindings.findChildViewById(rootView, id);
      if (alertTag == null) {
        break missingId;
      }

      id = R.id.alertTagLayout;
      RelativeLayout alertTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertTagLayout == null) {
        break missingId;
      }

      id = R.id.alertTagNumber;
      TextView alertTagNumber = ViewBindings.findChildViewById(rootView, id);
      if (alertTagNumber == null) {
        break missingId;
      }

      id = R.id.current_payment_method;
      TableRow currentPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (currentPaymentMethod == null) {
        break missingId;
      }

      id = R.id.current_payment_method_description;
      TextView currentPaymentMethodDescription = ViewBindings.findChildViewById(rootView, id);
      if (currentPaymentMethodDescription == null) {
        break missingId;
      }

      id = R.id.current_payment_method_icon;
      ImageView currentPaymentMethodIcon = ViewBindings.findChildViewById(rootView, id);
      if (currentPaymentMethodIcon == null) {
        break missingId;
      }

      id = R.id.current_payment_method_title;
      TextView currentPaymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentPaymentMethodTitle == null) {
        break missingId;
      }

      id = R.id.settings_iqbonus_left_text;
      TextView settingsIqbonusLeftText = ViewBindings.findChildViewById(rootView, id);
      if (settingsIqbonusLeftText == null) {
        break missingId;
      }

      id = R.id.settings_payment_methods_button;
      TableLayout settingsPaymentMethodsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsPaymentMethodsButton == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The root cast runs after every lookup and
      // throws ClassCastException if the layout root is not a LinearLayout.
      return new CurrentPaymentMethodBinding((LinearLayout) rootView, alertTag, alertTagLayout,
          alertTagNumber, currentPaymentMethod, currentPaymentMethodDescription,
          currentPaymentMethodIcon, currentPaymentMethodTitle, settingsIqbonusLeftText,
          settingsPaymentMethodsButton);
    }
    // The message names the first missing id in lookup order. With both alertTag and
    // alertTagNumber absent it names alertTag, because the first break skips every later check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
