/*
 * Robolectric tests that send the Play purchase link through the main browser's WebView client and
 * check the toast that results. A local server is started once for the class and its request log
 * is read to see whether a purchase was registered under EPay_App. Any purchase set up with
 * TestBilling.own is cleared with own(null) after every test. The last test builds FcmsPurchase
 * objects directly and checks how the order id and test system are taken from the payload.
 */
package de.pelsavia.framework.module.billing;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBilling;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The %s slot takes the order id: purchase() fills it with nothing and payloadRules fills it
     * with "GPA.1". developerPayload holds nested JSON whose testSystem "1" is what payloadRules
     * expects testSystem() to return.
     */
    static final String JSON = "{\"orderId\":\"%s\",\"packageName\":\"de.pelsavia.webapp.mainecho\",\"productId\":\"abo1\",\"purchaseToken\":\"tok1\",\"developerPayload\":\"{\\\"testSystem\\\":\\\"1\\\"}\"}";
    static LocalFcmsServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @After
    public void unpaid() {
        TestBilling.own(null);
    }

    static Purchase purchase() throws Exception {
        return new Purchase(String.format(JSON, ""), "c2lnbmF0dXI=");
    }

    /**
     * Toasts are reset first, so the wait only ends on a toast that this link produced. The link
     * always names product abo1 and callback /abo/, and the query adds the type. The wait gives up
     * after 5000 ms, and the text of the latest toast is returned either way.
     */
    String tap(String query) throws Exception {
        ActivityController<? extends Activity> c = AppDriver.openMainBrowser();
        WebView w = c.get().findViewById(R.id.mainWebView);
        ShadowToast.reset();
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "fcmsapp://google.play?appStoreId=abo1&callbackUrl=/abo/&" + query);
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void purchaseLinkRunsUnpaidFlow() throws Exception {
        assertEquals("Kauf abgebrochen", tap("type=inapp"));
    }

    @Test
    public void unknownTypeStartsNoPurchase() throws Exception {
        assertEquals("Fehler Anlegen eines Kaufprozesses.", tap("type=gift"));
    }

    @Test
    public void unverifiedPurchaseIsRefusedAndNotRegistered() throws Exception {
        TestBilling.own("subs", purchase());
        assertEquals("Der Kauf ist fehlgeschlagen.", tap("type=subscription"));
        // No logged request may contain EPay_App, so a refused purchase must never reach server
        // registration.
        assertFalse(server.getRequestLog().toString().contains("EPay_App"));
    }

    @Test
    public void startChecksOwnedPurchasesOffUiThread() throws Exception {
        // A one-element array lets the anonymous Purchase subclass record, from inside
        // getPurchaseState, the thread that called it.
        Thread[] seen = new Thread[1];
        TestBilling.own("inapp", new Purchase(String.format(JSON, ""), "c2ln") {
            @Override
            public int getPurchaseState() {
                seen[0] = Thread.currentThread();
                return super.getPurchaseState();
            }
        });
        AppDriver.launch();
        assertTrue(AppDriver.waitFor(() -> seen[0] != null, 5000));
        assertNotSame(Looper.getMainLooper().getThread(), seen[0]);
        // The condition is never true, so this simply waits 500 ms, giving any follow-up request
        // time to show up in the log before it is checked.
        AppDriver.waitFor(() -> false, 500);
        assertFalse(server.getRequestLog().toString().contains("EPay_App"));
    }

    @Test
    public void payloadRules() throws Exception {
        FcmsPurchase play = new FcmsPurchase(new Purchase(String.format(JSON, "GPA.1"), "s"));
        assertEquals("GPA.1", play.getOrderId());
        assertEquals("1", play.testSystem());
        // Given a JSON second argument, the order id comes from that JSON ("A7") and testSystem()
        // is null.
        FcmsPurchase link = new FcmsPurchase(purchase(), "{\"orderId\":\"A7\"}");
        assertEquals("A7", link.getOrderId());
        assertNull(link.testSystem());
        // Given plain text "X9", the text itself becomes the order id, while testSystem() still
        // yields the payload's "1".
        FcmsPurchase text = new FcmsPurchase(purchase(), "X9");
        assertEquals("X9", text.getOrderId());
        assertEquals("1", text.testSystem());
    }
}
