package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

/**
 * Typed references to the activity_terms_of_use layout of TermsOfUseActivity: a LinearLayout root
 * with the terms container, the agree check box with its text, and the ok button.
 */
public final class TermsOfUseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acceptTermsText;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final Button okButton;

  @NonNull
  public final FrameLayout termsContainer;

  private TermsOfUseBinding(@NonNull LinearLayout rootView, @NonNull TextView acceptTermsText,
      @NonNull CheckBox agreeCheckBox, @NonNull Button okButton,
      @NonNull FrameLayout termsContainer) {
    this.rootView = rootView;
    this.acceptTermsText = acceptTermsText;
    this.agreeCheckBox = agreeCheckBox;
    this.okButton = okButton;
    this.termsContainer = termsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TermsOfUseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TermsOfUseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_terms_of_use, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TermsOfUseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.acceptTermsText;
      TextView acceptTermsText = ViewBindings.findChildViewById(rootView, id);
      if (acceptTermsText == null) {
        break missingId;
      }

      id = R.id.agreeCheckBox;
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.termsContainer;
      FrameLayout termsContainer = ViewBindings.findChildViewById(rootView, id);
      if (termsContainer == null) {
        break missingId;
      }

      return new TermsOfUseBinding((LinearLayout) rootView, acceptTermsText, agreeCheckBox,
          okButton, termsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
