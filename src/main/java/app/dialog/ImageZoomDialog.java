/*
 * Shows one image, loaded by Picasso from an address, in a dialog that fills the screen over a
 * transparent background and closes on a tap outside it. The address comes from the two-argument
 * constructor and is kept in the saved instance state under "imageUrl", so a recreated dialog can
 * load it again. onCreateDialog builds the dialog and starts the load, and a show listener calls
 * sizeWindow to stretch the window once the dialog is visible.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.databinding.ImageZoomDialogBinding;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import net.milafen.paikkuri.R;

/**
 * This Class is used to Control Image Zoom Dialog Fragments,
 * It shows the Image with larger Size
 */

public class ImageZoomDialog extends DialogFragment {

    private static final String TAG = "ImageZoomActivity";

    private String imageUrl;

    public DialogInterface.OnClickListener clickListener;

    /**
     * The fragment manager recreates a shown dialog with this constructor; onCreate restores the
     * image address.
     */
    public ImageZoomDialog() {
    }

    /**
     * The dialog is built on the activity that shows it (requireActivity), not on the context.
     */
    public ImageZoomDialog(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The address is restored only when there is saved state; on a first creation the
            // value set by the constructor is kept.
            imageUrl = savedInstanceState.getString("imageUrl");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back, so the two must stay in step.
        outState.putString("imageUrl", imageUrl);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ImageZoomDialogBinding layoutBinding = ImageZoomDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);

        dialog.setCanceledOnTouchOutside(true);
        try {
            // requireNonNull throws when the dialog has no window; the catch logs it so the dialog
            // is still returned, with its default background.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ex) {
            Log.e(TAG, "onCreateDialog: ", ex);
        }

        dialog.setContentView(layoutBinding.getRoot());
        // Picasso loads asynchronously, so the dialog can appear before the image is in the view.
        Picasso.get().load(imageUrl).into(layoutBinding.imageView);
        // Width and height are changed in the show listener rather than here, so they are applied
        // to the window after it has been shown.
        dialog.setOnShowListener(dialogInterface -> sizeWindow(dialog, dialogInterface));
        return dialog;
    }

    /**
     * Copies every current window attribute and overrides only width and height to MATCH_PARENT,
     * so other settings from the dialog style are kept; the background is set transparent again as
     * well.
     */
    private static void sizeWindow(Dialog dialog, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(window.getAttributes());
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }
}
