/*
 * Holds typed references to the views of the fragment_enter_password layout, whose root is a
 * CardView. inflate creates the tree and passes it to bind. bind resolves eleven child views by id
 * in a fixed order, including a GoogleSignInView and a ValidatorTextInputLayout. It stores the
 * root twice, as root and as cardRoot. bind throws at the first missing view, so every returned
 * binding has all its fields set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.valdeza.turunjoukkoliikenne.views.GoogleSignInView;
import net.milafen.paikkuri.R;

public final class EnterPasswordBinding implements ViewBinding {
  /**
   * The CardView passed to bind; getRoot returns it.
   */
  @NonNull
  private final CardView root;

  @NonNull
  public final LinearLayout controlLayout;

  @NonNull
  public final TableLayout enterPasswordLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView googleLoginTitle;

  /**
   * The lookup result is cast to GoogleSignInView on assignment. A view with this id but of
   * another class fails with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final GoogleSignInView googleSignInView;

  @NonNull
  public final TextView infoMessage;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final TextView orLabel;

  @NonNull
  public final EditText passwordEdit;

  @NonNull
  public final TextView passwordHeading;

  @NonNull
  public final ValidatorTextInputLayout passwordInput;

  /**
   * The same object as root, set from the cast near the end of bind and exposed as a separate
   * public field.
   */
  @NonNull
  public final CardView cardRoot;

  private EnterPasswordBinding(@NonNull CardView rootView, @NonNull LinearLayout controlLayout,
      @NonNull TableLayout enterPasswordLayout, @NonNull TextView errorMessage,
      @NonNull TextView googleLoginTitle, @NonNull GoogleSignInView googleSignInView,
      @NonNull TextView infoMessage, @NonNull AppCompatButton nextButton,
      @NonNull TextView orLabel, @NonNull EditText passwordEdit,
      @NonNull TextView passwordHeading, @NonNull ValidatorTextInputLayout passwordInput,
      @NonNull CardView cardRoot) {
    this.root = rootView;
    this.controlLayout = controlLayout;
    this.enterPasswordLayout = enterPasswordLayout;
    this.errorMessage = errorMessage;
    this.googleLoginTitle = googleLoginTitle;
    this.googleSignInView = googleSignInView;
    this.infoMessage = infoMessage;
    this.nextButton = nextButton;
    this.orLabel = orLabel;
    this.passwordEdit = passwordEdit;
    this.passwordHeading = passwordHeading;
    this.passwordInput = passwordInput;
    this.cardRoot = cardRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static EnterPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the layout's own CardView rather than
    // the parent, while a given parent still supplies layout params. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_enter_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPasswordBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the exception after the block names the exact missing
    // view.
    int id;
    missingId: {
      id = R.id.control_layout;
      LinearLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.enterPasswordLayout;
      TableLayout enterPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (enterPasswordLayout == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.googleLoginTitle;
      TextView googleLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginTitle == null) {
        break missingId;
      }

      id = R.id.googleSignInView;
      GoogleSignInView googleSignInView = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInView == null) {
        break missingId;
      }

      id = R.id.infoMessage;
      TextView infoMessage = ViewBindings.findChildViewById(rootView, id);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.nextButton;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.orLabel;
      TextView orLabel = ViewBindings.findChildViewById(rootView, id);
      if (orLabel == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.passwordHeading;
      TextView passwordHeading = ViewBindings.findChildViewById(rootView, id);
      if (passwordHeading == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      ValidatorTextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // Cast only after all eleven lookups succeed, so missing views are reported before a root of
      // the wrong type.
      CardView cardRoot = (CardView) rootView;

      return new EnterPasswordBinding((CardView) rootView, controlLayout, enterPasswordLayout,
          errorMessage, googleLoginTitle, googleSignInView, infoMessage, nextButton, orLabel,
          passwordEdit, passwordHeading, passwordInput, cardRoot);
    }
    // The first missing id in lookup order wins. With errorMessage and nextButton both absent, the
    // message carries a name ending in :id/errorMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
