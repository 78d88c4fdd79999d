/*
 * Gives typed access to an already inflated ConstraintLayout that holds a ProgressBar, a TextView
 * and eight Guidelines, four named for a brand logo and four for the progress bar. There is no
 * inflate here, so a caller creates or finds the view tree elsewhere and passes its root to bind.
 * bind checks all ten children by id, in the order the fields are declared, and throws on the
 * first one missing. Only a complete set reaches the private constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class CircularPercentageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are ordinary views in the layout, so a missing one still makes bind throw even
   * though it draws nothing.
   */
  @NonNull
  public final Guideline brandLogoGuidelineBottom;

  @NonNull
  public final Guideline brandLogoGuidelineEnd;

  @NonNull
  public final Guideline brandLogoGuidelineStart;

  @NonNull
  public final Guideline brandLogoGuidelineTop;

  /**
   * The binding stores no progress value; callers set progress and text directly on this bar and
   * on the TextView below.
   */
  @NonNull
  public final ProgressBar circularPercentageProgressBar;

  @NonNull
  public final TextView circularPercentageProgressText;

  @NonNull
  public final Guideline progressBarGuideLineBottom;

  @NonNull
  public final Guideline progressBarGuideLineEnd;

  @NonNull
  public final Guideline progressBarGuideLineStart;

  @NonNull
  public final Guideline progressBarGuideLineTop;

  /**
   * Private and called only from bind, once all ten lookups have returned non-null views.
   */
  private CircularPercentageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline brandLogoGuidelineBottom, @NonNull Guideline brandLogoGuidelineEnd,
      @NonNull Guideline brandLogoGuidelineStart, @NonNull Guideline brandLogoGuidelineTop,
      @NonNull ProgressBar circularPercentageProgressBar,
      @NonNull TextView circularPercentageProgressText,
      @NonNull Guideline progressBarGuideLineBottom, @NonNull Guideline progressBarGuideLineEnd,
      @NonNull Guideline progressBarGuideLineStart, @NonNull Guideline progressBarGuideLineTop) {
    this.rootView = rootView;
    this.brandLogoGuidelineBottom = brandLogoGuidelineBottom;
    this.brandLogoGuidelineEnd = brandLogoGuidelineEnd;
    this.brandLogoGuidelineStart = brandLogoGuidelineStart;
    this.brandLogoGuidelineTop = brandLogoGuidelineTop;
    this.circularPercentageProgressBar = circularPercentageProgressBar;
    this.circularPercentageProgressText = circularPercentageProgressText;
    this.progressBarGuideLineBottom = progressBarGuideLineBottom;
    this.progressBarGuideLineEnd = progressBarGuideLineEnd;
    this.progressBarGuideLineStart = progressBarGuideLineStart;
    this.progressBarGuideLineTop = progressBarGuideLineTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be the ConstraintLayout root of this layout; each child is searched for under it
   * by id, not by position.
   */
  @NonNull
  public static CircularPercentageBinding bind(@NonNull View rootView) {
    // Each missing required child breaks out with its id for the error message.
    int id;
    // id is reassigned before each lookup so that, when the block is left early, it names the view
    // that failed. For example, a layout lacking only progressBarGuideLineTop passes nine checks
    // and reports that id.
    missingId: {
      id = R.id.brandLogoGuidelineBottom;
      Guideline brandLogoGuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineBottom == null) {
        break missingId;
      }

      id = R.id.brandLogoGuidelineEnd;
      Guideline brandLogoGuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.brandLogoGuidelineStart;
      Guideline brandLogoGuidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineStart == null) {
        break missingId;
      }

      id = R.id.brandLogoGuidelineTop;
      Guideline brandLogoGuidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineTop == null) {
        break missingId;
      }

      // The lookup is generic, so the declared type sets the cast. An id that resolves to a view
      // of another class fails with a ClassCastException, not with the missing-view message.
      id = R.id.circularPercentageProgressBar;
      ProgressBar circularPercentageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularPercentageProgressBar == null) {
        break missingId;
      }

      id = R.id.circularPercentageProgressText;
      TextView circularPercentageProgressText = ViewBindings.findChildViewById(rootView, id);
      if (circularPercentageProgressText == null) {
        break missingId;
      }

      id = R.id.progressBarGuideLineBottom;
      Guideline progressBarGuideLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGuideLineBottom == null) {
        break missingId;
      }

      id = R.id.progressBarGuideLineEnd;
      Guideline progressBarGuideLineEnd = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGuideLineEnd == null) {
        break missingId;
      }

      id = R.id.progressBarGuideLineStart;
      Guideline progressBarGuideLineStart = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGuideLineStart == null) {
        break missingId;
      }

      id = R.id.progressBarGuideLineTop;
      Guideline progressBarGuideLineTop = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGuideLineTop == null) {
        break missingId;
      }

      // The root is cast last, so a root of the wrong type is detected only after all children
      // have been found.
      return new CircularPercentageBinding((ConstraintLayout) rootView, brandLogoGuidelineBottom,
          brandLogoGuidelineEnd, brandLogoGuidelineStart, brandLogoGuidelineTop,
          circularPercentageProgressBar, circularPercentageProgressText, progressBarGuideLineBottom,
          progressBarGuideLineEnd, progressBarGuideLineStart, progressBarGuideLineTop);
    }
    // getResourceName gives the full package:type/entry name of id, which is appended to the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
