/*
 * View binding for the web screen layout, which holds a ChangersView, a progress bar, a retry
 * button and retry text. inflate builds the tree from R.layout.changerssdk_activity_web
 * unattached, optionally adds it to a parent, and hands the root to bind. bind looks up the four
 * children in order and throws NullPointerException naming the first ID not found. The root is
 * exposed through getRoot.
 */
package com.zenrania.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.view.ViewHolder;

import com.zenrania.sdk.R;
import com.zenrania.sdk.view.ChangersView;

public final class ChangerssdkActivityWebBinding implements ViewHolder {
    public final ChangersView changersView;
    public final ProgressBar progres;
    private final ConstraintLayout rootView;
    public final AppCompatButton retryBtn;
    public final AppCompatTextView retryText;

    private ChangerssdkActivityWebBinding(ConstraintLayout rootView, ChangersView changersView, ProgressBar progres, AppCompatButton retryBtn, AppCompatTextView retryText) {
        this.rootView = rootView;
        this.changersView = changersView;
        this.progres = progres;
        this.retryBtn = retryBtn;
        this.retryText = retryText;
    }

    /**
     * Lookups run in the order changersView, progres, retryBtn, retryText, with id updated before
     * each one so a failure reports exactly that view.
     */
    public static ChangerssdkActivityWebBinding bind(View rootView) {
        int id = R.id.changersView;
        ChangersView changersView = (ChangersView) rootView.findViewById(id);
        if (changersView != null) {
            id = R.id.progres;
            ProgressBar progres = (ProgressBar) rootView.findViewById(id);
            if (progres != null) {
                id = R.id.retryBtn;
                AppCompatButton retryBtn = (AppCompatButton) rootView.findViewById(id);
                if (retryBtn != null) {
                    id = R.id.retryText;
                    AppCompatTextView retryText = (AppCompatTextView) rootView.findViewById(id);
                    if (retryText != null) {
                        // The root is cast only after all four children are found, so a root that
                        // is not a ConstraintLayout fails here with ClassCastException.
                        return new ChangerssdkActivityWebBinding((ConstraintLayout) rootView, changersView, progres, retryBtn, retryText);
                    }
                }
            }
        }
        // Example: if retryText is absent, id still equals R.id.retryText, and the message ends
        // with that view's resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ChangerssdkActivityWebBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout's root comes back because inflate runs with attach false. It is added to parent
     * only on request, and parent must then be non-null.
     */
    public static ChangerssdkActivityWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.changerssdk_activity_web, parent, false);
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
