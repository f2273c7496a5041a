/*
 * Opens one BillingClient per ServiceListener, keeps every client in a static set and reports the
 * setup outcome to the listener. A client whose setup succeeds stays in the set until
 * Service.endConnection calls release or Service.destroy calls endAll. A client whose setup fails
 * is ended and released right away through Service.endConnection.
 */
package de.pelsavia.framework.module.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import de.pelsavia.framework.core.analytics.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Baut für einen ServiceListener einen eigenen BillingClient auf (der Listener ist zugleich dessen
 * PurchasesUpdatedListener) und meldet ihm die hergestellte Verbindung oder den Fehler.
 */
public class FcmsServiceConnection {
    /**
     * Die noch offenen Clients, damit Service.destroy() sie beenden kann.
     */
    private static final Set<BillingClient> clients = new HashSet<>();

    /**
     * The client is added to the set before connecting, so endAll can close it even while setup is
     * still running.
     */
    public static void runListener(Context iContext, ServiceListener iListener) {
        BillingClient billingClient = BillingClient.newBuilder(iContext)
                .enablePendingPurchases()
                .setListener(iListener)
                .build();
        synchronized (clients) {
            clients.add(billingClient);
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    iListener.onConnected(billingClient, iContext);
                } else {
                    getLogger().error("Verbindung zu Google Play fehlgeschlagen: " + billingResult);
                    iListener.onConnectionError(billingResult, iContext);
                    Service.endConnection(billingClient);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; no reconnect is attempted and the listener is
                // not told.
                getLogger().debug("::runListener -> onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Vergisst den Client; das Beenden selbst übernimmt Service.endConnection.
     */
    static void release(BillingClient iBillingClient) {
        synchronized (clients) {
            clients.remove(iBillingClient);
        }
    }

    /**
     * Beendet alle noch offenen Clients.
     */
    static void endAll() {
        Set<BillingClient> open;
        synchronized (clients) {
            // Copies and clears the set under the lock, then ends each client outside it, so
            // endConnection runs without holding the lock.
            open = new HashSet<>(clients);
            clients.clear();
        }
        for (BillingClient client : open)
            client.endConnection();
    }

    private static Logger getLogger() {
        return Logger.getLogger(FcmsServiceConnection.class);
    }
}
