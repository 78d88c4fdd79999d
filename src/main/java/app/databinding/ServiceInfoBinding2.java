/*
 * Collects the views of the service info screen: a ViewPager2 with a TabLayout, a card, a button,
 * an image, text and table layouts, and a nested spinner binding. inflate creates the layout, and
 * bind resolves nine children in order. bind also reuses the root as contentLayout and wraps the
 * progress_spinner view in ProgressSpinnerBinding. The first child not found ends binding with a
 * NullPointerException naming its id.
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

public final class ServiceInfoBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final AppCompatButton button;

  /**
   * Found under the id container, not viewPager, and the exception names the layout id.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Looked up under imageLayout but typed as ImageView, so that id must belong to an ImageView or
   * the assignment throws ClassCastException.
   */
  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView noServiceCard;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Bound from the id subLayout2.
   */
  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TextView textView;

  private ServiceInfoBinding2(@NonNull ConstraintLayout rootView,
      @NonNull TableLayout tableLayout, @NonNull AppCompatButton button,
      @NonNull ViewPager2 viewPager, @NonNull ImageView image, @NonNull CardView noServiceCard,
      @NonNull TabLayout tabs, @NonNull ProgressSpinnerBinding progressSpinner,
      @NonNull ConstraintLayout contentLayout, @NonNull RelativeLayout subLayout,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.button = button;
    this.viewPager = viewPager;
    this.image = image;
    this.noServiceCard = noServiceCard;
    this.tabs = tabs;
    this.progressSpinner = progressSpinner;
    this.contentLayout = contentLayout;
    this.subLayout = subLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root for bind. The parent only
    // supplies layout parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_service_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoBinding2 bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.container;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.noService;
      CardView noServiceCard = ViewBindings.findChildViewById(rootView, id);
      if (noServiceCard == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // The progress_spinner view needs a progressSpinner child, or ProgressSpinnerBinding.bind
      // throws its own NullPointerException. It must also be a LinearLayout, or that bind throws
      // ClassCastException. Either way this happens before subLayout2 and textView are checked.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      // The root doubles as contentLayout, so contentLayout and getRoot return the same object and
      // no id is looked up for it.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.subLayout2;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // This is reached only after all nine lookups pass; the cast then requires a
      // ConstraintLayout root.
      return new ServiceInfoBinding2((ConstraintLayout) rootView, tableLayout, button, viewPager,
          image, noServiceCard, tabs, binding_progressSpinner, contentLayout, subLayout, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
