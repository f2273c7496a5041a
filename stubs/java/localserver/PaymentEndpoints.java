package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registration of Play purchases (v1 /_/payment.php, v2 /_fWS/json/EPay_App/0/verify/) and the
 * invitation status of the QDS in-app survey.
 * A purchase is registered when its data is complete and consistent; the app has verified its signature
 * before it sends it. The registrations and the invited participants live as long as the server.
 */
final class PaymentEndpoints {

    /** purchaseToken -> the registration (sku, orderId, testSystem, packageName, acknowledged). */
    static final Map<String, Map<String, Object>> registrations = new LinkedHashMap<>();
    /** Participant ids that have had their survey invitation. */
    static final Set<String> invitedParticipants = new HashSet<>();

    static void register(LocalFcmsServer s) {
        synchronized (registrations) {
            registrations.clear();
            invitedParticipants.clear();
        }
        s.handle("/_/payment.php", PaymentEndpoints::paymentV1);
        s.handle("/_fWS/json/EPay_App/", PaymentEndpoints::paymentV2);
        s.handle("/_fWS/json/Qds/", PaymentEndpoints::invitationStatus);
    }

    /** v1: GET with provider, productId, response (purchase JSON), signature[, justConfirm]; {"success","url"}. */
    private static LocalFcmsServer.Response paymentV1(LocalFcmsServer.Request r) {
        Map<String, String> p = r.params;
        String error = "googleplaywebview".equals(p.get("provider")) ? null : "unknown provider";
        if (error == null && isEmpty(p.get("signature")))
            error = "no signature";
        if (error == null)
            error = registerPurchase(p.get("productId"), p.get("response"), null, null, null, null);
        JSONObject answer = new JSONObject();
        try {
            answer.put("success", error == null);
            // justConfirm only confirms: no page to go on to
            answer.put("url", error == null && !"true".equals(p.get("justConfirm")) ? "/" : "");
            if (error != null)
                answer.put("message", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return LocalFcmsServer.Response.json(answer.toString());
    }

    /** v2: fWSin = {orderId?, testSystem?, packageName, purchaseToken, purchaseData, appStoreId, acknowledged}; data.paymentStatus. */
    private static LocalFcmsServer.Response paymentV2(LocalFcmsServer.Request r) {
        if (!r.path.equals("/_fWS/json/EPay_App/0/verify/"))
            return null;
        String error;
        try {
            JSONObject in = new JSONObject(r.params.get("fWSin"));
            error = registerPurchase(in.optString("appStoreId"), in.optString("purchaseData"), in.optString("purchaseToken"),
                    in.optString("packageName"), in.has("orderId") ? in.optString("orderId") : null, in.optString("testSystem", null));
        } catch (JSONException | NullPointerException e) {
            error = "no fWSin";
        }
        return LocalFcmsServer.Response.json(data(error == null ? "success" : "error", error));
    }

    /**
     * Registers the purchase described by purchaseJson; the other values, where given, must match it.
     *
     * @return null when registered, otherwise the reason
     */
    private static String registerPurchase(String sku, String purchaseJson, String token, String packageName, String orderId, String testSystem) {
        JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseJson);
        } catch (JSONException | NullPointerException e) {
            return "no purchase data";
        }
        String purchaseToken = purchase.optString("purchaseToken", purchase.optString("token"));
        if (isEmpty(purchaseToken) || isEmpty(sku) || !sku.equals(purchase.optString("productId")))
            return "purchase data does not match the product";
        if ((token != null && !token.equals(purchaseToken)) || (packageName != null && !packageName.equals(purchase.optString("packageName"))))
            return "purchase data does not match the token or package";
        if (purchase.optInt("purchaseState", 0) == 4)
            return "purchase is pending";
        Map<String, Object> registration = new LinkedHashMap<>();
        registration.put("sku", sku);
        registration.put("orderId", isEmpty(purchase.optString("orderId")) ? orderId : purchase.optString("orderId"));
        registration.put("testSystem", testSystem);
        registration.put("packageName", purchase.optString("packageName"));
        synchronized (registrations) {
            registrations.put(purchaseToken, registration);
        }
        return null;
    }

    /** participantIds (comma separated): invited once per participant; {"data":{"invited":bool}}. */
    private static LocalFcmsServer.Response invitationStatus(LocalFcmsServer.Request r) {
        if (!r.path.equals("/_fWS/json/Qds/0/invitationStatus/"))
            return null;
        String ids = r.params.get("participantIds");
        List<String> newIds = new ArrayList<>();
        synchronized (registrations) {
            if (!isEmpty(ids))
                for (String id : Arrays.asList(ids.split(",")))
                    if (!id.isEmpty() && invitedParticipants.add(id))
                        newIds.add(id);
        }
        return LocalFcmsServer.Response.json("{\"data\":{\"invited\":" + !newIds.isEmpty() + "}}");
    }

    private static String data(String status, String message) {
        try {
            JSONObject data = new JSONObject().put("paymentStatus", status);
            if (message != null)
                data.put("message", message);
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
