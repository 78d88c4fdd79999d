/*
 * Binds a LinearLayout-rooted region picker to a ListView, a warning text, a text view held in a
 * field named TextView, a RelativeLayout, and a nested binding for an included sub-layout. inflate
 * builds the tree unattached and passes it to bind. bind finds each child in field order and
 * either returns a complete binding or throws naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class RegionSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Named the same as its type; in declaration positions Java still reads TextView as the type, so
   * the constructor and bind compile.
   */
  @NonNull
  public final TextView TextView;

  /**
   * Holds the binding built by AppStartingBinding.bind over the included view, not the view
   * itself.
   */
  @NonNull
  public final AppStartingBinding appstarting;

  @NonNull
  public final TextView regionChangeWarning;

  @NonNull
  public final ListView regionList;

  @NonNull
  public final RelativeLayout regionSelectorView;

  private RegionSelectorBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView,
      @NonNull AppStartingBinding appstarting, @NonNull TextView regionChangeWarning,
      @NonNull ListView regionList, @NonNull RelativeLayout regionSelectorView) {
    this.rootView = rootView;
    this.TextView = TextView;
    this.appstarting = appstarting;
    this.regionChangeWarning = regionChangeWarning;
    this.regionList = regionList;
    this.regionSelectorView = regionSelectorView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegionSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the bare root; parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_region_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegionSelectorBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id still set.
    int id;
    missingId: {
      // Setting id after the lookup instead would make the exception name the previous view.
      id = R.id.TextView;
      TextView TextView = ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.appstarting;
      View appstarting = ViewBindings.findChildViewById(rootView, id);
      if (appstarting == null) {
        break missingId;
      }
      // The nested bind runs as soon as the include is found, before the three remaining lookups,
      // so it still runs even when a later view turns out to be absent and bind then throws.
      AppStartingBinding binding_appstarting = AppStartingBinding.bind(appstarting);

      id = R.id.region_change_warning;
      TextView regionChangeWarning = ViewBindings.findChildViewById(rootView, id);
      if (regionChangeWarning == null) {
        break missingId;
      }

      id = R.id.region_list;
      ListView regionList = ViewBindings.findChildViewById(rootView, id);
      if (regionList == null) {
        break missingId;
      }

      id = R.id.regionSelectorView;
      RelativeLayout regionSelectorView = ViewBindings.findChildViewById(rootView, id);
      if (regionSelectorView == null) {
        break missingId;
      }

      // Passes the nested binding rather than the raw include, and requires the root to be a
      // LinearLayout or the cast throws.
      return new RegionSelectorBinding((LinearLayout) rootView, TextView, binding_appstarting,
          regionChangeWarning, regionList, regionSelectorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
