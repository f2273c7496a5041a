/*
 * Registers a purchase with the backend over HTTP and reduces the JSON answer to a
 * PurchaseRegistrationResult. The property payment.fcmsApiVersion selects one of two protocols.
 * From version 2 on, a fixed verify URL receives the purchase fields as JSON in one parameter, and
 * success means data.paymentStatus equals "success" ignoring case. Below 2, the SKU, data and
 * signature travel in the query string, and the answer's success flag and url are copied.
 */
package de.pelsavia.framework.module.billing;

import android.os.AsyncTask;
import android.text.TextUtils;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsUri;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PaymentWebservice {
    /**
     * Returns a result with default values when the request throws or yields null. In the version
     * 2 case only success is set, never the callback URL.
     */
    static PurchaseRegistrationResult registerPurchase(FcmsPurchase purchase, Boolean confirmOnly) {
        PurchaseRegistrationResult pres = new PurchaseRegistrationResult();
        JSONObject result = null;
        try {
            // The request runs on an AsyncTask, but get() makes the calling thread wait until
            // doInBackground returns.
            result = new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... params) {
                    HttpRequest httpRequest = new HttpRequest();
                    JSONObject result;
                    if (FcmsProperties.getInstance().getInt("payment.fcmsApiVersion") >= 2) {
                        Map<String, Object> map = new HashMap<>();
                        Map<String, String> params2 = new HashMap<>();
                        try {
                            // An empty order id or test flag is left out. testSystem() may also
                            // raise the flag from the stored set of test tokens.
                            if (!TextUtils.isEmpty(purchase.getOrderId()))
                                map.put("orderId", purchase.getOrderId());
                            if (!TextUtils.isEmpty(purchase.testSystem()))
                                map.put("testSystem", purchase.testSystem());
                            map.put("packageName", purchase.getPackageName());
                            map.put("purchaseToken", purchase.getPurchaseToken());
                            map.put("purchaseData", purchase.getOriginalJson());
                            map.put("appStoreId", purchase.getSku());
                            map.put("acknowledged", purchase.isAcknowledged());
                            // If building the map throws, the error is logged and the request is
                            // still sent with whatever params2 holds.
                            params2.put("fWSin", new Json().encode(map).toString());
                        } catch (Exception e) {
                            getLogger().panic(e);
                        }
                        result = httpRequest.getJson(params[0], params2);
                    } else {
                        result = httpRequest.getJson(params[0]);
                    }
                    if (result == null)
                        getLogger().panic("Fehler beim Registrieren eines Kaufs. Url: " + params[0] + ", purchase: " + purchase.getDeveloperPayload());
                    return result;
                }
            }.execute(buildPaymentWsUrl(purchase, confirmOnly)).get();
        } catch (Exception e) {
            getLogger().error(e);
        }
        if (result == null)
            return pres;
//------------------ API v2 liefert data.paymentStatus, die alte API liefert success und url
        if (FcmsProperties.getInstance().getInt("payment.fcmsApiVersion") >= 2) {
            Map<String, Object> jsonData = new Json().decode(result.toString());
            // Example: {"data":{"paymentStatus":"SUCCESS"}} gives success true; any other status
            // gives false.
            pres.setSuccess("success".equalsIgnoreCase(UtilsMap.getString("data", "paymentStatus", jsonData)));
        } else {
            // optBoolean gives false for a missing key, and optString gives an empty string.
            pres.setSuccess(result.optBoolean("success"));
            pres.setCallbackUrl(result.optString("url"));
        }
        return pres;
    }

    private static String buildPaymentWsUrl(FcmsPurchase purchase, boolean confirmOnly) {
        if (FcmsProperties.getInstance().getInt("payment.fcmsApiVersion") >= 2) {
            // Version 2 sends everything as parameters, so this URL carries no purchase data and
            // ignores confirmOnly.
            String url = BaseClass.getInstance().buildBaseUrlHttps("/_fWS/json/EPay_App/0/verify/");
            return url;
        }
        // Version 1 URL-encodes the SKU, original JSON and signature into a relative path, which
        // buildBaseUrlHttps then makes absolute. confirmOnly adds justConfirm=true.
        String url = "/_/payment.php" +
                "?provider=googleplaywebview" +
                "&productId=" + FcmsUri.urlEncode(purchase.getSku()) +
                "&response=" + FcmsUri.urlEncode(purchase.getOriginalJson()) +
                "&signature=" + FcmsUri.urlEncode(purchase.getSignature()) +
                "&_FRAME=64";
        if (confirmOnly) {
            url += "&justConfirm=true";
        }
        url = BaseClass.getInstance().buildBaseUrlHttps(url);
        return url;
    }

    private static Logger getLogger() {
        return Logger.getLogger(PaymentWebservice.class);
    }
}
