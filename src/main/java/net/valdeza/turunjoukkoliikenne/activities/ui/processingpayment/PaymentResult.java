/*
 * Holds one payment attempt's outcome: a success flag, a parsed status and the raw server
 * response.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import app.model.Response2;
import app.status.ResponseStatusParser;

public class PaymentResult {
    boolean success;
    ResponseStatusParser.ResponseStatus status;
    Response2 response;
}
