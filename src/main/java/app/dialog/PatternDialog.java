/*
 * Shows a full-screen drawing area where the user draws a pattern to validate a ticket. Once a
 * pattern has at least three digits, onPatternComplete marks the dialog pending, shows a warning
 * border, clears the drawing and sends the pattern, prefixed "self_", with the ticket's
 * transaction id and the stamp through MilaFen. The reply comes back to validationCallback. It
 * opens an accepted, invalid or error dialog, then dismisses this one. While a request is pending,
 * onBlockingKey consumes every key event. setTicket must be called before a pattern is completed,
 * because both the request and the reply handling read the ticket.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.MilaFen;
import app.callback.ItemFilter;
import app.databinding.DrawAreaDialogBinding;
import app.model.BoughtProduct;
import app.model.Response2;
import app.status.ResponseStatusParser;

import java.util.HashMap;
import java.util.Objects;

import net.milafen.paikkuri.R;

public class PatternDialog extends DialogFragment {
    // pattern digit sequences and the direction they describe
    public static final HashMap directions = new HashMap<String, String>();
    private DrawAreaDialogBinding binding;

    private BoughtProduct ticket;
    /**
     * True from the moment a pattern is sent; reset only when a new dialog is built in
     * onCreateDialog.
     */
    private boolean pending = false;
    /**
     * Passed unchanged as the stamp argument of the request; setStamp replaces the default.
     */
    private String stamp = "stamp";

    {
        directions.put("123", "horizontal from left");
        directions.put("456", "horizontal from left");
        directions.put("789", "horizontal from left");
        directions.put("321", "horizontal from right");
        directions.put("654", "horizontal from right");
        directions.put("987", "horizontal from right");
        directions.put("147", "vertical downward");
        directions.put("258", "vertical downward");
        directions.put("369", "vertical downward");
        directions.put("741", "vertical upward");
        directions.put("852", "vertical upward");
        directions.put("963", "vertical upward");
        directions.put("159", "diagonal downward");
        directions.put("357", "diagonal downward");
        directions.put("753", "diagonal upward");
        directions.put("951", "diagonal upward");
    }

    /**
     * Registering even a no-op listener makes rootContent clickable, so taps on it are consumed
     * there and do nothing.
     */
    private static void ignoreClick(View view) {
    }

    /**
     * Returning pending consumes every key, the back key included, while a validation request is
     * outstanding; otherwise keys are handled normally.
     */
    private boolean onBlockingKey(DialogInterface dialogInterface, int keyId, KeyEvent keyEvent) {
        return pending;
    }

    /**
     * Both branches dismiss this dialog and return true, whatever the reply, so after one reply
     * the pattern cannot be retried in this dialog.
     */
    private final ItemFilter validationCallback = new ItemFilter() {
        @Override
        public boolean accepts(Response2 response) {
            if (response.isAccepted()) {
                ValidationAcceptedDialog dialog = new ValidationAcceptedDialog();
                // The result dialog shows the ticket's name and times along with the code parsed
                // from the reply.
                dialog.setAcceptedArgs(ticket.getProductName(), ticket.getPurchaseTime(), ticket.getValidFromTime(), ResponseStatusParser.parse(response).getCode());
                dialog.show(requireActivity().getSupportFragmentManager(), "validationComplete");
            } else {
                String message = ResponseStatusParser.parse(response).getMessage();
                // When the parsed reply carries no message, null or empty, the generic
                // invalid-ticket text is shown instead.
                if (message == null || message.isEmpty()) {
                    message = requireActivity().getString(R.string.dialog_validation_denied_invalid_ticket_message);
                }
                TicketInvalidDialog dialog = new TicketInvalidDialog();
                dialog.setTicketInvalidArgs(ticket.getProductName(), ticket.getPurchaseTime(), ticket.getValidFromTime(), message);
                // Uses the same fragment tag as the accepted branch, so either result dialog is
                // found under "validationComplete".
                dialog.show(requireActivity().getSupportFragmentManager(), "validationComplete");
            }
            dismiss();
            return true;
        }

        // Dismissing the bad-connection message dismisses this fragment a second time, after the
        // dismiss in rejects.
        private void onConnectionDismissed(DialogInterface dialog) {
            dismiss();
        }

        private static void onVerifyEmailDismissed(DialogInterface dialog) {}
        private static void onPinInvalidDismissed(DialogInterface dialog) {}
        private static void onTicketDismissed(DialogInterface dialog) {}

        @Override
        public boolean rejects(Response2 response) {
            // Only codes 1, 10, 18 and 27 show a message; any other code shows nothing, but the
            // dialog is still dismissed below.
            switch (response.getErrorCode()) {
                case 1:
                    MessageDialog
                            .show(requireActivity().getSupportFragmentManager(),
                                    R.string.dlg_bad_connection_title,
                                    R.string.dlg_bad_connection_message)
                            .setOnDismissListener((DialogInterface dialog) ->
                                    onConnectionDismissed(dialog));
                    break;
                case 10:
                    MessageDialog
                            .show(requireActivity().getSupportFragmentManager(),
                                    0, R.string.dlg_pin_invalid_message)
                            .setOnDismissListener((DialogInterface dialog) ->
                                    onPinInvalidDismissed(dialog));
                    break;
                case 18:
                    MessageDialog
                            .show(requireActivity().getSupportFragmentManager(),
                                    R.string.dlg_need_verify_email_title,
                                    R.string.dlg_need_verify_email_message)
                            .setOnDismissListener((DialogInterface dialog) ->
                                    onVerifyEmailDismissed(dialog));
                    break;
                case 27:
                    // show the message text
                    response.getDescription();
                    // For code 27 a text dialog with no title is shown only when the description
                    // is non-empty; an empty description shows nothing.
                    if (!response.getDescription().isEmpty()) {
                        MessageDialog
                                .showText(requireActivity().getSupportFragmentManager(),
                                        null,
                                        response.getDescription())
                                .setOnDismissListener((DialogInterface dialog) ->
                                        onTicketDismissed(dialog));
                    }
                    break;
            }
            dismiss();
            return true;
        }
    };

    private void onPatternComplete() {
        // get the pattern inputed by the user
        String patternPassword = binding.patternView.getPatternString();
        // check the size of the pattern if less than 3 skip it
        if (patternPassword.length() <= 2) {
            // A pattern of two digits or fewer, such as "12", is ignored and nothing is sent;
            // "123" goes out as "self_123".
            return;
        }
        // Set before sending, so keys are blocked until the reply dismisses the dialog.
        pending = true;
        patternPassword = "self_" + patternPassword;
        String patternInput = patternPassword;
        showWarningBorder();
        // clear the pattern
        binding.patternView.clearPattern();
        // request validation of the pattern
        MilaFen.getInstance().sendStampedConsumerRequest(
                validationCallback, ticket.getProductGroup().getTransactionId(),
                patternInput, stamp, null, null);
    }

    public void showWarningBorder() {
        // set the warning border
        binding.container.setBackgroundResource(R.drawable.pattern_warn_border);
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setTicket(BoughtProduct ticket) {
        this.ticket = ticket;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // generate dialog
        // inflate layout
        binding = DrawAreaDialogBinding.inflate(getLayoutInflater());
        // dialog
        final Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        // requestWindowFeature must come before setContentView; Android rejects feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each new dialog starts unblocked, even when the fragment instance is reused.
        pending = false;
        // set Content View
        dialog.setContentView(binding.getRoot());

        binding.rootContent.setOnClickListener((View view) -> ignoreClick(view));

        dialog.setOnKeyListener((DialogInterface dialogInterface, int keyId, KeyEvent keyEvent)
                -> onBlockingKey(dialogInterface, keyId, keyEvent));

        // create layout parameters
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // set layout parameters to layout params
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        // set width and height
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The attributes are copied first, so only the size changes and the style's other window
        // settings are kept.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // set layout params again
        dialog.getWindow().setAttributes(layoutParams);
        // add event listener to know of complete
        binding.patternView.setOnPatternDetectedListener(() -> onPatternComplete());
        // The pattern listener is wired after the binding is inflated and the content is set, so
        // onPatternComplete can rely on binding.
        return dialog;
    }
}
