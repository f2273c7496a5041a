/*
 * Starts a purchase for the product named in an intent URI and receives Play's purchase updates.
 * The constructor reads appStoreId, type, testSystem and orderId from the query, packing the last
 * two into a JSON payload. onConnected opens the billing connection. An owned purchase of the same
 * SKU goes straight to Service.finalizePurchase; otherwise the SKU details are queried and the
 * billing flow is launched. Play then calls onPurchasesUpdated, which wraps the matching purchase
 * with the same payload and passes it on. Failures along the way go to onConnectionError, which
 * logs, shows a toast and ends the connection.
 */
package de.pelsavia.framework.module.billing;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SystemInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Перехватываем клик по ссылке, инициализируем покупку.
 * Код состояния от GooglePlay обрабатывается в PurchaseFinalizeListener.
 */
public class PurchaseInitialisationListener extends BasicClass implements ServiceListener, PurchasesUpdatedListener {
    /**
     * Kept from onConnected so that onPurchasesUpdated and onConnectionError can end the same
     * connection.
     */
    private BillingClient billingClient = null;
    private String appStoreId;
    /**
     * JSON with the keys testSystem and orderId, which FcmsPurchase parses back into its fields.
     */
    private String developerPayload;
    private String type;
    private Activity activity;
    private final InAppCallbackData inAppCallbackData;

    public PurchaseInitialisationListener(Activity iActivity, Uri iIntentData, InAppCallbackData iInAppCallbackData) {
        appStoreId = iIntentData.getQueryParameter("appStoreId");
        // Any value containing "subs" selects SUBS; every other value selects INAPP.
        type = iIntentData.getQueryParameter("type").contains("subs") ? com.android.billingclient.api.BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        activity = iActivity;
        inAppCallbackData = iInAppCallbackData;

        Map<String, String> developerPayloadMap = new HashMap<>();
        developerPayloadMap.put("testSystem", iIntentData.getQueryParameter("testSystem"));
        developerPayloadMap.put("orderId", iIntentData.getQueryParameter("orderId"));

        // Gson leaves out null map values by default. A query without orderId therefore yields
        // {"testSystem":"1"}, and FcmsPurchase then reads a null orderId.
        developerPayload = new Gson().toJson(developerPayloadMap);

        Logger.getLogger(this).debug(":: initPurchase -> appStoreId: " + appStoreId + ", developerPayload: " + developerPayload + ", type: " + type);
    }

    public PurchaseInitialisationListener(Activity iActivity, Uri iIntentData, InAppCallbackData iInAppCallbackData, String type) {
        this(iActivity,iIntentData,iInAppCallbackData);
        // Replaces the type derived from the URI. appStoreId and the payload stay as parsed.
        this.type = type;
        Logger.getLogger(Service.class.getName()).debug(":: initPurchase -> appStoreId: " + appStoreId + ", developerPayload: " + developerPayload + ", type: " + type);
    }

    @Override
    public void onPurchasesUpdated(BillingResult iBillingResult, List<Purchase> iPurchases) {
        int responseCode = iBillingResult.getResponseCode();

        // Purchases are matched by SKU against appStoreId. Each match is wrapped with this
        // listener's payload, not the one in the purchase, and handed to Service.finalizePurchase,
        // after which the connection is ended.
        if (responseCode == BillingClient.BillingResponseCode.OK && iPurchases != null) {
            FcmsPurchase purchase;
            boolean purchaseDataRecognized = false;

            for (Purchase p : iPurchases) {
                try {
                    if (p.getSku().equals(appStoreId)) {
                        purchaseDataRecognized = true;
                        purchase = new FcmsPurchase(p, developerPayload);
                        Service.finalizePurchase(iBillingResult.getResponseCode(), purchase, inAppCallbackData, activity);
                        Service.endConnection(billingClient);
                        purchaseDataRecognized = true;
                    }
                } catch (JSONException iE) {
                    getLogger().error(iE);
                }

                if (!purchaseDataRecognized) {
                    showToastMessage(activity, "Fehler: Die Kauf-Daten konnten nicht zugeordnet werden.");
                }
            }
        } else if (iBillingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel only shows a short toast.
            Toast.makeText(activity.getApplicationContext(), "Kauf abgebrochen", Toast.LENGTH_SHORT).show();
        } else {
            // Every other code, and OK with a null list, goes to onConnectionError.
            onConnectionError(iBillingResult, activity.getApplicationContext());
        }
    }

    /**
     * @param iBillingClient клиент биллинга для ее инициализации
     * @param iContext Контекст
     */
    @Override
    public void onConnected(BillingClient iBillingClient, Context iContext) {
        getLogger().debug("Kauf von '" + appStoreId + "' , PackageName: " + iContext.getPackageName() + " initialiseren");
        billingClient = iBillingClient;

        // Everything below runs once setup finishes. A non-OK setup result goes straight to
        // onConnectionError.
        iBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(appStoreId);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Queried before the owned-purchase check. It is used only to stop a
                    // subscription purchase when subscriptions are unsupported.
                    BillingResult result =iBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    // Уже существующая покупка с этим SKU сразу передаётся на завершение
                    final FcmsPurchase[] fcmsPurchase = new FcmsPurchase[1];
                    fcmsPurchase[0] =null;
                    // Only the first owned purchase with this SKU is taken. A JSON error leaves
                    // the slot null, and the billing flow is launched instead.
                    List<Purchase> purchases = iBillingClient.queryPurchases(type).getPurchasesList();
                        if (purchases != null) {
                            for (Purchase p : purchases) {
                                if (p.getSku().equals(appStoreId)) {
                                    try {
                                        fcmsPurchase[0] = new FcmsPurchase(p, developerPayload);
                                    } catch (JSONException iE) {
                                        getLogger().error(iE);
                                    }
                                    break;
                                }
                            }
                        }
                    if(fcmsPurchase[0]!=null){
                        getLogger().info("Der Kauf ist bereits vorhanden, starte Service::finalizePurchase");
                        // The setup code passed on is OK at this point, so the owned purchase is
                        // treated as a successful result.
                        Service.finalizePurchase(billingResult.getResponseCode(),fcmsPurchase[0],inAppCallbackData,
                                activity);
                    }else if (BillingClient.SkuType.SUBS.equals(type) && result.getResponseCode()!=BillingClient.BillingResponseCode.OK){
                        onConnectionError(result,iContext);
                    }else {
                        // Queries details for the single SKU, using the type chosen at
                        // construction.
                        params.setSkusList(skuList).setType(type);
                        iBillingClient.querySkuDetailsAsync(params.build(),
                                (skuDetailsResult, skuDetailsList) -> {
                                    if (skuDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetailsList.get(0))
                                                .build();
                                        // Shows Play's purchase screen; the outcome arrives later
                                        // in onPurchasesUpdated. A non-OK launch result goes to
                                        // onConnectionError at once.
                                        BillingResult launchResult = iBillingClient.launchBillingFlow(activity, billingFlowParams);
                                        if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                            onConnectionError(launchResult, iContext);
                                        }
                                    } else {
                                        onConnectionError(skuDetailsResult, iContext);
                                    }
                                });
                    }
                } else {
                    onConnectionError(billingResult, iContext);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only a toast; there is no reconnect.
                Toast.makeText(iContext, "Die Verbindung zu Google Play wurde unterbrochen", Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onConnectionError(BillingResult iBillingResult, Context iContext) {
        // Logs the code, debug message, SKU and payload, so a failed start can be traced to its
        // product.
        getLogger().panic("::onConnectionError: responseCode -> " + iBillingResult.getResponseCode() + ", Debug Message: " + iBillingResult.getDebugMessage() + ", sku: " + appStoreId + ", developerPayload -> " + developerPayload);
        showToastMessage(iContext, "Konnte den Kauf über Google Play nicht starten. Ist Google Play installiert und sind Sie in Google Play angemeldet?");

        Service.endConnection(billingClient);
    }

    private void showToastMessage(Context iContext, String iMessage) {
        getLogger().debug("showToastMessage( " + iContext + ", " + iMessage);
        SystemInterface.showToast(iContext, iMessage, android.widget.Toast.LENGTH_LONG);
    }
}
