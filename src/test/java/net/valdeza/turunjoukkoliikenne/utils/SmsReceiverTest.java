package net.valdeza.turunjoukkoliikenne.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SMS code that the login's activation step reads from the SMS Retriever broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    private final List<String> heard = new ArrayList<>();

    private void receive(int statusCode, String message) {
        SmsReceiver receiver = new SmsReceiver();
        receiver.setListener(new SmsReceiver.SmsListener() {
            @Override public void onCodeReceived(String code) { heard.add("code:" + code); }
            @Override public void onTimeout() { heard.add("timeout"); }
            @Override public void onError(String message) { heard.add("error:" + message); }
        });
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void successHandsOnTheDigitsBeforeTheAppHash() {
        receive(CommonStatusCodes.SUCCESS, "Your code is 4821937 RorOxx/oist");
        receive(CommonStatusCodes.SUCCESS, "Code 12345 is too short RorOxx/oist");
        receive(CommonStatusCodes.SUCCESS, "A message from elsewhere 555123");
        assertEquals(List.of("code:4821937", "code:", "code:"), heard);
    }

    @Test
    public void timeoutAndErrorsReachTheListener() {
        receive(CommonStatusCodes.TIMEOUT, null);
        receive(CommonStatusCodes.NETWORK_ERROR, null);
        assertEquals(List.of("timeout", "error:NETWORK ERROR"), heard);
    }
}
