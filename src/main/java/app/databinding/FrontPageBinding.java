/*
 * Looks up every view the front page layout needs by id and keeps each in a public final field, so
 * callers reach all of them through one object. Either inflate overload builds the layout's view
 * tree and passes its root to bind. bind finds each child in a fixed order and throws at the first
 * one that is absent, naming it, so a returned object never holds a null view. The nested
 * percentage layout is wrapped in its own binding type, and its views are reached through that
 * object rather than through fields here. Each bind call does a fresh tree search, and instances
 * share no state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

@SuppressWarnings("unused")
public final class FrontPageBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, as the ViewBinding interface requires. bind
   * sets it by casting the view it was given, so the layout's top element has to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final LinearLayout adsBanner;

  @NonNull
  public final ImageView brandLogo;

  /**
   * The four guideline fields are invisible positioning helpers, but bind still treats each as
   * required. Removing one from the layout makes bind throw even though nothing is drawn for it.
   */
  @NonNull
  public final Guideline brandLogoGuidelineBottom;

  @NonNull
  public final Guideline brandLogoGuidelineEnd;

  @NonNull
  public final Guideline brandLogoGuidelineStart;

  @NonNull
  public final Guideline brandLogoGuidelineTop;

  @NonNull
  public final LinearLayout carbonProgressBar;

  /**
   * Unlike the other fields, this is not a view but a second binding built over the included
   * percentage layout. That layout's root and children are reached through it.
   */
  @NonNull
  public final CircularPercentageBinding carbonProgressBarLayout;

  @NonNull
  public final ImageView companyLogo;

  @NonNull
  public final ImageView frontPageHeaderHelpIcon;

  @NonNull
  public final ConstraintLayout frontPageHeaderLayout;

  @NonNull
  public final ImageView headerBackgroundImage;

  @NonNull
  public final ConstraintLayout serviceSelectionHeader;

  @NonNull
  public final LinearLayout servicesListDirectionToggle;

  @NonNull
  public final ImageView servicesListDirectionToggleIcon;

  @NonNull
  public final LinearLayout servicesListDirectionToggleLayout;

  @NonNull
  public final LinearLayout servicesListEditSelector;

  @NonNull
  public final ImageView servicesListEditSelectorIconContent;

  @NonNull
  public final RelativeLayout servicesListEditSelectorIconLayout;

  @NonNull
  public final ImageView servicesListEditSelectorIconOutline;

  @NonNull
  public final TextView servicesListEditSelectorText;

  @NonNull
  public final LinearLayout servicesListFavoritesSelector;

  @NonNull
  public final ImageView servicesListFavoritesSelectorIconContent;

  @NonNull
  public final RelativeLayout servicesListFavoritesSelectorIconLayout;

  @NonNull
  public final ImageView servicesListFavoritesSelectorIconOutline;

  @NonNull
  public final TextView servicesListFavoritesSelectorText;

  @NonNull
  public final LinearLayout servicesListGridToggle;

  @NonNull
  public final ImageView servicesListGridToggleIcon;

  @NonNull
  public final RecyclerView servicesSelectionList;

  /**
   * Private, so instances only come from bind, which has already checked every argument against
   * null before calling this.
   */
  private FrontPageBinding(@NonNull ConstraintLayout root, @NonNull LinearLayout adsBanner,
      @NonNull ImageView brandLogo, @NonNull Guideline brandLogoGuidelineBottom,
      @NonNull Guideline brandLogoGuidelineEnd, @NonNull Guideline brandLogoGuidelineStart,
      @NonNull Guideline brandLogoGuidelineTop, @NonNull LinearLayout carbonProgressBar,
      @NonNull CircularPercentageBinding carbonProgressBarLayout,
      @NonNull ImageView companyLogo, @NonNull ImageView frontPageHeaderHelpIcon,
      @NonNull ConstraintLayout frontPageHeaderLayout, @NonNull ImageView headerBackgroundImage,
      @NonNull ConstraintLayout serviceSelectionHeader,
      @NonNull LinearLayout servicesListDirectionToggle,
      @NonNull ImageView servicesListDirectionToggleIcon,
      @NonNull LinearLayout servicesListDirectionToggleLayout,
      @NonNull LinearLayout servicesListEditSelector,
      @NonNull ImageView servicesListEditSelectorIconContent,
      @NonNull RelativeLayout servicesListEditSelectorIconLayout,
      @NonNull ImageView servicesListEditSelectorIconOutline,
      @NonNull TextView servicesListEditSelectorText,
      @NonNull LinearLayout servicesListFavoritesSelector,
      @NonNull ImageView servicesListFavoritesSelectorIconContent,
      @NonNull RelativeLayout servicesListFavoritesSelectorIconLayout,
      @NonNull ImageView servicesListFavoritesSelectorIconOutline,
      @NonNull TextView servicesListFavoritesSelectorText,
      @NonNull LinearLayout servicesListGridToggle, @NonNull ImageView servicesListGridToggleIcon,
      @NonNull RecyclerView servicesSelectionList) {
    this.root = root;
    this.adsBanner = adsBanner;
    this.brandLogo = brandLogo;
    this.brandLogoGuidelineBottom = brandLogoGuidelineBottom;
    this.brandLogoGuidelineEnd = brandLogoGuidelineEnd;
    this.brandLogoGuidelineStart = brandLogoGuidelineStart;
    this.brandLogoGuidelineTop = brandLogoGuidelineTop;
    this.carbonProgressBar = carbonProgressBar;
    this.carbonProgressBarLayout = carbonProgressBarLayout;
    this.companyLogo = companyLogo;
    this.frontPageHeaderHelpIcon = frontPageHeaderHelpIcon;
    this.frontPageHeaderLayout = frontPageHeaderLayout;
    this.headerBackgroundImage = headerBackgroundImage;
    this.serviceSelectionHeader = serviceSelectionHeader;
    this.servicesListDirectionToggle = servicesListDirectionToggle;
    this.servicesListDirectionToggleIcon = servicesListDirectionToggleIcon;
    this.servicesListDirectionToggleLayout = servicesListDirectionToggleLayout;
    this.servicesListEditSelector = servicesListEditSelector;
    this.servicesListEditSelectorIconContent = servicesListEditSelectorIconContent;
    this.servicesListEditSelectorIconLayout = servicesListEditSelectorIconLayout;
    this.servicesListEditSelectorIconOutline = servicesListEditSelectorIconOutline;
    this.servicesListEditSelectorText = servicesListEditSelectorText;
    this.servicesListFavoritesSelector = servicesListFavoritesSelector;
    this.servicesListFavoritesSelectorIconContent = servicesListFavoritesSelectorIconContent;
    this.servicesListFavoritesSelectorIconLayout = servicesListFavoritesSelectorIconLayout;
    this.servicesListFavoritesSelectorIconOutline = servicesListFavoritesSelectorIconOutline;
    this.servicesListFavoritesSelectorText = servicesListFavoritesSelectorText;
    this.servicesListGridToggle = servicesListGridToggle;
    this.servicesListGridToggleIcon = servicesListGridToggleIcon;
    this.servicesSelectionList = servicesSelectionList;
  }

  /**
   * Returns the same ConstraintLayout that bind received, so this is the view to pass to
   * setContentView or to add to a parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Shortcut with no parent: the root is neither attached nor given layout parameters from a
   * parent, so the caller must place it later.
   */
  @NonNull
  public static FrontPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a non-null parent, the inflater uses it to build layout parameters for the root even when
   * the root is not attached.
   */
  @NonNull
  public static FrontPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, the inflater would return the parent instead
    // of the layout root, and bind would then search and cast the wrong view. Attaching is done by
    // hand just below.
    View root = inflater.inflate(R.layout.activity_front_page, parent, false);
    if (attachToParent) {
      // Runs after inflation with the fully built root, so the parent ends up holding the same
      // view that bind then wraps.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view tree inflated elsewhere, as long as it came from this layout. Each lookup
   * walks the tree below rootView, so this costs one search per field and is best called once per
   * inflated view.
   */
  @NonNull
  public static FrontPageBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    // A labeled block replaces a chain of else branches. Each failed check breaks to the code
    // after the block, while reaching the end of the block returns the finished binding, so the
    // throw below is reached only through a break.
    missingId: {
      // Lookups run in declaration order and stop at the first gap. If both brandLogo and
      // companyLogo are absent, only brandLogo is reported, and fixing it then reveals companyLogo
      // on the next run.
      id = R.id.adsBanner;
      // findChildViewById returns null when no view below rootView has the id. The result is cast
      // to the variable's type, so a view of another class under this id fails here with a
      // ClassCastException rather than the missing-view error.
      LinearLayout adsBanner = ViewBindings.findChildViewById(rootView, id);
      if (adsBanner == null) {
        break missingId;
      }

      id = R.id.brandLogo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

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

      id = R.id.carbonProgressBar;
      LinearLayout carbonProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (carbonProgressBar == null) {
        break missingId;
      }

      id = R.id.carbonProgressBarLayout;
      // Kept as a plain View because only its presence is checked here; typed access comes from
      // the nested binding below.
      View carbonProgressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (carbonProgressBarLayout == null) {
        break missingId;
      }
      // Hands the included subtree to the nested binding, which does its own lookups inside it. It
      // runs only after the null check above, so it never receives null.
      CircularPercentageBinding binding_carbonProgressBarLayout = CircularPercentageBinding.bind(carbonProgressBarLayout);

      id = R.id.companyLogo;
      ImageView companyLogo = ViewBindings.findChildViewById(rootView, id);
      if (companyLogo == null) {
        break missingId;
      }

      id = R.id.frontPageHeaderHelpIcon;
      ImageView frontPageHeaderHelpIcon = ViewBindings.findChildViewById(rootView, id);
      if (frontPageHeaderHelpIcon == null) {
        break missingId;
      }

      id = R.id.frontPageHeaderLayout;
      ConstraintLayout frontPageHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (frontPageHeaderLayout == null) {
        break missingId;
      }

      id = R.id.headerBackgroundImage;
      ImageView headerBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (headerBackgroundImage == null) {
        break missingId;
      }

      id = R.id.serviceSelectionHeader;
      ConstraintLayout serviceSelectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (serviceSelectionHeader == null) {
        break missingId;
      }

      id = R.id.servicesListDirectionToggle;
      LinearLayout servicesListDirectionToggle = ViewBindings.findChildViewById(rootView, id);
      if (servicesListDirectionToggle == null) {
        break missingId;
      }

      id = R.id.servicesListDirectionToggleIcon;
      ImageView servicesListDirectionToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (servicesListDirectionToggleIcon == null) {
        break missingId;
      }

      id = R.id.servicesListDirectionToggleLayout;
      LinearLayout servicesListDirectionToggleLayout = ViewBindings.findChildViewById(rootView, id);
      if (servicesListDirectionToggleLayout == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelector;
      LinearLayout servicesListEditSelector = ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelector == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorIconContent;
      ImageView servicesListEditSelectorIconContent = ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorIconContent == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorIconLayout;
      RelativeLayout servicesListEditSelectorIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorIconLayout == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorIconOutline;
      ImageView servicesListEditSelectorIconOutline = ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorIconOutline == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorText;
      TextView servicesListEditSelectorText = ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorText == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelector;
      LinearLayout servicesListFavoritesSelector = ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelector == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorIconContent;
      ImageView servicesListFavoritesSelectorIconContent = ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorIconContent == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorIconLayout;
      RelativeLayout servicesListFavoritesSelectorIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorIconLayout == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorIconOutline;
      ImageView servicesListFavoritesSelectorIconOutline = ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorIconOutline == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorText;
      TextView servicesListFavoritesSelectorText = ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorText == null) {
        break missingId;
      }

      id = R.id.servicesListGridToggle;
      LinearLayout servicesListGridToggle = ViewBindings.findChildViewById(rootView, id);
      if (servicesListGridToggle == null) {
        break missingId;
      }

      id = R.id.servicesListGridToggleIcon;
      ImageView servicesListGridToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (servicesListGridToggleIcon == null) {
        break missingId;
      }

      id = R.id.servicesSelectionList;
      // Last required view; getting past this check means every lookup succeeded.
      RecyclerView servicesSelectionList = ViewBindings.findChildViewById(rootView, id);
      if (servicesSelectionList == null) {
        break missingId;
      }

      // The cast of rootView is not checked by the lookups above. A root of another type throws
      // ClassCastException here instead of the missing-view exception.
      return new FrontPageBinding((ConstraintLayout) rootView, adsBanner, brandLogo,
          brandLogoGuidelineBottom, brandLogoGuidelineEnd, brandLogoGuidelineStart,
          brandLogoGuidelineTop, carbonProgressBar, binding_carbonProgressBarLayout, companyLogo,
          frontPageHeaderHelpIcon, frontPageHeaderLayout, headerBackgroundImage,
          serviceSelectionHeader, servicesListDirectionToggle, servicesListDirectionToggleIcon,
          servicesListDirectionToggleLayout, servicesListEditSelector,
          servicesListEditSelectorIconContent, servicesListEditSelectorIconLayout,
          servicesListEditSelectorIconOutline, servicesListEditSelectorText,
          servicesListFavoritesSelector, servicesListFavoritesSelectorIconContent,
          servicesListFavoritesSelectorIconLayout, servicesListFavoritesSelectorIconOutline,
          servicesListFavoritesSelectorText, servicesListGridToggle, servicesListGridToggleIcon,
          servicesSelectionList);
    }
    // Turns the numeric id left from the last assignment back into its full resource name, so the
    // message is readable. This runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with a null field, so a layout mismatch shows up at
    // bind time rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
