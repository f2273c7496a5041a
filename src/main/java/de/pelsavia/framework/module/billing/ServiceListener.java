package de.pelsavia.framework.module.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Empfänger einer Verbindung zu Google Play, die FcmsServiceConnection aufbaut. Als
 * PurchasesUpdatedListener des BillingClients erhält er auch das Ergebnis eines Kaufablaufs.
 */
public interface ServiceListener extends PurchasesUpdatedListener {
    void onConnected(BillingClient iBillingClient, Context iContext);

    void onConnectionError(BillingResult iBillingResult, Context iContext);
}
