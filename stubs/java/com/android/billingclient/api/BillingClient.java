// Stand-in for Play Billing 2.x (not served by any registry here): answers unpaid, owns nothing, sells nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing client. It owns no purchases and its purchase flow ends without payment
 * (USER_CANCELED to the PurchasesUpdatedListener). Callbacks arrive on the main thread, as with the library.
 * <p>
 * Test hook: {@link #testPurchases} (package-private, null by default) holds, per SkuType, the purchases the
 * stand-in's account owns. Only test code in this package may set it; no main code sets it. queryPurchases
 * returns them, launchBillingFlow delivers a held purchase of the chosen SKU as paid, consumeAsync removes one,
 * acknowledgePurchase marks one as acknowledged.
 */
public class BillingClient {

    /** Test hook: SkuType -> owned purchases; null means unpaid. */
    static Map<String, List<Purchase>> testPurchases = null;

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "nicht verbunden");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready)
            return new Purchase.PurchasesResult(null);
        return new Purchase.PurchasesResult(owned(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList())
            details.add(new SkuDetails(sku, params.getSkuType()));
        BillingResult r = ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "nicht verbunden");
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(r, ready ? details : null));
    }

    /** Opens the (absent) purchase sheet; without a held purchase of the SKU it closes unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "nicht verbunden");
        SkuDetails details = params.getSkuDetails();
        List<Purchase> paid = new ArrayList<>();
        for (Purchase p : owned(details.getType()))
            if (details.getSku().equals(p.getSku()))
                paid.add(p);
        mainHandler.post(() -> {
            if (paid.isEmpty())
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Kein Kauf: Google Play ist hier nicht vorhanden"), null);
            else
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), paid);
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            if (testPurchases != null)
                for (List<Purchase> list : testPurchases.values())
                    found |= list.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        BillingResult r = found ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "nicht im Besitz");
        mainHandler.post(() -> responseListener.onConsumeResponse(r, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            if (testPurchases != null)
                for (List<Purchase> list : testPurchases.values())
                    for (int i = 0; i < list.size(); i++)
                        if (list.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                            list.set(i, list.get(i).acknowledged());
                            found = true;
                        }
        }
        BillingResult r = found ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "nicht im Besitz");
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(r));
    }

    private static synchronized List<Purchase> owned(String skuType) {
        if (testPurchases == null || !testPurchases.containsKey(skuType))
            return new ArrayList<>();
        return new ArrayList<>(testPurchases.get(skuType));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
