/*
 * Reports whether consuming or acknowledging a purchase succeeded; Service's listener treats the
 * purchase passed to onError as possibly null.
 */
package de.pelsavia.framework.module.billing;

/**
 * Rückmeldung von FcmsPurchase.consumeOrAcknowledgeIfNecessary.
 */
public interface AcknowledgeCallback {
    void onAcknowledged();

    void onError(FcmsPurchase iFcmsPurchase, String iErrorMessage);
}
