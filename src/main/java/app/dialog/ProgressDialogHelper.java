package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import app.databinding.ProgressDialogBinding;
import net.milafen.paikkuri.R;

/**
 * Shows the progress_dialog layout as a dialog that back and outside taps do not close. The caller
 * keeps the returned fragment and dismisses it when the work is done.
 */
public class ProgressDialogHelper extends DialogFragment {
    private static final String TAG = "ProgressDialogHelper";

    /**
     * commitAllowingStateLoss lets the dialog be added even after state has been saved.
     */
    public static DialogFragment show(FragmentManager fragmentManager) {
        ProgressDialogHelper dialog = new ProgressDialogHelper();
        try {
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialogBinding binding = ProgressDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            // keeps the default window look
        }
        dialog.setContentView(binding.getRoot());
        binding.text.setText(R.string.app_loading);
        return dialog;
    }

    /**
     * A dismiss after state is saved would throw, so it is allowed to lose state.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
