package de.pelsavia.framework.module.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.webapp.mywebapp.BuildConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import needle.Needle;

/**
 * Statische Helfer rund um Google Play Billing (kein android.app.Service).
 */
public class Service {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Ordnet den Typ aus dem Kauf-Link einem SkuType zu, wie PurchaseInitialisationListener:
     * enthält er "subs", ist es ein Abo, enthält er "inapp" ein Einmalkauf.
     *
     * @return SkuType oder null, wenn der Typ fehlt oder unbekannt ist
     */
    public static String getItemType(String iType) {
        if (iType == null)
            return null;
        if (iType.contains("subs"))
            return BillingClient.SkuType.SUBS;
        if (iType.contains(BillingClient.SkuType.INAPP))
            return BillingClient.SkuType.INAPP;
        getLogger().error("Unbekannter Kauf-Typ: " + iType);
        return null;
    }

    /**
     * Schließt einen Kauf über einen neuen BillingClient ab: prüfen, am fCMS registrieren,
     * konsumieren bzw. bestätigen.
     */
    public static void finalizePurchase(int iResponseCode, FcmsPurchase iPurchase, InAppCallbackData iInAppCallbackData, Activity iActivity) {
        FcmsServiceConnection.runListener(iActivity.getApplicationContext(),
                new PurchaseFinalizeListener(iActivity, iResponseCode, iPurchase, iInAppCallbackData));
    }

    /**
     * Beendet die Verbindung des Clients; null wird ignoriert.
     */
    public static void endConnection(BillingClient iBillingClient) {
        if (iBillingClient == null)
            return;
        iBillingClient.endConnection();
        FcmsServiceConnection.release(iBillingClient);
    }

    /**
     * Der öffentliche Schlüssel der App (Base64, X.509), gegen den Käufe geprüft werden.
     */
    public static String getPublicKeyString() {
        return BuildConfig.PUBLIC_LICENCE_KEY;
    }

    public static boolean isGooglePlayInstalled(Context iContext) {
        try {
            iContext.getPackageManager().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            getLogger().debug("Google Play ist nicht installiert");
            return false;
        }
    }

    /**
     * Beendet alle noch offenen Verbindungen zu Google Play.
     */
    public static void destroy() {
        FcmsServiceConnection.endAll();
    }

    /**
     * Registriert, konsumiert bzw. bestätigt Käufe, die bezahlt, aber noch nicht abgeschlossen wurden
     * (z. B. nach einem Fehler beim Registrieren). Läuft im Hintergrund, ohne Activity.
     */
    public static void asyncWorkUnconsumedPurchases(Context iContext) {
        FcmsServiceConnection.runListener(iContext, new UnconsumedPurchasesListener());
    }

    private static Logger getLogger() {
        return Logger.getLogger(Service.class);
    }

    /**
     * Arbeitet die offenen Käufe beider Typen ab, sobald die Verbindung steht.
     */
    private static class UnconsumedPurchasesListener implements ServiceListener, AcknowledgeCallback {
        private BillingClient billingClient;
        /**
         * Käufe, deren consume/acknowledge noch aussteht; bei 0 wird die Verbindung beendet.
         */
        private final AtomicInteger pending = new AtomicInteger(1);

        @Override
        public void onConnected(BillingClient iBillingClient, Context iContext) {
            billingClient = iBillingClient;
            // Die Registrierung blockiert, daher nicht auf dem UI-Thread
            Needle.onBackgroundThread().execute(() -> {
                work(iBillingClient, BillingClient.SkuType.INAPP);
                work(iBillingClient, BillingClient.SkuType.SUBS);
                done();
            });
        }

        private void done() {
            if (pending.decrementAndGet() == 0)
                Service.endConnection(billingClient);
        }

        private void work(BillingClient iBillingClient, String iType) {
            List<Purchase> purchases = iBillingClient.queryPurchases(iType).getPurchasesList();
            if (purchases == null || purchases.isEmpty()) {
                getLogger().debug("Keine offenen Käufe vom Typ " + iType);
                return;
            }
            for (Purchase p : purchases) {
                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                    continue;
                // Bestätigte Abos sind bereits abgeschlossen
                if (BillingClient.SkuType.SUBS.equals(iType) && p.isAcknowledged())
                    continue;
                // Wie beim Kauf: nur ein verifizierter Kauf wird registriert
                if (!Security.verifyPurchase(getPublicKeyString(), p.getOriginalJson(), p.getSignature())) {
                    getLogger().panic("Die Verifikation des offenen Kaufs ist fehlgeschlagen: " + p);
                    continue;
                }
                try {
                    FcmsPurchase purchase = new FcmsPurchase(p);
                    getLogger().info("Offener Kauf wird abgeschlossen: " + purchase.getSku());
                    if (PaymentWebservice.registerPurchase(purchase, true).isSuccess()) {
                        pending.incrementAndGet();
                        purchase.consumeOrAcknowledgeIfNecessary(iType, iBillingClient, this);
                    } else {
                        // Bleibt offen und wird beim nächsten Start erneut versucht
                        getLogger().error("Der Kauf konnte nicht am fCMS registriert werden, json: " + purchase);
                    }
                } catch (Exception e) {
                    getLogger().error(e);
                }
            }
        }

        @Override
        public void onConnectionError(BillingResult iBillingResult, Context iContext) {
            getLogger().error("Offene Käufe konnten nicht geprüft werden: " + iBillingResult);
        }

        @Override
        public void onPurchasesUpdated(BillingResult iBillingResult, List<Purchase> iPurchases) {
            // Hier wird kein Kaufablauf gestartet
        }

        @Override
        public void onAcknowledged() {
            getLogger().info("Offener Kauf wurde abgeschlossen");
            done();
        }

        @Override
        public void onError(FcmsPurchase iFcmsPurchase, String iErrorMessage) {
            getLogger().error(iErrorMessage + ((iFcmsPurchase != null) ? ", json: " + iFcmsPurchase : ""));
            done();
        }
    }
}
