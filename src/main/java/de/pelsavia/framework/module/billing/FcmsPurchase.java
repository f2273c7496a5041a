/*
 * Wraps a Play Billing purchase and reads extra data from its developer payload. It also finishes
 * the purchase against Play: in-app items are consumed and subscriptions are acknowledged. The
 * constructors store the payload and parse it into testSystem and orderId. A payload marked as a
 * test adds the purchase token to a shared-preferences set of unconsumed test purchases, and a
 * successful consume or acknowledge removes the token again. consumeOrAcknowledgeIfNecessary picks
 * the path; when the client is not ready, a connection is started first and the work continues in
 * its setup callback. Outcomes reach the caller through the AcknowledgeCallback's onAcknowledged
 * or onError.
 */
package de.pelsavia.framework.module.billing;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.SharedPrefsController;

import java.util.Map;

import org.json.JSONException;

/**
 * As a Purchase subclass, the library getters still answer from the original JSON; only getOrderId
 * and getDeveloperPayload are overridden to use values held here.
 */
public class FcmsPurchase extends Purchase {
    /**
     * Nullable.
     */
    private String testSystem = "0";
    /**
     * Nullable.
     */
    private String orderId = "";
    private final String developerPayload;
    /**
     * Set only after this instance acknowledged successfully. A later call then skips a second
     * acknowledge even though isAcknowledged() still reads the value from the JSON given at
     * construction.
     */
    private boolean didAcknowledge = false;

    /**
     * Uses the given payload instead of the one inside the purchase JSON, for example the payload
     * built when the purchase flow was started.
     */
    public FcmsPurchase(Purchase purchase, String developerPayload) throws JSONException {
        // Rebuilt from the source's original JSON and signature, so every inherited getter reads
        // the same data as the source purchase.
        super(purchase.getOriginalJson(), purchase.getSignature());

        // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // Developer Payload
        // -------------------------
        // Kann Text oder Json sein
        // -------------------------
        // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        this.developerPayload = developerPayload;
        // Runs after the super call, so getPurchaseToken() is already readable when a test
        // purchase is recorded.
        decodeDeveloperPayload();
    }

    /**
     * @param purchaseJson
     * @param sign
     * @throws JSONException
     */
    public FcmsPurchase(String purchaseJson, String sign) throws JSONException {
        super(purchaseJson, sign);

        // Here the payload comes from the purchase JSON itself.
        developerPayload = super.getDeveloperPayload();
        decodeDeveloperPayload();
    }

    /**
     * @param purchase
     * @throws JSONException
     */
    public FcmsPurchase(Purchase purchase) throws JSONException {
        // Same as the two-argument constructor, using the purchase's own payload.
        this(purchase,
                purchase.getDeveloperPayload());
    }

    /**
     * Liest testSystem und orderId aus dem DeveloperPayload.
     * Ist der DeveloperPayload kein Json, wird er als orderId verwendet.
     */
    private void decodeDeveloperPayload() {
        // Example: the payload {"testSystem":"1","orderId":"A7"} gives testSystem "1" and orderId
        // "A7", and stores the token. A plain text payload "A7" fails to parse and becomes orderId
        // "A7" with testSystem "0".
        try {
            @SuppressWarnings("unchecked")
            Map<String, String> fDeveloperPayload = new Gson().fromJson(developerPayload, new TypeToken<Map<String, String>>() {
            }.getType());
            // Gson returns null for a null payload, so the defaults "0" and "" stay.
            if (fDeveloperPayload != null) {
                testSystem = fDeveloperPayload.get("testSystem");
                if ("1".equals(testSystem)) {
                    // Records the token so that testSystem() can still recognise this purchase as
                    // a test later, even when it is rebuilt from a payload without the flag.
                    SharedPrefsController.getInstance().
                            stringSetAdd(SharedPrefsController.Fcm.UNCONSUMEND_TEST_PURCHASES, getPurchaseToken());
                }
                // Null when the key is missing.
                orderId = fDeveloperPayload.get("orderId");
            }
        } catch (JsonSyntaxException e) {
            orderId = developerPayload;
            testSystem = "0";
        }
    }

    @Override
    public String getOrderId() {
        // Play's own order id wins. The payload value is returned only when Play's id is null or
        // empty, both of which TextUtils.isEmpty catches.
        return !TextUtils.isEmpty(super.getOrderId()) ?
                super.getOrderId() :
                orderId;
    }

    /**
     * Проверяем наличие токена этой покупки в хранилище тестовых покупок и, если он найден,
     * меняем значение переменной testSystem на 1.
     * @return только что обновленное значение testSystem
     */
    String testSystem() {
        // Only raises "0" to "1" and never goes back. A null testSystem stays null, because
        // "0".equals(null) is false.
        if ("0".equals(testSystem) &&
                SharedPrefsController.getInstance().stringSetContains(SharedPrefsController.Fcm.UNCONSUMEND_TEST_PURCHASES, getPurchaseToken())) {
            testSystem = "1";
        }
        return testSystem;
    }


    /**
     * Logger tagged with this instance.
     */
    protected Logger getLogger() {
        return Logger.getLogger(this);
    }

    @Override
    public String getDeveloperPayload() {
        // Returns the payload given to the constructor, which can differ from the one in the
        // purchase JSON.
        return developerPayload;
    }

    //------------------------------------------------------------------------------- Callback-methods

    /**
     * consume einen in-app-Kauf oder acknowledge einen subscription-Kauf.
     * @param iType ItemType (Подписка/inapp)
     * @param iBillingClient Экземпляр активного в данный момент BillingClient'а
     * @param iAcknowledgeCallback Для связи с классом, вызвавшим эту процедуру
     */
    void consumeOrAcknowledgeIfNecessary(String iType, BillingClient iBillingClient, AcknowledgeCallback iAcknowledgeCallback) {
        // -------------------------------------------------------------------------------------------
        // Wenn Einmalkauf, dann consume
        // -------------------------------------------------------------------------------------------
        if (com.android.billingclient.api.BillingClient.SkuType.INAPP.equals(iType)) {
            // In-app items are consumed whatever their acknowledged state, which lets them be
            // bought again.
            consume(iBillingClient, iAcknowledgeCallback);
        }
        // -------------------------------------------------------------------------------------------
        // Wenn Subscription-Kauf, dann acknowledge.
        // Wenn Подписка уже подтверждена, то onAcknowledged() сразу и клиент закрываем.
        // -------------------------------------------------------------------------------------------
        else if (!isAcknowledged()) {
            // Covers the case where this instance has already acknowledged but the JSON still says
            // unacknowledged. The connection is ended and success is reported without a second
            // request.
            if (!didAcknowledge ) {
                acknowledgeAsync(iBillingClient, iAcknowledgeCallback);
            } else {
                Service.endConnection(iBillingClient);
                getLogger().debug("::consumeOrAcknowledge -> isAcknowledged() == false, aber ::acknowledgeAsync wurde bereits erfolgreich ausgeführt.");
                iAcknowledgeCallback.onAcknowledged();
            }

        }
        else {
            // Already acknowledged according to the JSON, so success is reported at once and the
            // connection is ended without contacting Play.
            iAcknowledgeCallback.onAcknowledged();
            Service.endConnection(iBillingClient);
        }
    }

    private void consume(BillingClient iBillingClient, AcknowledgeCallback iAcknowledgeCallback) {
        // Only a purchase with a token in PURCHASED state is consumed. Anything else is just
        // logged.
        final String fPurchaseToken = getPurchaseToken();
        String pSku = getSku();
        int pPurchaseState = getPurchaseState();

        if (!TextUtils.isEmpty(fPurchaseToken) && pPurchaseState == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            final String sku = pSku;

            // Consume purchase
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(fPurchaseToken)
                            .setDeveloperPayload(getDeveloperPayload())
                            .build();
            // When the client is not connected, consuming continues only if setup answers OK. Any
            // other setup result ends the connection and reports onError.
            if (!iBillingClient.isReady()) {
                // Inside the anonymous listener, this refers to the listener, so the purchase is
                // captured here for onError.
                FcmsPurchase that = this;

                iBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            consumeAsync(iBillingClient, sku, consumeParams, iAcknowledgeCallback);
                        } else {
                            iBillingClient.endConnection();
                            getLogger().error("Verbindung mit Billing Service fehlgeschlagen. " + billingResultToString(billingResult));
                            iAcknowledgeCallback.onError(that, "Der Kauf konnte nicht bei Google Play bestätigt werden");
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only logged. There is no reconnect and no callback.
                        getLogger().debug("::consume -> onBillingServiceDisconnected");
                    }
                });
            } else {
                consumeAsync(iBillingClient, sku, consumeParams, iAcknowledgeCallback);
            }
        }

        else {
            if (TextUtils.isEmpty(fPurchaseToken)) {
                getLogger().error("Das Konsumieren von " + pSku + " ist fehlgeschlagen, da kein Token vorhanden ist (" + this + ").");
            } else {
                // A token whose purchase is not in PURCHASED state is removed from the test set,
                // so testSystem() no longer flags it.
                SharedPrefsController.getInstance().
                        stringSetRemove(SharedPrefsController.Fcm.UNCONSUMEND_TEST_PURCHASES, getPurchaseToken());
                getLogger().error("Das Konsumieren von " + pSku + " ist fehlgeschlagen, da der Kauf noch nicht durchgeführt wurde (" + this + ").");
            }
        }
    }

    /**
     * On OK, the token leaves the test set and onAcknowledged is called; otherwise onError is
     * called. Unlike acknowledge, this method does not end the connection.
     */
    private void consumeAsync(BillingClient iBillingClient, String iSku, ConsumeParams iConsumeParams, AcknowledgeCallback iAcknowledgeCallback) {
        iBillingClient.consumeAsync(iConsumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SharedPrefsController.getInstance().
                        stringSetRemove(SharedPrefsController.Fcm.UNCONSUMEND_TEST_PURCHASES, getPurchaseToken());
                getLogger().info(iSku + " wurde erfolgreich konsumiert");
                iAcknowledgeCallback.onAcknowledged();
            } else {
                getLogger().error("Fehler beim Konsumieren von " + iSku + ". " + billingResult.getResponseCode() + ", Debug Message: " + billingResult.getDebugMessage());
                // Inside a lambda, this is still the FcmsPurchase, so it can be passed directly.
                iAcknowledgeCallback.onError(this, "Der Kauf konnte nicht bei Google Play konsumiert werden");
            }
        });
    }

    /**
     * Builds the acknowledge request from the purchase token. It then follows the same
     * connect-if-needed pattern as consume.
     */
    private void acknowledgeAsync(BillingClient iBillingClient, AcknowledgeCallback iAcknowledgeCallback) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(getPurchaseToken())
                .build();

        if (!iBillingClient.isReady()) {
            FcmsPurchase that = this;

            iBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        acknowledge(iBillingClient, acknowledgePurchaseParams, iAcknowledgeCallback);
                    } else {
                        iBillingClient.endConnection();
                        getLogger().error("Verbindung mit Billing Service fehlgeschlagen. " + billingResultToString(billingResult));
                        iAcknowledgeCallback.onError(that, "Der Kauf konnte nicht bei Google Play bestätigt werden");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    getLogger().debug("::acknowledgeAsync -> onBillingServiceDisconnected");
                }
            });
        } else {
            acknowledge(iBillingClient, acknowledgePurchaseParams, iAcknowledgeCallback);
        }
    }

    /**
     * Sends the acknowledge and handles the answer in the library's callback, marking success
     * before the caller is told.
     */
    private void acknowledge(BillingClient iBillingClient, AcknowledgePurchaseParams iAcknowledgePurchaseParams, AcknowledgeCallback iAcknowledgeCallback) {
        iBillingClient.acknowledgePurchase(iAcknowledgePurchaseParams, billingResult -> {
            final boolean success;
            success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            if (success) {
                getLogger().info(acknowledgeResultToString(success, billingResult));

                SharedPrefsController.getInstance().
                        stringSetRemove(SharedPrefsController.Fcm.UNCONSUMEND_TEST_PURCHASES, getPurchaseToken());
                // Lets later calls on this instance skip acknowledging; see
                // consumeOrAcknowledgeIfNecessary.
                didAcknowledge = true;
                iAcknowledgeCallback.onAcknowledged();
            } else {
                getLogger().error(acknowledgeResultToString(success, billingResult));
                iAcknowledgeCallback.onError(this, "Der Kauf konnte nicht bei Google Play bestätigt werden");
            }

            // Ends the connection after either outcome, once the callback has run.
            iBillingClient.endConnection();
        });
    }

    /**
     * Example: "Kauf bei Google Play bestätigt: true, BillingResult: {responseCode: 0,
     * debugMessage: ''}, purchase: …", where 0 is BillingResponseCode.OK.
     */
    private String acknowledgeResultToString(boolean iSuccess, BillingResult iBillingResult) {
        return "Kauf bei Google Play bestätigt: " + iSuccess + ", " + billingResultToString(iBillingResult) + ", purchase: " + this;
    }

    private String billingResultToString(BillingResult iBillingResult) {
        return "BillingResult: {" +
                "responseCode: " + iBillingResult.getResponseCode() +
                ", debugMessage: '" + iBillingResult.getDebugMessage() + '\'' +
                '}';
    }
}
