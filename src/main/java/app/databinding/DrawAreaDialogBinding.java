/*
 * Binds the draw_area_dialog layout: the root RelativeLayout, a container child and a PatternView,
 * giving callers direct typed access. inflate creates the tree and delegates to bind. bind checks
 * container first and patternView second, and throws a NullPointerException naming the first one
 * that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.pattern.PatternView;
import net.milafen.paikkuri.R;

public final class DrawAreaDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RelativeLayout rootContent;

  @NonNull
  public final PatternView patternView;

  private DrawAreaDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull RelativeLayout rootContent,
      @NonNull PatternView patternView) {
    this.rootView = rootView;
    this.container = container;
    this.rootContent = rootContent;
    this.patternView = patternView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawAreaDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawAreaDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root, not parent. addView then
    // attaches it when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.draw_area_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawAreaDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.container;
      RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // rootContent is the root itself, so it needs no lookup or null check; it and rootView end
      // up as the same object.
      RelativeLayout rootContent = (RelativeLayout) rootView;

      id = R.id.patternView;
      // The cast assumes the layout declares patternView as a PatternView; a different type throws
      // ClassCastException instead of the missing-view exception.
      PatternView patternView = (PatternView) ViewBindings.findChildViewById(rootView, id);
      if (patternView == null) {
        break missingId;
      }

      return new DrawAreaDialogBinding((RelativeLayout) rootView, container, rootContent,
          patternView);
    }
    // Reached only through a break; id still holds the id of the lookup that returned null, and
    // getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
