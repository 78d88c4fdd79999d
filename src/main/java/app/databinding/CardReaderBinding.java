/*
 * Wraps an inflated card-reader screen whose root is a ScrollView and gives typed access to five
 * required child views. inflate builds the view tree from a layout resource and hands it to bind.
 * bind looks up each child by id, in field order, and either returns a binding over all five or
 * throws naming the first one it could not find. The fields are final references to the live
 * views; nothing else is stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.milafen.paikkuri.R;

public final class CardReaderBinding implements ViewBinding {
  /**
   * Root of the tree; getRoot returns it so a host can install the whole screen.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout appstartingLayout;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView nfcLogo;

  private CardReaderBinding(@NonNull ScrollView rootView, @NonNull LinearLayout appstartingLayout,
      @NonNull Button btnCancel, @NonNull TextView infoText, @NonNull ImageView logo,
      @NonNull ImageView nfcLogo) {
    this.rootView = rootView;
    this.appstartingLayout = appstartingLayout;
    this.btnCancel = btnCancel;
    this.infoText = infoText;
    this.logo = logo;
    this.nfcLogo = nfcLogo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so bind sees the bare root; when attachToParent is true the root
    // is added afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_foli_travel_card_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardReaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id still set.
    int id;
    // Worked case: if infoText is absent, the two views found before it are dropped, id still
    // holds R.id.infoText at the break, and the exception names infoText.
    missingId: {
      id = R.id.appstartingLayout;
      LinearLayout appstartingLayout = ViewBindings.findChildViewById(rootView, id);
      if (appstartingLayout == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.nfc_logo;
      ImageView nfcLogo = ViewBindings.findChildViewById(rootView, id);
      if (nfcLogo == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root must itself be a ScrollView or this
      // cast throws ClassCastException.
      return new CardReaderBinding((ScrollView) rootView, appstartingLayout, btnCancel, infoText,
          logo, nfcLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
