/*
 * View binding for the info dialog layout: a LinearLayoutCompat root with a dismiss button, a
 * scroll view, body text and a title. inflate builds R.layout.infodialog_fragment unattached,
 * optionally adds it to a parent, and hands the root to bind. bind resolves the four children in a
 * fixed order and throws NullPointerException naming the first ID it cannot find. The root is
 * exposed through getRoot.
 */
package com.zenrania.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.view.ViewHolder;

import com.zenrania.sdk.R;

public final class InfodialogFragmentBinding implements ViewHolder {
    public final AppCompatButton infodialogDismiss;
    public final ScrollView infodialogScroll;
    public final TextView infodialogText;
    public final TextView infodialogTitle;
    private final LinearLayoutCompat rootView;

    private InfodialogFragmentBinding(LinearLayoutCompat rootView, AppCompatButton infodialogDismiss, ScrollView infodialogScroll, TextView infodialogText, TextView infodialogTitle) {
        this.rootView = rootView;
        this.infodialogDismiss = infodialogDismiss;
        this.infodialogScroll = infodialogScroll;
        this.infodialogText = infodialogText;
        this.infodialogTitle = infodialogTitle;
    }

    /**
     * Lookups run in the order dismiss, scroll, text, title, and id is updated before each one so
     * the error reports the view that failed.
     */
    public static InfodialogFragmentBinding bind(View rootView) {
        int id = R.id.infodialog_dismiss;
        AppCompatButton infodialogDismiss = (AppCompatButton) rootView.findViewById(id);
        if (infodialogDismiss != null) {
            id = R.id.infodialog_scroll;
            ScrollView infodialogScroll = (ScrollView) rootView.findViewById(id);
            if (infodialogScroll != null) {
                id = R.id.infodialog_text;
                TextView infodialogText = (TextView) rootView.findViewById(id);
                if (infodialogText != null) {
                    id = R.id.infodialog_title;
                    TextView infodialogTitle = (TextView) rootView.findViewById(id);
                    if (infodialogTitle != null) {
                        // The root is cast to LinearLayoutCompat only after all four children are
                        // found; a root of another type throws ClassCastException here.
                        return new InfodialogFragmentBinding((LinearLayoutCompat) rootView, infodialogDismiss, infodialogScroll, infodialogText, infodialogTitle);
                    }
                }
            }
        }
        // Example: if infodialog_text is absent, the chain stops at that check with id equal to
        // R.id.infodialog_text, and its resource name ends the message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static InfodialogFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attach false returns the layout root rather than the parent, which bind
     * requires. A non-null parent is needed only when attachToParent is true.
     */
    public static InfodialogFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.infodialog_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }
}
