/*
 * Shows a small message dialog with a title, a message and one or two buttons, taking its texts
 * either from string resources or from plain strings. The static factories fill the fields of a
 * fresh instance and add it to the fragment manager; the Context constructor together with
 * display() does the same for a text dialog. onCreateDialog uses useText to choose strings or
 * resource ids, and whether a click listener is set decides between a lone OK button and an
 * OK/Cancel pair. The texts and ids survive recreation through onSaveInstanceState and onCreate.
 * On dismiss the dismiss listener runs once and any click listener still set receives
 * BUTTON_NEGATIVE, so closing without a button counts as a negative answer.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import net.milafen.paikkuri.R;

import app.databinding.MessageDialogBinding;

public class MessageDialog extends DialogFragment {
    /**
     * Serves both as the log tag and as the fragment tag, except in showTextWithListenerExtra,
     * which takes the caller's tag.
     */
    private static final String TAG = "r7.x0";
    private MessageDialogBinding binding;
    /**
     * Zero means no resource: a zero title hides the title view and a zero message leaves the
     * message view as laid out.
     */
    private int titleResId;
    private int messageResId;
    /**
     * A non-null listener turns the dialog into a two-button dialog; it is cleared after the first
     * callback so each dialog reports one answer.
     */
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Zero falls back to the common OK and Cancel strings when the buttons are labelled.
     */
    private int positiveResId = 0;
    private int negativeResId = 0;
    private String title;
    private String message;
    /**
     * True selects the title and message strings, false selects the resource ids.
     */
    private boolean useText;

    /**
     * Only the Context constructor sets this, so display() is meant for instances built that way.
     */
    private FragmentManager displayManager;

    /**
     * Used by every factory and by the fragment manager when it recreates the dialog; the fields
     * are filled in afterwards.
     */
    public MessageDialog() {
    }

    /**
     * A text message with a single OK button, shown by display() on the context's activity.
     */
    public MessageDialog(Context context, String message) {
        this.useText = true;
        this.message = message;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        this.displayManager = ((FragmentActivity) context).getSupportFragmentManager();
    }

    /**
     * Runs the action once when the dialog closes, whichever way it is closed.
     */
    public void setOnCloseAction(Runnable action) {
        // Goes through setOnDismissListener, so it replaces any dismiss listener set earlier and
        // vice versa.
        setOnDismissListener(dialog -> action.run());
    }

    public void display() {
        try {
            // commitAllowingStateLoss lets the dialog be added after the activity saved its state;
            // a failure is only logged.
            displayManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    private void onOkClicked(View v) {
        // Clearing first keeps onDismiss from also reporting a negative click.
        clickListener = null;
        dismiss();
    }

    private void onPositiveClicked(Dialog dialog, View v) {
        // The listener gets one BUTTON_POSITIVE and is then cleared, so the dismiss that follows
        // doesn't add a BUTTON_NEGATIVE.
        clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        clickListener = null;
        dismiss();
    }

    private void onNegativeClicked(Dialog dialog, View v) {
        // Reported here explicitly, then cleared so onDismiss doesn't report the negative answer a
        // second time.
        clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        clickListener = null;
        dismiss();
    }

    public static MessageDialog show(FragmentManager manager, int titleResId, int messageResId) {
        // With no listener the dialog shows only the OK button, which just closes it.
        return showWithListener(manager, titleResId, messageResId, null);
    }

    public static MessageDialog showWithListener(FragmentManager manager, int titleResId, int messageResId, DialogInterface.OnClickListener clickListener) {
        MessageDialog dialog = new MessageDialog();
        dialog.useText = false;
        dialog.titleResId = titleResId;
        dialog.messageResId = messageResId;
        dialog.clickListener = clickListener;
        try {
            manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        } catch (Exception e ) {
            Log.e(TAG, "Exception", e);
        }
        return dialog;
    }

    public static MessageDialog showMessage(FragmentManager manager, int messageResId, DialogInterface.OnClickListener clickListener) {
        MessageDialog dialog = new MessageDialog();
        dialog.useText = false;
        // A zero title id hides the title, leaving only the message.
        dialog.titleResId = 0;
        dialog.messageResId = messageResId;
        dialog.clickListener = clickListener;
        try {
            manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        } catch (Exception e ) {
            Log.e(TAG, "Exception", e);
        }
        return dialog;
    }

    public static MessageDialog showText(FragmentManager manager, String title, String message) {
        return showTextWithListener(manager, title, message, null);
    }

    public static MessageDialog showTextWithListener(FragmentManager manager, String title, String message, DialogInterface.OnClickListener clickListener) {
        MessageDialog dialog = new MessageDialog();
        dialog.useText = true;
        dialog.title = title;
        dialog.message = message;
        dialog.clickListener = clickListener;
        try {
            manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return dialog;
    }

    /**
     * Same as showTextWithListener but added under the caller's tag instead of TAG.
     */
    public static MessageDialog showTextWithListenerExtra(FragmentManager manager, String title, String message, DialogInterface.OnClickListener clickListener, String tag) {
        MessageDialog dialog = new MessageDialog();
        dialog.useText = true;
        dialog.title = title;
        dialog.message = message;
        dialog.clickListener = clickListener;
        try {
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return dialog;
    }

    /**
     * The custom labels appear as two buttons only when a listener is given; with a null listener
     * just the OK button shows, carrying the positive label.
     */
    public static void showWithButtons(FragmentManager manager, int titleResId, int messageResId, int positiveResId, int negativeResId, DialogInterface.OnClickListener clickListener) {
        MessageDialog dialog = new MessageDialog();
        dialog.useText = false;
        dialog.titleResId = titleResId;
        dialog.messageResId = messageResId;
        dialog.positiveResId = positiveResId;
        dialog.negativeResId = negativeResId;
        dialog.clickListener = clickListener;
        try {
            manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public static void showTextWithButtons(FragmentManager manager, String title, String message, int positiveResId, int negativeResId, DialogInterface.OnClickListener clickListener) {
        MessageDialog dialog = new MessageDialog();
        dialog.useText = true;
        dialog.title = title;
        dialog.message = message;
        dialog.positiveResId = positiveResId;
        dialog.negativeResId = negativeResId;
        dialog.clickListener = clickListener;
        try {
            manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Does not use this instance; it builds and adds a new listener-free dialog under the given
     * tag.
     */
    public MessageDialog showTextWithExtra(String title, String message, String tag, FragmentManager fm) {
        MessageDialog dialog = MessageDialog.showTextWithListenerExtra(
                fm, title, message, null, tag);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the fragment manager recreates gets its texts back. The click listener
        // belonged to the old screen and is not restored, so only OK is shown.
        if (savedInstanceState != null) {
            useText = savedInstanceState.getBoolean("useText");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            titleResId = savedInstanceState.getInt("titleResId");
            messageResId = savedInstanceState.getInt("messageResId");
            positiveResId = savedInstanceState.getInt("positiveResId");
            negativeResId = savedInstanceState.getInt("negativeResId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in onCreate; the dismiss listener and display manager are
        // not saved either.
        super.onSaveInstanceState(outState);
        outState.putBoolean("useText", useText);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putInt("titleResId", titleResId);
        outState.putInt("messageResId", messageResId);
        outState.putInt("positiveResId", positiveResId);
        outState.putInt("negativeResId", negativeResId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = MessageDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        dialog.setCanceledOnTouchOutside(false);

        try {
            // If the dialog has no window requireNonNull throws, the empty catch swallows it, and
            // the dialog is used as is.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // Android requires window features to be requested before content is added, which is
            // why setContentView comes after this.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch(Exception e) {}

        dialog.setContentView(binding.getRoot());

        // For example, a positiveResId of 0 gives dlg_common_button_ok, and a set id is used as
        // given.
        int positiveResId = this.positiveResId != 0 ? this.positiveResId : R.string.dlg_common_button_ok;
        int negativeResId = this.negativeResId != 0 ? this.negativeResId : R.string.dlg_common_button_cancel;

        if (useText) {
            // A null or empty title hides the title view rather than showing a blank line.
            if (title != null && !title.isEmpty()) {
                binding.textTitle.setVisibility(View.VISIBLE);
                binding.textTitle.setText(title);
            } else
                binding.textTitle.setVisibility(View.GONE);

            binding.textMessage.setText(message);
        } else {
            if (titleResId != 0)
                binding.textTitle.setText(getResources().getString(titleResId));
            else binding.textTitle.setVisibility(View.GONE);
            if (messageResId != 0) {
                try {
                    // A message id that can't be resolved leaves the message view with its layout
                    // text.
                    binding.textMessage.setText(getResources().getString(messageResId));
                } catch (Exception e) {

                }
            }
            if (this.positiveResId != 0)
                positiveResId = this.positiveResId;
            if (this.negativeResId != 0)
                negativeResId = this.negativeResId;
        }

        String positiveStr = getResources().getString(positiveResId);
        String negativeStr = getResources().getString(negativeResId);

        // Cancel gets its label even when the branch below hides the button.
        binding.buttonCancel.setText(negativeStr);

        try {
            // Without a listener OK only dismisses and Cancel is hidden; with one, both buttons
            // forward their answer to the listener.
            if (this.clickListener == null) {
                binding.buttonOk.setOnClickListener(this::onOkClicked);
                binding.buttonOk.setText(positiveStr);
                binding.buttonCancel.setVisibility(View.GONE);
            } else {
                String okText = getResources().getString(positiveResId);
                binding.buttonOk.setOnClickListener((v -> onPositiveClicked(dialog, v)));
                binding.buttonOk.setText(okText);

                String cancelText = getResources().getString(negativeResId);
                binding.buttonCancel.setOnClickListener((v) -> onNegativeClicked(dialog, v));
                binding.buttonCancel.setText(cancelText);
            }
        } catch (Exception e) {}

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called outside the try, so only the listener callbacks below are guarded.
        super.onDismiss(dialog);
        try {
            if (dismissListener != null) {
                // Cleared after the call so a repeated dismiss doesn't run it again.
                dismissListener.onDismiss(dialog);
                dismissListener = null;
            }

            if (clickListener != null) { // Dialog dismissed, pass negative click
                clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                clickListener = null;
                dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "exception onDismiss", e);
        }
    }
}
