/*
 * Shows a validation failure message. setInvalidArgs puts the message into the fragment's
 * arguments. onCreateDialog widens the window to match its parent and writes the message into
 * txtMessage of the layout that getLayoutId provides.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.milafen.paikkuri.R;

public class ValidationInvalidDialog extends ValidationDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_validation_status_invalid;
    }

    /**
     * Set dialog message
     *
     * @param message message to show
     */
    public void setInvalidArgs(String message) {
        // Keeps any other arguments already set and overwrites only the message.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("message", message);
        this.setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        android.app.Dialog dlg = super.onCreateDialog(savedInstanceState);
        TextView tvMessage = (TextView) dlg.findViewById(R.id.txtMessage);

        // Copies the current window attributes and changes only the width.
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = dlg.getWindow();
        if (window != null) {
            lp.copyFrom(dlg.getWindow().getAttributes());
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        Bundle args = getArguments();
        // With no arguments or a null message, the layout's default text is kept.
        if (args != null) {
            String message = args.getString("message");
            if (message != null) {
                tvMessage.setText(message);
            }
        }
        return dlg;
    }
}
