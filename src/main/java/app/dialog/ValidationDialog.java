package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the validation status dialogs: a dialog showing the subclass's layout, which the
 * subclass then fills from its arguments.
 */
public abstract class ValidationDialog extends DialogFragment {

    protected abstract int getLayoutId();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dlg = new Dialog(requireContext());
        dlg.setContentView(getLayoutId());
        return dlg;
    }
}
