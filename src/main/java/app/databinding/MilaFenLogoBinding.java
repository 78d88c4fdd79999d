/*
 * Resolves the logo layout's two guidelines and its image inside an already inflated
 * ConstraintLayout root and keeps them as public final fields. bind checks guidelineEnd, then
 * guidelineStart, then milafenLogo, and throws naming the first one not found.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

/**
 * Binding for the logo layout: a ConstraintLayout with two guidelines and the logo image. It has
 * no inflate and is bound from EnterNewPinBinding's milaFenLogo.
 */
public final class MilaFenLogoBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it, which is how
   * EnterNewPinBinding's milaFenLogo field reaches the included view.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView milafenLogo;

  private MilaFenLogoBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ImageView milafenLogo) {
    this.root = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.milafenLogo = milafenLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MilaFenLogoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      // The image id is milafenLogo with a lowercase f, unlike the include id milaFenLogo that
      // EnterNewPinBinding looks up in its own root.
      id = R.id.milafenLogo;
      ImageView milafenLogo = ViewBindings.findChildViewById(rootView, id);
      if (milafenLogo == null) {
        break missingId;
      }

      return new MilaFenLogoBinding((ConstraintLayout) rootView, guidelineEnd, guidelineStart,
          milafenLogo);
    }
    // When called from EnterNewPinBinding.bind, this exception passes through unchanged, so the
    // message names a guideline or the image rather than the include.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
