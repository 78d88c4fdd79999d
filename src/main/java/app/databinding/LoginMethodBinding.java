/*
 * Gives typed access to layout fragment_select_login_method, a FrameLayout root holding a
 * ConstraintLayout, two LinearLayouts, three TextViews, three ImageViews, three Buttons and a
 * GoogleSignInView. It is reached only through the three-argument inflate, or through bind on an
 * existing root. bind checks the thirteen children one after another and throws on the first
 * missing id. Every field is non-null once the binding is built, so callers can use any of them
 * without null checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.views.GoogleSignInView;
import net.milafen.paikkuri.R;

public final class LoginMethodBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Named TextView after its id, the same as its type; code outside this class reaches it as
   * binding.TextView.
   */
  @NonNull
  public final TextView TextView;

  @NonNull
  public final Button changeRegionButton;

  @NonNull
  public final ConstraintLayout controlLayout;

  /**
   * A view class from the project's views package; its lookup and cast work like those of any
   * other child.
   */
  @NonNull
  public final GoogleSignInView googleSignInView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final ImageView landingPartnerLogo;

  @NonNull
  public final ImageView landingProviderLogo;

  @NonNull
  public final ImageView landingProductLogo;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout logoLayout;

  @NonNull
  public final Button purchaseWithoutRegButton;

  @NonNull
  public final LinearLayout regionLayout;

  @NonNull
  public final TextView txtRegion;

  private LoginMethodBinding(@NonNull FrameLayout rootView, @NonNull TextView TextView,
      @NonNull Button changeRegionButton, @NonNull ConstraintLayout controlLayout,
      @NonNull GoogleSignInView googleSignInView, @NonNull TextView infoTextView,
      @NonNull ImageView landingPartnerLogo, @NonNull ImageView landingProviderLogo,
      @NonNull ImageView landingProductLogo, @NonNull Button loginButton,
      @NonNull LinearLayout logoLayout, @NonNull Button purchaseWithoutRegButton,
      @NonNull LinearLayout regionLayout, @NonNull TextView txtRegion) {
    this.rootView = rootView;
    this.TextView = TextView;
    this.changeRegionButton = changeRegionButton;
    this.controlLayout = controlLayout;
    this.googleSignInView = googleSignInView;
    this.infoTextView = infoTextView;
    this.landingPartnerLogo = landingPartnerLogo;
    this.landingProviderLogo = landingProviderLogo;
    this.landingProductLogo = landingProductLogo;
    this.loginButton = loginButton;
    this.logoLayout = logoLayout;
    this.purchaseWithoutRegButton = purchaseWithoutRegButton;
    this.regionLayout = regionLayout;
    this.txtRegion = txtRegion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument overload, so callers always pass a parent, which may be null when
   * attachToParent is false.
   */
  @NonNull
  public static LoginMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the new root itself, which bind needs; addView below attaches
    // it only when asked.
    View root = inflater.inflate(R.layout.fragment_select_login_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginMethodBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out with its id for the error message.
    int id;
    // Lookups run in the order the fields are declared. For example, with loginButton and
    // txtRegion both missing, the first eight pass and loginButton is the id reported.
    missingId: {
      id = R.id.TextView;
      // The local is also named TextView; later declarations still read TextView as the type,
      // because it stands in a type position.
      TextView TextView = ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.changeRegionButton;
      Button changeRegionButton = ViewBindings.findChildViewById(rootView, id);
      if (changeRegionButton == null) {
        break missingId;
      }

      id = R.id.controlLayout;
      ConstraintLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.googleSignInView;
      // findChildViewById is generic, so the cast to GoogleSignInView happens at this assignment.
      // A view of another class under this id throws a ClassCastException rather than the
      // missing-view error.
      GoogleSignInView googleSignInView = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInView == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.landingPartnerLogo;
      ImageView landingPartnerLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingPartnerLogo == null) {
        break missingId;
      }

      // landingProviderLogo is found by the id landingMilafenLogo. The lookup goes by the id, not
      // the field name.
      id = R.id.landingMilafenLogo;
      ImageView landingProviderLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingProviderLogo == null) {
        break missingId;
      }

      id = R.id.landingProductLogo;
      ImageView landingProductLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingProductLogo == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.logoLayout;
      LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.purchaseWithoutRegButton;
      Button purchaseWithoutRegButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseWithoutRegButton == null) {
        break missingId;
      }

      id = R.id.regionLayout;
      LinearLayout regionLayout = ViewBindings.findChildViewById(rootView, id);
      if (regionLayout == null) {
        break missingId;
      }

      id = R.id.txtRegion;
      TextView txtRegion = ViewBindings.findChildViewById(rootView, id);
      if (txtRegion == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type throws a ClassCastException after all
      // thirteen children have been found.
      return new LoginMethodBinding((FrameLayout) rootView, TextView, changeRegionButton,
          controlLayout, googleSignInView, infoTextView, landingPartnerLogo, landingProviderLogo,
          landingProductLogo, loginButton, logoLayout, purchaseWithoutRegButton, regionLayout,
          txtRegion);
    }
    // id still holds the failing lookup, and getResourceName expands it to its package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
