/*
 * Holds the shared state of the change-PIN flow as lazily created, untyped MutableLiveData, so the
 * activity and its fragments get the same objects and must cast values. beginPinChange and
 * loginWithGoogle set stage 3 and send a request whose result comes back through resultCallback to
 * onPinChangeComplete. That method sets stage 4 on status 1, or stage 5 with an error message
 * otherwise.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.MilaFen;
import app.model.Response2;
import app.prefs.ResultCallback;
import app.status.ResponseStatusParser;
import app.ui.Selection;

import net.milafen.paikkuri.R;

public class ChangePinViewModel extends ViewModel {

   /**
    * One callback instance serves both the password and the Google request paths.
    */
   private final ResultCallback resultCallback = (r) -> this.onPinChangeComplete(r);
   private MutableLiveData newPin;
   private MutableLiveData pinVerified;
   private MutableLiveData loading;
   private MutableLiveData errorMessage;
   private MutableLiveData fromAcceptPurchase;
   private MutableLiveData stage;

   /**
    * newPin must be set before this is called; the password fragment stores the typed password
    * there first.
    */
   void beginPinChange() {
      getStage().setValue(3);
      // performPinChange runs only as the logoutIfPossible callback, so the login request is sent
      // only if that callback is invoked.
      MilaFen.getInstance().logoutIfPossible(() -> performPinChange());
   }

   MutableLiveData getStage() {
      // Each getter creates its LiveData on first use; a new instance has no value, so observers
      // get nothing until it is set.
      if (stage == null) {
         stage = new MutableLiveData();
      }
      return stage;
   }

   MutableLiveData getPinVerified() {
      if (pinVerified == null) {
         pinVerified = new MutableLiveData();
      }
      return pinVerified;
   }

   MutableLiveData getNewPin() {
      if (newPin == null) {
         newPin = new MutableLiveData();
      }
      return newPin;
   }

   MutableLiveData getErrorMessage() {
      if (errorMessage == null) {
         errorMessage = new MutableLiveData();
      }
      return errorMessage;
   }

   MutableLiveData getFromAcceptPurchase() {
      if (fromAcceptPurchase == null) {
         fromAcceptPurchase = new MutableLiveData();
      }
      return fromAcceptPurchase;
   }

   private boolean performPinChange() {
      String username = MilaFen.getInstance().getLoginIdentity();
      String newPin = (String) getNewPin().getValue();
      MilaFen.getInstance().sendLoginRequest(resultCallback, username, newPin, null);
      return true;
   }

   MutableLiveData getLoading() {
      if (loading == null) {
         loading = new MutableLiveData();
      }
      return loading;
   }

   /**
    * Error code 1 yields the no-network text, 8193 or 5 the login-failed title, and any other code
    * the status message. Stage 5 is set before the message, so the activity dismisses the progress
    * dialog before the password fragment shows the error.
    */
   private boolean onPinChangeComplete(Response2 result) {
      int code = result.getStatusCode();
      if(code == 1) {
         // Show set new pin layout
         getStage().setValue(4);
      } else {
         ResponseStatusParser.ResponseStatus status = result.getType();
         int connectionType = result.getErrorCode();
         Log.e("ChangePinViewModel", "onComplete error code: " + connectionType);
         getLoading().setValue(false);
         String message = status.getMessage();
         if (connectionType == 1) {
            message = MilaFen.getInstance().getContext().getResources().getString(R.string.startup_no_network_no_user_msg);
         } else if ((connectionType == 8193) ||
                 (connectionType == 5)) {
            message = MilaFen.getInstance().getContext().getResources().getString(R.string.dlg_login_failed_title);
         }
         getStage().setValue(5);
         getErrorMessage().setValue(message);
         Log.e("ChangePinViewModel", "onComplete: " + message);
      }
      return true;
   }

   public void loginWithGoogle(Selection selection) {
      getStage().setValue(3);
      // An invalid selection goes straight from stage 3 to 5 with no request and no new error
      // message.
      if (selection.isValid()) {
         MilaFen.getInstance().getConsumer(resultCallback, selection.getTitle(), selection.getSubtitle(), "google", null);
      } else {
         getStage().setValue(5);
      }
   }
}
