/*
 * Binds the activity_shareinfo layout's required views to typed fields, with a FrameLayout as
 * root. The two inflate overloads build the tree and then delegate to bind, which finds each child
 * by id beneath the root and passes them all to the private constructor. The app bar area is an
 * included layout and is wrapped in a ToolbarBinding, so its views come from that object. A
 * missing id ends binding with an exception that names the id, so callers never receive a binding
 * with null fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.milafen.paikkuri.R;

public final class ActivityShareInfoBinding implements ViewBinding {
  /**
   * Same object that bind was given; getRoot exposes it typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView CodeUsageView;

  @NonNull
  public final TextView TextViewCode;

  @NonNull
  public final TextView TextViewShareCode;

  @NonNull
  public final TextView TextViewShareLink;

  @NonNull
  public final TextView TextViewYourCode;

  /**
   * The included toolbar layout's binding, not a view; nested views are reached through it.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final LinearLayout copyCode;

  @NonNull
  public final LinearLayout copyCodeLayout;

  @NonNull
  public final ImageView shareCodeBackgroundImage;

  @NonNull
  public final Button shareCodeButton;

  @NonNull
  public final Button shareLinkButton;

  /**
   * Reached only from bind, which supplies non-null values for every parameter after its lookups
   * succeed.
   */
  private ActivityShareInfoBinding(@NonNull FrameLayout rootView, @NonNull TextView CodeUsageView,
      @NonNull TextView TextViewCode, @NonNull TextView TextViewShareCode,
      @NonNull TextView TextViewShareLink, @NonNull TextView TextViewYourCode,
      @NonNull ToolbarBinding appbar, @NonNull LinearLayout buttons,
      @NonNull LinearLayout copyCode, @NonNull LinearLayout copyCodeLayout,
      @NonNull ImageView shareCodeBackgroundImage, @NonNull Button shareCodeButton,
      @NonNull Button shareLinkButton) {
    this.rootView = rootView;
    this.CodeUsageView = CodeUsageView;
    this.TextViewCode = TextViewCode;
    this.TextViewShareCode = TextViewShareCode;
    this.TextViewShareLink = TextViewShareLink;
    this.TextViewYourCode = TextViewYourCode;
    this.appbar = appbar;
    this.buttons = buttons;
    this.copyCode = copyCode;
    this.copyCodeLayout = copyCodeLayout;
    this.shareCodeBackgroundImage = shareCodeBackgroundImage;
    this.shareCodeButton = shareCodeButton;
    this.shareLinkButton = shareLinkButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the caller must attach getRoot to a container on its
    // own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns this layout's root rather than the parent;
    // the root is added manually afterwards. A true attachToParent with a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.activity_shareinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path, and id still
    // holds the id of that lookup for the message.
    missingId: {
      id = R.id.CodeUsageView;
      // The search covers only views beneath rootView. If two views there share an id, the first
      // one met while walking the children in order is the one bound.
      TextView CodeUsageView = ViewBindings.findChildViewById(rootView, id);
      if (CodeUsageView == null) {
        break missingId;
      }

      id = R.id.TextViewCode;
      TextView TextViewCode = ViewBindings.findChildViewById(rootView, id);
      if (TextViewCode == null) {
        break missingId;
      }

      id = R.id.TextViewShareCode;
      TextView TextViewShareCode = ViewBindings.findChildViewById(rootView, id);
      if (TextViewShareCode == null) {
        break missingId;
      }

      id = R.id.TextViewShareLink;
      TextView TextViewShareLink = ViewBindings.findChildViewById(rootView, id);
      if (TextViewShareLink == null) {
        break missingId;
      }

      id = R.id.TextViewYourCode;
      TextView TextViewYourCode = ViewBindings.findChildViewById(rootView, id);
      if (TextViewYourCode == null) {
        break missingId;
      }

      id = R.id.appbar;
      // Only the include's root view is located here; its inner views are checked by
      // ToolbarBinding.bind on the next step, which may throw for its own missing ids.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.copyCode;
      LinearLayout copyCode = ViewBindings.findChildViewById(rootView, id);
      if (copyCode == null) {
        break missingId;
      }

      id = R.id.copyCodeLayout;
      LinearLayout copyCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyCodeLayout == null) {
        break missingId;
      }

      id = R.id.shareCodeBackgroundImage;
      ImageView shareCodeBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.share_code_button;
      Button shareCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeButton == null) {
        break missingId;
      }

      id = R.id.share_link_button;
      Button shareLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkButton == null) {
        break missingId;
      }

      // The FrameLayout cast happens after all lookups, so a root of another type shows up as
      // ClassCastException, not as a missing view.
      return new ActivityShareInfoBinding((FrameLayout) rootView, CodeUsageView, TextViewCode,
          TextViewShareCode, TextViewShareLink, TextViewYourCode, binding_appbar, buttons,
          copyCode, copyCodeLayout, shareCodeBackgroundImage, shareCodeButton, shareLinkButton);
    }
    // Converts the id that failed into its readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException carrying that name, instead of a binding
    // with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
