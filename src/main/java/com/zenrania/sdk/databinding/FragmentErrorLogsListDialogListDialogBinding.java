/*
 * View binding for the error-log list dialog, a ConstraintLayout holding a RecyclerView and a
 * title TextView. inflate builds R.layout.fragment_error_logs_list_dialog_list_dialog unattached,
 * optionally adds it to a parent, then calls bind. bind finds both children and throws
 * NullPointerException naming whichever one is missing first.
 */
package com.zenrania.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.view.ViewHolder;

import com.zenrania.sdk.R;

public final class FragmentErrorLogsListDialogListDialogBinding implements ViewHolder {
    public final RecyclerView recyclerView;
    private final ConstraintLayout rootView;
    public final TextView titleTextview;

    private FragmentErrorLogsListDialogListDialogBinding(ConstraintLayout rootView, RecyclerView recyclerView, TextView titleTextview) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.titleTextview = titleTextview;
    }

    /**
     * recyclerView is checked before titleTextview, and id tracks the current lookup so the thrown
     * message names the missing view.
     */
    public static FragmentErrorLogsListDialogListDialogBinding bind(View rootView) {
        int id = R.id.recyclerView;
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
        if (recyclerView != null) {
            id = R.id.titleTextview;
            TextView titleTextview = (TextView) rootView.findViewById(id);
            if (titleTextview != null) {
                // The ConstraintLayout cast happens only after both lookups succeed, so a root of
                // another type fails with ClassCastException here.
                return new FragmentErrorLogsListDialogListDialogBinding((ConstraintLayout) rootView, recyclerView, titleTextview);
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static FragmentErrorLogsListDialogListDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, since addView is called on it directly.
     */
    public static FragmentErrorLogsListDialogListDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_error_logs_list_dialog_list_dialog, parent, false);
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
