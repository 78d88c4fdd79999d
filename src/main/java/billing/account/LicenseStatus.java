/*
 * Status of an account add in progress, with license loading and poll resumption.
 */
package billing.account;

import app.model.Attachment;
import app.model.Response2;

public interface LicenseStatus {
    void loadLicense();

    Attachment getLicense();

    void resumePoll();

    String getLicenseKey();

    Response2 getResponse();

    int getState();
}
