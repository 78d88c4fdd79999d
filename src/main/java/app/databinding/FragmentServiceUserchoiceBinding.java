/*
 * Binds the user-choice service screen: a ConstraintLayout root holding a RecyclerView list, a
 * card, a button, an empty-state LinearLayout with its text, and a SwipeRefreshLayout. inflate
 * creates the tree from fragment_service_userchoice and passes its root to bind. bind resolves
 * each child by id in a fixed order and stops at the first one that is absent, throwing with that
 * id's resource name. A successful bind returns one holder whose final fields stay tied to that
 * single inflated tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class FragmentServiceUserchoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final CardView interestsCard;

  @NonNull
  public final Button manageSubjectsButton;

  @NonNull
  public final LinearLayout noSubjectsToFollow;

  @NonNull
  public final TextView noSubjectsTxt;

  /**
   * Same object as getRoot(): the root view itself, not a looked-up child.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  private FragmentServiceUserchoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alertsList, @NonNull CardView interestsCard,
      @NonNull Button manageSubjectsButton, @NonNull LinearLayout noSubjectsToFollow,
      @NonNull TextView noSubjectsTxt, @NonNull ConstraintLayout rootLayout,
      @NonNull SwipeRefreshLayout swiperefresh) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.interestsCard = interestsCard;
    this.manageSubjectsButton = manageSubjectsButton;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.noSubjectsTxt = noSubjectsTxt;
    this.rootLayout = rootLayout;
    this.swiperefresh = swiperefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServiceUserchoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind always receives the layout's own root. parent must
    // be non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_service_userchoice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceUserchoiceBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // Lookup order decides which id the exception reports. With both alerts_list and
      // swiperefresh absent, the break happens here and the message names alerts_list.
      id = R.id.alerts_list;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.interests_card;
      CardView interestsCard = ViewBindings.findChildViewById(rootView, id);
      if (interestsCard == null) {
        break missingId;
      }

      id = R.id.manage_subjects_button;
      Button manageSubjectsButton = ViewBindings.findChildViewById(rootView, id);
      if (manageSubjectsButton == null) {
        break missingId;
      }

      id = R.id.no_subjects_to_follow;
      LinearLayout noSubjectsToFollow = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsToFollow == null) {
        break missingId;
      }

      id = R.id.no_subjects_txt;
      TextView noSubjectsTxt = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsTxt == null) {
        break missingId;
      }

      // rootLayout is the root view itself, so it is cast rather than searched for. This step
      // needs no null check and leaves id unchanged.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      // Both casts need the layout root to be a ConstraintLayout. rootLayout and the private root
      // field end up referring to the same view.
      return new FragmentServiceUserchoiceBinding((ConstraintLayout) rootView, alertsList,
          interestsCard, manageSubjectsButton, noSubjectsToFollow, noSubjectsTxt, rootLayout,
          swiperefresh);
    }
    // Reached only through a break. At that point id holds the first missing view's id, and
    // getResourceName turns it into the readable package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
