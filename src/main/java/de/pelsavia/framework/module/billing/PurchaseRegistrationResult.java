package de.pelsavia.framework.module.billing;

/**
 * Antwort des fCMS auf die Registrierung eines Kaufs; ohne Antwort bleibt sie erfolglos.
 */
public class PurchaseRegistrationResult {
    private boolean success = false;
    private String callbackUrl;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean iSuccess) {
        success = iSuccess;
    }

    public void setCallbackUrl(String iCallbackUrl) {
        callbackUrl = iCallbackUrl;
    }
}
