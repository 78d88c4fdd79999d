/*
 * Shows why a ticket failed validation: its name, an optional validity start and end, and a
 * message. setTicketInvalidArgs stores these values in the fragment's arguments. onCreateDialog
 * reads them back after the parent ValidationDialog has built the dialog from the layout that
 * getLayoutId returns.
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

public class TicketInvalidDialog extends ValidationDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_validation_status_ticket_invalid;
    }

    /**
     * Set dialog status based on ticket
     *
     * @param ticketName name of ticket
     * @param validFrom start of validity
     * @param validTo end of validity
     * @param message message to show
     */
    public void setTicketInvalidArgs(String ticketName, long validFrom, long validTo, String message) {
        // Adds to any existing arguments instead of replacing them. Timestamps of 0 or less are
        // not stored, so onCreateDialog reads the -1 default and hides that row. Example:
        // validFrom 0 leaves the key absent, and both the validFrom label and its value are
        // hidden.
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
        // The parent builds the dialog from getLayoutId, so every view looked up below is expected
        // in that layout.
        android.app.Dialog dlg = super.onCreateDialog(savedInstanceState);
        TextView txtName = (TextView) dlg.findViewById(R.id.txtName);
        TextView txtValidFrom = (TextView) dlg.findViewById(R.id.txtValidFrom);
        TextView txtValidTo = (TextView) dlg.findViewById(R.id.txtValidTo);
        TextView txtMessage = (TextView) dlg.findViewById(R.id.txtMessage);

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

        // Without arguments, the layout's default texts stay and every row remains visible.
        Bundle args = getArguments();
        if (args != null) {
            String ticketName = args.getString("ticketName");
            if (ticketName != null) {
                txtName.setText(ticketName);
            }
            String message = args.getString("message");
            if (message != null) {
                txtMessage.setText(message);
            }
            long validFrom = args.getLong("validFrom", -1);
            long validTo = args.getLong("validTo", -1);
            if (validFrom > 0) {
                // The start time and the end time go through different FormatUtils methods.
                String validFromFormatted = FormatUtils.formatDateAndTime(dlg.getContext(), validFrom);
                txtValidFrom.setText(validFromFormatted);
            } else {
                txtValidFrom.setVisibility(View.GONE);
                validFromLabel.setVisibility(View.GONE);
            }
            if (validTo > 0) {
                String validToFormatted = FormatUtils.formatDateTime24h(dlg.getContext(), validTo);
                txtValidTo.setText(validToFormatted);
            } else {
                txtValidTo.setVisibility(View.GONE);
                validToLabel.setVisibility(View.GONE);
            }
        }
        return dlg;
    }
}
