/*
 * Binds a RelativeLayout-rooted view holding a card, its text and a second RelativeLayout,
 * resolving all three by identifier in bind. Only bind is offered; ServiceInfoFragmentBinding
 * calls it on its included no_subjects_to_follow view.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class NoSubjectsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView noSubjectsCard;

  @NonNull
  public final TextView noSubjectsText;

  @NonNull
  public final RelativeLayout secondSubView;

  private NoSubjectsBinding(@NonNull RelativeLayout rootView, @NonNull CardView noSubjectsCard,
      @NonNull TextView noSubjectsText, @NonNull RelativeLayout secondSubView) {
    this.rootView = rootView;
    this.noSubjectsCard = noSubjectsCard;
    this.noSubjectsText = noSubjectsText;
    this.secondSubView = secondSubView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoSubjectsBinding bind(@NonNull View rootView) {
    int id;
    // The three lookups run card, text, inner layout, and id tracks the current one. If
    // R.id.no_subjects_txt is absent, for example, the thrown message carries that name and the
    // inner layout is never searched.
    missingId: {
      id = R.id.no_subjects;
      CardView noSubjectsCard = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsCard == null) {
        break missingId;
      }

      id = R.id.no_subjects_txt;
      TextView noSubjectsText = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsText == null) {
        break missingId;
      }

      id = R.id.secondsubview;
      RelativeLayout secondSubView = ViewBindings.findChildViewById(rootView, id);
      if (secondSubView == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout; any other root type fails with
      // ClassCastException.
      return new NoSubjectsBinding((RelativeLayout) rootView, noSubjectsCard, noSubjectsText,
          secondSubView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
