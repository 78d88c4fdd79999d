/*
 * Gives typed access to the views of the activity_service_info layout, among them a ViewPager2, a
 * tab row, a no-service card, a no-network text and an OK button. inflate builds the tree and
 * hands its root to bind, which looks up nine descendants in order and returns an instance only
 * when all are present. The progress_spinner view is wrapped in a nested ProgressSpinnerBinding.
 * The root ConstraintLayout appears twice, through getRoot and as contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import net.milafen.paikkuri.R;

public final class ServiceInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field has the same name as its type. Inside this class, a bare TableLayout in an
   * expression means this field, while in a declaration it still means the widget class.
   */
  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final ViewPager2 container;

  @NonNull
  public final ImageView imageLayout;

  @NonNull
  public final CardView noService;

  @NonNull
  public final TabLayout pageTabs;

  /**
   * Nested binding built from the progress_spinner view, so the spinner's own views are reached
   * through it.
   */
  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final TextView serviceInfoNoNetwork;

  @NonNull
  public final AppCompatButton serviceInfoOkbutton;

  /**
   * The same object getRoot returns, taken in bind by a cast rather than a lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RelativeLayout subLayout2;

  private ServiceInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TableLayout TableLayout, @NonNull ViewPager2 container,
      @NonNull ImageView imageLayout, @NonNull CardView noService, @NonNull TabLayout pageTabs,
      @NonNull ProgressSpinnerBinding progressSpinner, @NonNull TextView serviceInfoNoNetwork,
      @NonNull AppCompatButton serviceInfoOkbutton, @NonNull ConstraintLayout contentLayout,
      @NonNull RelativeLayout subLayout2) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.container = container;
    this.imageLayout = imageLayout;
    this.noService = noService;
    this.pageTabs = pageTabs;
    this.progressSpinner = progressSpinner;
    this.serviceInfoNoNetwork = serviceInfoNoNetwork;
    this.serviceInfoOkbutton = serviceInfoOkbutton;
    this.contentLayout = contentLayout;
    this.subLayout2 = subLayout2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the parent supplies only layout parameters. The addView below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_service_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.container;
      ViewPager2 container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      ImageView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.noService;
      CardView noService = ViewBindings.findChildViewById(rootView, id);
      if (noService == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // Called only after the spinner view was found. An exception from the nested bind leaves
      // this method directly instead of going through the missing-id path.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      id = R.id.serviceInfoNoNetwork;
      TextView serviceInfoNoNetwork = ViewBindings.findChildViewById(rootView, id);
      if (serviceInfoNoNetwork == null) {
        break missingId;
      }

      id = R.id.serviceInfoOkbutton;
      AppCompatButton serviceInfoOkbutton = ViewBindings.findChildViewById(rootView, id);
      if (serviceInfoOkbutton == null) {
        break missingId;
      }

      // This cast uses no id, so a root of the wrong type throws ClassCastException rather than a
      // missing-view error, and id is left as it was.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.subLayout2;
      RelativeLayout subLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (subLayout2 == null) {
        break missingId;
      }

      return new ServiceInfoBinding((ConstraintLayout) rootView, TableLayout, container,
          imageLayout, noService, pageTabs, binding_progressSpinner, serviceInfoNoNetwork,
          serviceInfoOkbutton, contentLayout, subLayout2);
    }
    // id holds the lookup that broke out. If noService is missing, the message names noService,
    // and pageTabs, the spinner and the later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
