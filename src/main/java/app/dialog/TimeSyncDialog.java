/*
 * Modal prompt with OK and cancel buttons. The static show method adds it under its simple class
 * name as tag and keeps the caller's click listener in a static field. Either button passes its
 * DialogInterface button code to that listener once, clears it and dismisses. dismiss is deferred
 * until the fragment is resumed, and onResume then carries it out. The back key goes to onBackKey,
 * which relies on static fragment-manager, transaction and back-listener fields shared by all
 * instances.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import app.databinding.TimeSyncDialogBinding;
import net.milafen.paikkuri.R;

public class TimeSyncDialog extends DialogFragment {
    private TimeSyncDialogBinding binding;

    /**
     * Set when dismiss is called while the fragment is not resumed; onResume then calls dismiss
     * again.
     */
    private boolean dismissPending = false;

    /**
     * Static, so showing a second TimeSyncDialog replaces the listener of one that is still open.
     */
    private static DialogInterface.OnClickListener confirmListener;

    /**
     * Shared by every instance; onBackKey acts only when both fragmentManager and fragmentRemover
     * are non-null.
     */
    private static FragmentManager fragmentManager;
    private static FragmentTransaction fragmentRemover;
    private static BackPressListener backListener;

    @Override
    public void dismiss() {
        // Dismissing a fragment that is not resumed is postponed. Example: a call made while the
        // app is in the background runs when onResume comes.
        if (this.isResumed()) {
            super.dismiss();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not cancel it; back handling is left to onBackKey.
        setCancelable(false);
    }

    @Override
    public android.app.Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = TimeSyncDialogBinding.inflate(getLayoutInflater());
        android.app.Dialog dialog = new android.app.Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        try{
            // requestFeature has to come before setContentView below. Failures here are ignored,
            // and the dialog keeps its default window.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception ex){
            //IGNORE
        }

        dialog.setOnKeyListener(TimeSyncDialog::onBackKey);
        dialog.setContentView(binding.getRoot());
        binding.buttonOk.setOnClickListener(v -> onPositiveClicked(dialog, v));
        binding.buttonCancel.setOnClickListener(v -> onNegativeClicked(dialog, v));
        return dialog;
    }



    private static boolean onBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        Log.e(TimeSyncDialog.class.getSimpleName(), "onKey");
        // Acts only on the key-up of back. When fragmentManager or fragmentRemover is null it
        // returns false, and the non-cancelable dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && fragmentManager != null && fragmentRemover != null) {

            if (backListener != null) {
                Log.e(TimeSyncDialog.class.getSimpleName(), "back");
                String tag = TimeSyncDialog.class.getSimpleName();
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                // Pops the back stack down to and including the entry named with this class's tag.
                // It then removes the fragment found under that tag through the stored
                // transaction, before notifying backListener.
                fragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (fragment != null) {
                    fragmentRemover.remove(fragment);
                }

                backListener.onBack();
            }

            // The event is consumed whenever the guard passed, even with no backListener set, in
            // which case nothing else happens.
            return true;
        }
        return false;
    }


    private void onPositiveClicked(android.app.Dialog dialog, View v) {
        // The listener is cleared after one call; a tap with no listener set only dismisses.
        if (confirmListener != null) {
            confirmListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
        }
        confirmListener = null;
        dismiss();
    }

    private void onNegativeClicked(android.app.Dialog dialog, View v) {
        // Follows the same one-shot rule as the positive button, passing BUTTON_NEGATIVE.
        if (confirmListener != null) {
            confirmListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
        }
        confirmListener = null;
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dismissPending) {
            dismiss();
        }
    }

    public static void show(FragmentManager fragmentManager, DialogInterface.OnClickListener confirmListener) {
        TimeSyncDialog dlg = new TimeSyncDialog();
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        // The commit runs later on the main thread, so the listener stored on the next line is
        // already in place before the buttons exist.
        fragmentManager.beginTransaction().add(dlg, TimeSyncDialog.class.getSimpleName()).commitAllowingStateLoss();
        TimeSyncDialog.confirmListener = confirmListener;
    }
}
