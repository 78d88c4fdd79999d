/*
 * Shows a ticket that passed validation: its name, an optional validity period and, for server
 * codes 5 and 1, a notice about missing login or missing connection. setAcceptedArgs stores these
 * values in the fragment's arguments. onCreateDialog reads them back after the parent
 * ValidationDialog has built the dialog from getLayoutId.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.milafen.paikkuri.R;

import app.barcode3.FormatUtils;

public class ValidationAcceptedDialog extends ValidationDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_validation_status_accept;
    }

    /**
     * Set dialog status based on ticket
     *
     * @param ticketName name of ticket
     * @param validFrom start of validity
     * @param validTo end of validity
     * @param serverError server error code, 0 if none
     */
    public void setAcceptedArgs(String ticketName, long validFrom, long validTo, int serverError) {

        // Merges into any existing arguments. Validity times of 0 or less are not stored, while
        // serverError is stored on every call.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("ticketName", ticketName);
        if (validFrom > 0) {
            args.putLong("validFrom", validFrom);
        }
        if (validTo > 0) {
            args.putLong("validTo", validTo);
        }
        args.putInt("serverError", serverError);
        this.setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The parent builds the dialog from getLayoutId, so every view looked up below, including
        // txtNoCredentials, is expected in that layout.
        android.app.Dialog dlg = super.onCreateDialog(savedInstanceState);
        TextView txtName = (TextView) dlg.findViewById(R.id.txtName);
        TextView txtValidFrom = (TextView) dlg.findViewById(R.id.txtValidFrom);
        TextView txtValidTo = (TextView) dlg.findViewById(R.id.txtValidTo);

        TextView validFromLabel = (TextView) dlg.findViewById(R.id.validFromLabel);
        TextView validToLabel = (TextView) dlg.findViewById(R.id.validToLabel);

        // Copies the current window attributes and changes only the width, to match the parent.
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = dlg.getWindow();
        if (window != null) {
            lp.copyFrom(dlg.getWindow().getAttributes());
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        Bundle args = getArguments();
        if (args != null) {
            String ticketName = args.getString("ticketName");
            if (ticketName != null) {
                txtName.setText(ticketName);
            }
            // Missing times read back as -1. Example: validTo 0 is never stored, so the end row
            // and its label are hidden.
            long validFrom = args.getLong("validFrom", -1);
            long validTo = args.getLong("validTo", -1);
            if (validFrom > 0) {
                String validFromFormatted = FormatUtils.formatDateAndTime(dlg.getContext(), validFrom);
                txtValidFrom.setText(validFromFormatted);
            } else {
                validFromLabel.setVisibility(View.GONE);
                txtValidFrom.setVisibility(View.GONE);
            }
            // The end time uses formatDateTime24h, while the start time uses formatDateAndTime.
            if (validTo > 0) {
                String validToFormatted = FormatUtils.formatDateTime24h(dlg.getContext(), validTo);
                txtValidTo.setText(validToFormatted);
            } else {
                validToLabel.setVisibility(View.GONE);
                txtValidTo.setVisibility(View.GONE);
            }
            // Only codes 5 and 1 change the view, each filling and showing txtNoCredentials with
            // its own text. Any other non-zero code is ignored, and the notice keeps the
            // visibility set in the layout.
            int serverError = args.getInt("serverError", 0);
            if (serverError != 0) {
                if (serverError == 5) {
                    TextView txtNoCredentialsTop = (TextView) dlg.findViewById(R.id.txtNoCredentials);
                    txtNoCredentialsTop.setText(R.string.dialog_validation_accepted_no_login_text);
                    txtNoCredentialsTop.setVisibility(View.VISIBLE);
                }

                if (serverError == 1) {
                    TextView txtNoCredentialsTop = (TextView) dlg.findViewById(R.id.txtNoCredentials);
                    txtNoCredentialsTop.setText(R.string.dialog_validation_accepted_no_connection_text);
                    txtNoCredentialsTop.setVisibility(View.VISIBLE);
                }
            }
        }
        return dlg;
    }
}
