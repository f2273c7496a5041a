/*
 * Finishes a purchase once the billing service is connected. It checks the response code and
 * signature, registers the purchase with the backend through PaymentWebservice, then has
 * FcmsPurchase consume or acknowledge it with this object as the callback. On success it shows a
 * toast and, in a MainBrowserActivity, loads the callback URL from InAppCallbackData. Failures are
 * logged and shown as toasts.
 */
package de.pelsavia.framework.module.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SystemInterface;

import java.util.List;

/**
 * Перехватываем уведомление о событии успешной покупки:
 * сохраняем покупку, подтверждаем/потребляем, выводим сообщение.
 */
public class PurchaseFinalizeListener extends BasicClass implements ServiceListener, AcknowledgeCallback {
    /**
     * Used for toasts from the callbacks and, in a MainBrowserActivity, for loading the callback
     * URL.
     */
    private final Activity activity;
    /**
     * Null until onConnected. onConnectionError hands it to Service.endConnection either way.
     */
    private BillingClient billingClient = null;
    private int responseCode;
    private FcmsPurchase purchase;
    private final InAppCallbackData inAppCallbackData;

    public PurchaseFinalizeListener(Activity iActivity, int iResponseCode, FcmsPurchase iPurchase, InAppCallbackData iInAppCallbackData) {
        activity = iActivity;
        responseCode = iResponseCode;
        purchase = iPurchase;
        inAppCallbackData = iInAppCallbackData;
    }

    @Override
    public void onPurchasesUpdated(BillingResult iBillingResult, List<Purchase> iPurchases) {
        // обрабатывается в PurchaseInitialisationListener
    }

    @Override
    public void onConnected(BillingClient iBillingClient, Context iContext) {
        billingClient = iBillingClient;

        // A null purchase is only logged; nothing further happens.
        if (purchase == null) {
            getLogger().panic("Intent data ist leer");
            return;
        }

        String signature = purchase.getSignature();

        // This is the code passed to the constructor, not a result from the client.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            getLogger().debug("Der Kauf wurde korrekt initialisiert. Jetzt wird versucht diesen abzuschließen");

            if (signature == null) {
                getLogger().panic("BUG: either purchaseData or signature is null.");
                getLogger().panic("Extras: " + new Gson().toJson(purchase));
                showToastMessage(iContext, "Fehler beim Abschluss des Kaufes.");
                return;
            }

            // The signature is checked with the key from Service before anything goes to the
            // backend. A failed check only logs and shows a toast.
            if (Security.verifyPurchase(Service.getPublicKeyString(), purchase.getOriginalJson(), signature)) {
                // Registrierung am fCMS erforderlich
                finalizePurchase(purchase, iBillingClient);
            } else {
                getLogger().panic("Die Verifikation des Kaufs ist fehlgeschlagen (" + new Gson().toJson(purchase) +")");
                showToastMessage(iContext, "Der Kauf ist fehlgeschlagen.");

            }
        } else {
            getLogger().panic("Purchase failed. Response code:" + responseCode);
            showToastMessage(iContext, "Der Kauf ist fehlgeschlagen.");
        }
    }

    @Override
    public void onConnectionError(BillingResult iBillingResult, Context iContext) {
        getLogger().panic("onConnectionError: responseCode -> " + iBillingResult + ", resultCode -> " + responseCode + ", context -> " + iContext);
        showToastMessage(iContext, "Fehler beim Abschluss des Kaufes.");

        Service.endConnection(billingClient);
    }

    /**
     * registerPurchase waits for the backend's answer with confirmOnly false. Consume or
     * acknowledge happens only after the backend reports success.
     */
    private void finalizePurchase(FcmsPurchase purchase, BillingClient iBillingClient) {
        // Registiere Kauf am fCMS
        if (PaymentWebservice.registerPurchase(purchase, false).isSuccess()) {
            // Nun kann der Kauf bestätigt oder consumed werden
            purchase.consumeOrAcknowledgeIfNecessary(inAppCallbackData.getItemType(), iBillingClient, this);
        } else {
            onError(purchase, "Der Kauf konnte nicht am fCMS registriert werden");
            // With no consume or acknowledge to follow, the connection is ended here.
            iBillingClient.endConnection();
        }
    }

    private void showToastMessage(Context iContext, String iMessage) {
        SystemInterface.showToast(iContext, iMessage, android.widget.Toast.LENGTH_LONG);
    }

    @Override
    public void onAcknowledged() {
        showToastMessage(activity, "Der Kauf war erfolgreich. Sie werden nun weitergeleitet.");
        // Other activities only see the toast.
        if (activity instanceof MainBrowserActivity) {
            MainBrowserActivity mainBrowserActivity = (MainBrowserActivity) activity;
            mainBrowserActivity.loadContent("url", inAppCallbackData.getCallbackUrl());
        }
    }

    @Override
    public void onError(FcmsPurchase iFcmsPurchase, String iErrorMessage) {
        // Appends the purchase's toString when a purchase is given.
        getLogger().error(iErrorMessage + ((iFcmsPurchase != null) ? ", json: " + iFcmsPurchase : ""));
        showToastMessage(activity, iErrorMessage);
    }
}
