/*
 * View binding for the camera screen layout. inflate builds the tree from R.layout.activity_camera
 * without attaching it, optionally adds it to a parent, and then passes the root to bind. bind
 * looks up the required children by ID in a fixed order and throws on the first one missing,
 * naming its resource. The root itself fills the container field. The resulting object exposes the
 * child views as final fields and the root through getRoot.
 */
package com.zenrania.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.view.ViewHolder;

import com.zenrania.sdk.R;

public final class ActivityCameraBinding implements ViewHolder {
    public final View bottom;
    public final AppCompatButton cancel;
    public final ConstraintLayout container;
    public final PreviewView previewView;
    private final ConstraintLayout rootView;
    public final View saveView;
    public final AppCompatButton takePhoto;
    public final View top;

    private ActivityCameraBinding(ConstraintLayout rootView, View bottom, AppCompatButton cancel, ConstraintLayout container, PreviewView previewView, View saveView, AppCompatButton takePhoto, View top) {
        this.rootView = rootView;
        this.bottom = bottom;
        this.cancel = cancel;
        this.container = container;
        this.previewView = previewView;
        this.saveView = saveView;
        this.takePhoto = takePhoto;
        this.top = top;
    }

    /**
     * Precondition: rootView must be this layout's ConstraintLayout root, or the container cast
     * throws ClassCastException once bottom and cancel are found.
     */
    public static ActivityCameraBinding bind(View rootView) {
        // id always holds the ID currently being checked, so when the chain falls through, the
        // error names the view that was missing.
        int id = R.id.bottom;
        View bottom = rootView.findViewById(id);
        if (bottom != null) {
            id = R.id.cancel;
            AppCompatButton cancel = (AppCompatButton) rootView.findViewById(id);
            if (cancel != null) {
                // The root is reused as container rather than looked up, so the same object fills
                // both rootView and container.
                ConstraintLayout container = (ConstraintLayout) rootView;
                id = R.id.previewView;
                PreviewView previewView = (PreviewView) rootView.findViewById(id);
                if (previewView != null) {
                    id = R.id.saveView;
                    View saveView = rootView.findViewById(id);
                    if (saveView != null) {
                        id = R.id.takePhoto;
                        AppCompatButton takePhoto = (AppCompatButton) rootView.findViewById(id);
                        if (takePhoto != null) {
                            id = R.id.top;
                            View top = rootView.findViewById(id);
                            if (top != null) {
                                return new ActivityCameraBinding(container, bottom, cancel, container, previewView, saveView, takePhoto, top);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if previewView is absent, id is
        // still R.id.previewView and its resource name goes into the message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false makes inflate return the layout's own root rather than the
        // parent, so bind always receives the root it expects. Attaching is done by hand
        // afterwards.
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
