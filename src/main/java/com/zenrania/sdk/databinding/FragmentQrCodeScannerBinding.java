/*
 * View binding for the QR scanner layout: a FrameLayout root containing one PreviewView. inflate
 * builds R.layout.fragment_qr_code_scanner unattached, optionally adds it to a parent, and passes
 * the root to bind. bind finds the preview by ID, or throws NullPointerException naming it when it
 * is absent.
 */
package com.zenrania.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.view.PreviewView;

import app.view.ViewHolder;

import com.zenrania.sdk.R;

public final class FragmentQrCodeScannerBinding implements ViewHolder {
    public final PreviewView previewView;
    private final FrameLayout rootView;

    private FragmentQrCodeScannerBinding(FrameLayout rootView, PreviewView previewView) {
        this.rootView = rootView;
        this.previewView = previewView;
    }

    public static FragmentQrCodeScannerBinding bind(View rootView) {
        int id = R.id.previewView;
        PreviewView previewView = (PreviewView) rootView.findViewById(id);
        if (previewView != null) {
            // The root is cast to FrameLayout only after the preview is found, so a root of
            // another type fails here with ClassCastException.
            return new FragmentQrCodeScannerBinding((FrameLayout) rootView, previewView);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static FragmentQrCodeScannerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attach false keeps the layout's own root as the return value; parent is
     * touched only when attachToParent is true and must then be non-null.
     */
    public static FragmentQrCodeScannerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_qr_code_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
