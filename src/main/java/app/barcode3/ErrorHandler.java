/*
 * Maps server error responses to user-facing reactions: localized texts, toasts, dialogs, logout,
 * or a restart of the start screen. handleError is the entry point: it skips work for a vanished
 * activity and wraps handleErrorCode so that an exception there is logged and reported as
 * unhandled. Restarts run inside CancelCheck callbacks handed to the MilaFen singleton, so they
 * happen only when that object calls isCancelled. Session and OTP codes restart only outside the
 * "login" and "reLogin" sessions, and the login identity's content picks which restart to use. The
 * three get*Error methods only build strings.
 */
package app.barcode3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.MilaFen;
import app.dialog.MessageDialog;
import app.init.AppInitializer;
import app.model.Response2;
import app.callback.CancelCheck;
import app.status.ResponseStatusParser;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.milafen.paikkuri.R;

public abstract class ErrorHandler {
	/**
	 * Null counts as gone. Otherwise the activity is gone when an activity transition is running
	 * on API 26 or later, or when the activity is both destroyed and finishing.
	 */
	private static boolean isActivityGone(Activity activity) {
		boolean activityDead = true;
		if (activity == null) {
			return true;
		}
		if (Build.VERSION.SDK_INT < 26 || !activity.isActivityTransitionRunning()) {
			activityDead = false;
		}
		activityDead |= activity.isDestroyed() && activity.isFinishing();
		return activityDead;
	}

	/**
	 * Code 1 gives the bad-connection title, 5 the lost-OTP text and 18 the verify-email text.
	 * Code 27 gives the server's own message when it is non-empty. Every other case, including 27
	 * with an empty message, gives "".
	 */
	public static String getErrorText(ResponseStatusParser.ResponseStatus errorStatus, Context context) {
		String message;
		int errorCode = errorStatus.getCode();
		if (errorCode == 1) {
			message = context.getString(R.string.dlg_bad_connection_title);
		} else if (errorCode != 5) {
			if (errorCode != 18) {
				message = "";
				if (errorCode == 27 && (errorStatus.getMessage() != null && !"".equals(errorStatus.getMessage()))) {
					message = errorStatus.getMessage();
				}
			} else {
				message = context.getString(R.string.dlg_need_verify_email_message);
			}
		} else {
			message = context.getString(R.string.dlg_otp_lost_message);
		}
		return message;
	}

	/**
	 * Only code 8193 is inspected further; any other code returns the short message unchanged.
	 */
	public static String getCredentialsError(ResponseStatusParser.ResponseStatus errorStatus, Context context) {
		if (errorStatus.getCode() != 8193) {
			return errorStatus.getMessage();
		}
		String message = errorStatus.getFullMessage();
		// A full message containing "invalid consumer login" is replaced by the localized
		// wrong-credentials text; other 8193 messages pass through.
		if (message.contains("invalid consumer login")) {
			message = context.getString(R.string.wrong_credentials);
		}
		return message;
	}

	/**
	 * For code 31, the full message is searched for field names in a fixed order and the first hit
	 * picks the localized text. A message naming both the telephone and the email field therefore
	 * yields the phone text. With no hit, the full message is returned as is.
	 */
	public static String getFieldErrorMessage(ResponseStatusParser.ResponseStatus errorStatus, Context context) {
		if (errorStatus.getCode() != 31) {
			return errorStatus.getMessage();
		}
		String message = errorStatus.getFullMessage();
		if (message.contains("consumer_str_telephone")) {
			message = context.getString(R.string.text_validator_invalid_phone);
		} else if (message.contains("consumer_str_email")) {
			message = context.getString(R.string.text_validator_invalid_email);
		} else if (message.contains("consumer_str_firstname")) {
			message = context.getString(R.string.text_validator_invalid_first_name);
		} else if (message.contains("consumer_str_lastname")) {
			message = context.getString(R.string.text_validator_invalid_last_name);
		} else if (message.contains("consumer_str_postcode")) {
			message = context.getString(R.string.text_validator_invalid_postcode);
		} else if (message.contains("consumer_str_address1")) {
			message = context.getString(R.string.text_validator_invalid_address);
		} else if (message.contains("consumer_str_city")) {
			message = context.getString(R.string.text_validator_invalid_city);
		} else if (message.contains("consumer_str_ssn")) {
			message = context.getString(R.string.text_validator_invalid_ssn);
		} else if (message.contains("consumer_str_coupon")) {
			message = context.getString(R.string.invalid_coupon_code);
		}
		return message;
	}

	/**
	 * A gone activity reports true, so callers treat the error as handled and no UI is touched.
	 */
	public static synchronized boolean handleError(FragmentManager fragmentManager, Activity activity, Response2 response) {
		if (isActivityGone(activity)) {
			return true;
		}
		boolean z = false;
		try {
			z = handleErrorCode(fragmentManager, activity, response);
		} catch (Exception e) {
			Log.e("ErrorHelper", "Exception when processing error", e);
		}
		return z;
	}

	/**
	 * Stage 3 with CLEAR_TASK opens the start screen in a fresh task and drops the current back
	 * stack.
	 */
	private static boolean restartApp(final Activity activity) {
		activity.startActivity(new Intent(activity, AppStartActivity.class).putExtra("appStartActivityNextStage", 3).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		return true;
	}

	private static void logoutOnDialogDismiss(Activity activity, DialogInterface dialog) {
		logout(activity);
	}

	private static void logoutOnDialogCancel(Activity activity, DialogInterface dialog) {
		logout(activity);
	}

	/**
	 * Reports true so that the enclosing CancelCheck returns true after launching.
	 */
	private static boolean restartForOtpDialog(Activity activity) {
		restartForOtpRotten(activity);
		return true;
	}

	/**
	 * Stage 14 with the rotten-OTP flag; only SINGLE_TOP is set, so the current task is reused.
	 */
	private static boolean restartWithRottenOtp(final Activity activity) {
		activity.startActivity(new Intent(activity, AppStartActivity.class).putExtra("appStartActivityNextStage", 14).putExtra("consumerOTPRotten", true).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		return true;
	}

	/**
	 * The stage-3 restart sits inside the CancelCheck, so it runs only if logoutIfPossible invokes
	 * that check.
	 */
	public static synchronized void logout(final Activity activity) {
		if (isActivityGone(activity)) {
			return;
		}
		try {
			MilaFen.getInstance().logoutIfPossible(new CancelCheck() {
				@Override
				public final boolean isCancelled() {
					return Boolean.valueOf(ErrorHandler.restartApp(activity));
				}
			});
		} catch (Exception e) {
			Log.e("ErrorHelper", "Exception in logout", e);
		}
	}

	/**
	 * A failing toast is logged and swallowed so that error handling continues.
	 */
	private static void showToast(Activity activity, String message) {
		try {
			ToastMessage.getInstance().show(activity, message, -1, -1);
		} catch (Exception e) {
			Log.e("ErrorHelper", "Toast exception, ", e);
		}
	}

	/**
	 * A null response gives false and an accepted or pending one gives true. Every code with its
	 * own branch below gives true, and only unlisted codes give false.
	 */
	private static boolean handleErrorCode(FragmentManager fragmentManager, final Activity activity, Response2 response) {
		boolean handled;
		if (response == null) {
			return false;
		}
		if (response.isAccepted() || response.isPending()) {
			return true;
		}
		int errorCode = response.getErrorCode();
		Log.e("ErrorHelper", "Try handle error code " + errorCode);
		if (errorCode == 1) {
			showToast(activity, activity.getString(R.string.dlg_bad_connection_message));
			handled = true;
		} else if (!(errorCode == 5 || errorCode == 7 || errorCode == 8193)) {
			// Code 8345 re-runs app initialization on the base context, then starts the start
			// screen in a new task from the application context.
			if (errorCode == 8345) {
				AppInitializer appInitializer = new AppInitializer();
				appInitializer.onCreate(activity.getApplication(), activity.getBaseContext());
				appInitializer.initialize(activity.getBaseContext());
				Intent intent = new Intent(activity, AppStartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.getApplicationContext().startActivity(intent);
				handled = true;
			} else if (errorCode == 10) {
				// Logs out once the dialog is dismissed, however it is closed.
				MessageDialog.show(fragmentManager, 0, R.string.dlg_pin_logout_message).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public final void onDismiss(DialogInterface dialogInterface) {
						logoutOnDialogCancel(activity, dialogInterface);
					}
				});
				handled = true;
			} else if (errorCode == 18) {
				MessageDialog.show(fragmentManager, R.string.dlg_need_verify_email_title, R.string.dlg_need_verify_email_message);
				handled = true;
			} else if (errorCode == 27) {
				// A missing or empty description shows nothing, but the code still counts as
				// handled.
				if (!(response.getDescription() == null || response.getDescription().isEmpty())) {
					MessageDialog.showText(fragmentManager, null, response.getDescription());
				}
				handled = true;
			} else if (errorCode != 30) {
				// Code 1001 is accepted silently.
				if (errorCode == 1001) {
					handled = true;
				} else if (errorCode == 4) {
					MessageDialog.show(fragmentManager, 0, R.string.dlg_message_security_error_message).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public final void onDismiss(DialogInterface dialogInterface) {
							logoutOnDialogDismiss(activity, dialogInterface);
						}
					});
					handled = true;
				} else if (errorCode == 8194) {
					showToast(activity, activity.getString(R.string.dlg_bad_connection_message));
					handled = true;
				} else {
					new StringBuilder().append("Error code " + errorCode + " not handled.");
					String desc = response.getDescription();
					if (desc != null) {
						new StringBuilder().append(" description: " + desc);
					}
					handled = false;
				}
			} else {
				Log.e("ErrorHelper", "wrong otp");
				// Code 30 logs first, then follows the same restart rule as codes 5, 7 and 8193.
				if (!response.getSession2().equals("login") && !response.getSession2().equals("reLogin")) {
					if (MilaFen.getInstance().getLoginIdentity().contains("@anon.ticketing.example")) {
						scheduleRottenOtpRestart(activity);
					} else {
						scheduleRestart(activity);
					}
				}
				handled = true;
			}
		} else {
			// In a "login" or "reLogin" session no restart is scheduled, yet the code is still
			// reported as handled.
			if (!response.getSession2().equals("login") && !response.getSession2().equals("reLogin")) {
				if (MilaFen.getInstance().getLoginIdentity().contains("@anon.ticketing.example")) {
					scheduleRottenOtpRestart(activity);
				} else {
					scheduleRestart(activity);
				}
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Leads to restartForOtpRotten (stage 13), which runs only when shutdownTasks calls
	 * isCancelled.
	 */
	private static synchronized void scheduleRestart(final Activity activity) {
		MilaFen.getInstance().shutdownTasks(new CancelCheck() {
			@Override
			public final boolean isCancelled() {
				return Boolean.valueOf(ErrorHandler.restartForOtpDialog(activity));
			}
		});
	}

	/**
	 * Leads to restartWithRottenOtp (stage 14) through the same callback pattern.
	 */
	private static synchronized void scheduleRottenOtpRestart(final Activity activity) {
		MilaFen.getInstance().shutdownTasks(new CancelCheck() {
			@Override
			public final boolean isCancelled() {
				return Boolean.valueOf(ErrorHandler.restartWithRottenOtp(activity));
			}
		});
	}

	/**
	 * Stage 13 with the rotten-OTP flag, in a new task without clearing the existing one.
	 */
	private static synchronized void restartForOtpRotten(Activity activity) {
		activity.startActivity(new Intent(activity, AppStartActivity.class).putExtra("appStartActivityNextStage", 13).putExtra("consumerOTPRotten", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
