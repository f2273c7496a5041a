package de.pelsavia.framework.module.billing;

import android.text.TextUtils;
import android.util.Base64;

import de.pelsavia.framework.core.analytics.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Prüft die Signatur eines Kaufs (SHA1withRSA) gegen den öffentlichen Schlüssel der App.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @return true nur, wenn der Schlüssel lesbar ist und die Signatur zu den Daten passt
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            getLogger().error("Kauf nicht verifiziert: Schlüssel, Daten oder Signatur fehlen");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
                return true;
            getLogger().error("Die Signatur des Kaufs ist ungültig");
        } catch (Exception e) {
            // Ein unlesbarer Schlüssel oder eine kaputte Signatur heißt: nicht verifiziert
            getLogger().error(e);
        }
        return false;
    }

    private static Logger getLogger() {
        return Logger.getLogger(Security.class);
    }
}
