/*
 * View binding for a list-item layout whose root is itself the single TextView. bind only
 * null-checks and casts the root, so the text and rootView fields refer to the same object.
 * inflate builds R.layout.fragment_error_logs_list_dialog_list_dialog_item unattached and
 * optionally adds it to a parent.
 */
package com.zenrania.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.view.ViewHolder;

import com.zenrania.sdk.R;

public final class FragmentErrorLogsListDialogListDialogItemBinding implements ViewHolder {
    public final TextView text;
    private final TextView rootView;

    private FragmentErrorLogsListDialogListDialogItemBinding(TextView rootView, TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    public static FragmentErrorLogsListDialogListDialogItemBinding bind(View rootView) {
        // There are no child lookups to fail, so this explicit check is the only null guard; it
        // names the argument in the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a TextView throws ClassCastException here.
        TextView textView = (TextView) rootView;
        return new FragmentErrorLogsListDialogListDialogItemBinding(textView, textView);
    }

    public static FragmentErrorLogsListDialogListDialogItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null for addView.
     */
    public static FragmentErrorLogsListDialogListDialogItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_error_logs_list_dialog_list_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public TextView getRoot() {
        return this.rootView;
    }
}
