/*
 * Receives SMS Retriever broadcasts and maps their status to calls on the registered listener. On
 * success, SmsCodeParser extracts the verification code from the message text. Timeout and three
 * error statuses get their own callbacks. Any other status produces no callback. With no listener
 * set, results are dropped.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Objects;

import app.barcode3.SmsCodeParser;

public class SmsReceiver extends BroadcastReceiver {

    private SmsListener listener;

    /**
     * API 33 and later use the typed getParcelable overload. Older versions read the extra untyped
     * and cast it.
     */
    private String getSmsMessage(Bundle bundle) {
        String msg = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            msg = (String) bundle.getParcelable(SmsRetriever.EXTRA_SMS_MESSAGE, String.class);
        } else {
            msg = (String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
        }
        return msg;
    }

    private Status getStatus(Bundle bundle) {
        Status status = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            status = (Status) bundle.getParcelable(SmsRetriever.EXTRA_STATUS, Status.class);
        } else {
            status = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);
        }
        return status;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every exception is swallowed, including one thrown by a listener, so a broadcast never
        // fails loudly.
        try {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                Status status = getStatus(extras);
                // A missing status makes requireNonNull throw, and the catch below turns that into
                // silence.
                switch (Objects.requireNonNull(status).getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = getSmsMessage(extras);
                        String code = new SmsCodeParser().extractVerificationCode(message);
                        if (listener != null) {
                            listener.onCodeReceived(code);
                        }
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        if (listener != null) {
                            listener.onTimeout();
                        }
                        break;
                    case CommonStatusCodes.ERROR:
                        if (listener != null) {
                            listener.onError("SOME THING WENT WRONG");
                        }
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        if (listener != null) {
                            listener.onError("NETWORK ERROR");
                        }
                        break;
                    case CommonStatusCodes.API_NOT_CONNECTED:
                        if (listener != null) {
                            listener.onError("API NOT CONNECTED");
                        }
                        break;
                }
            }
        } catch(Exception e) {
        }
    }

    public interface SmsListener {
        void onCodeReceived(String code);
        void onTimeout();
        void onError(String message);
    }

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }
}
