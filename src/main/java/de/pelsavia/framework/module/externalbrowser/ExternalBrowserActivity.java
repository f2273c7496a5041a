/*
 * Shows a URL from the launching intent in a WebView with close, back, home and forward controls,
 * and closes itself when certain URLs start loading. onCreate reports an opened push through
 * PushCountingWebService and takes the URL from the extras through setUrl. initUI then sets up the
 * WebView, its client and JavaScript bridge, wires the toolbar in initLayout and loads the URL.
 * onNewIntent reuses the same WebView, reading the URL again and loading it. openInExternWebView
 * starts an activity through BaseActivity.startActivity and passes the URL as the "url" extra.
 */
package de.pelsavia.framework.module.externalbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebViewClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.module.push.counting.PushCountingWebService;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.mainecho.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Aktivity, welche die WebView für den externen Browser stellt.
 */
public class ExternalBrowserActivity extends BaseActivity {

    /**
     * URL shown by this activity, and also the target of the home button; it starts empty, and
     * setUrl keeps the previous value when extras exist but carry neither "url" nor "pushedUrl".
     */
    private String url = "";
    private BaseWebView webView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        //PushCounting - Wenn eine Push vorhanden ist, dann muss dieser gezählt werden, dass sie geöffnet wurde
        try {
            // Any exception is caught and only logged, so startup continues. This includes a
            // missing extras bundle, where getString on null throws a NullPointerException.
            new PushCountingWebService().setOpened(getApplicationContext(), getIntent().getExtras().getString("pushId"));
        } catch (Exception e) {
            getLogger().error("Konnte keine PushCount-Webservice starten. Extras -> " + getIntent().getExtras());
        }

        // The URL must be set before initUI, because initUI loads it at its end.
        setUrl(getIntent());

        setContentView(R.layout.webview_extern);
        super.onCreate(savedInstanceState);

        initUI();
    }

    /**
     * "url" takes precedence over "pushedUrl". The base domain is used only when the intent or its
     * extras are null, not when both keys are absent.
     */
    private void setUrl(Intent intent) {
        //Url setzen
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().getString("url") != null) {
                url = intent.getExtras().getString("url");
            } else if (intent.getExtras().getString("pushedUrl") != null) {
                url = intent.getExtras().getString("pushedUrl");
            }
        }
        else {
            url = BaseClass.getInstance().getBaseDomainWithScheme();
        }
    }

    /**
     * Setzt Eigenschaften für die die UI
     */
    private void initUI() {
        webView = findViewById(R.id.externWebView);

        BaseWebView.setDefaultSettings(webView.getSettings(), this);

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebViewClient(new BaseWebViewClient() {

            /**
             * Wird aufgerufen, wenn die WebView URLs laden will.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String webUrl) {
                getLogger().debug("shouldOverrideUrlLoading(" + webUrl + ")");

                // Returning true tells the WebView that UrlLoader handled the URL and that it must
                // not load it. Returning false lets the WebView load it itself.
                if (new UrlLoader().handleUrl(webView, webUrl)) {
                    return true;
                }

                getLogger().debug("Url wird in WebView geladen: " + webUrl);
                return false;
            }

            /**
             * Wird aufgerufen, wenn die WebView eine URL öffnet.
             * Hier wird das Fenster geschlossen, wenn eine App-Url mit „_hideModal“ oder eine nicht-hierarchische Url geöffnet wird.
             */
            @Override
            public void onPageStarted(WebView webView, String webUrl, Bitmap favicon) {
                super.onPageStarted(webView, webUrl, favicon);


                // The activity finishes for non-hierarchical URLs such as a mailto: link. It also
                // finishes for URLs on the base URI's host whose _hideModal parameter reads true,
                // for example "?_hideModal=1". Every other hierarchical URL returns early and the
                // page stays open.
                final Uri originUrlUri = Uri.parse(webUrl);
                final Uri baseUrlUri = BaseClass.getInstance().getBaseUri();

                if (originUrlUri.isHierarchical()) {
                    //_hideModal
                    boolean hideModal = originUrlUri.getBooleanQueryParameter("_hideModal", false);

                    //Wenn es sich um eine FCMS-URL mit dem „_hideModal“-Parameter handelt,
                    //dann beende die Activity.
                    if (!(baseUrlUri.getHost().equals(originUrlUri.getHost()) && hideModal) && originUrlUri.isHierarchical()) {
                        return;
                    }

                }

                //Schliesse das Fenster
                finish();
            }
        });

        // Exposes the bridge to page scripts as the global object "Android".
        webView.addJavascriptInterface(new ExternalBrowserJavascriptInterface(webView), "Android");

        //Layout laden
        initLayout(findViewById(R.id.webView_extern_root), webView);

        //Url öffnen.
        webView.loadUrl(url);
    }

    /**
     * Setzt Anzeigen und das Verhalten für die Layout-Elemente dieser Activity.
     */
    private void initLayout(View view, final FcmsBrowser fcmsBrowser) {
        // Nothing is wired when either argument is null. The WebView is passed in as the
        // FcmsBrowser that the back and forward buttons navigate.
        if (view != null && fcmsBrowser != null) {
            //Klicks abfangen
            view.setOnClickListener(v -> {
            });

            //Close
            TextView close = view.findViewById(R.id.webView_extern_close);
            // Close ends the activity through goBack and does not step back in WebView history.
            close.setOnClickListener(v -> goBack());

            //Back
            ImageView back = view.findViewById(R.id.webView_extern_back);
            back.setOnClickListener(v -> {
                // Without history in that direction, the tap does nothing.
                if (fcmsBrowser.canGoBack()) {
                    fcmsBrowser.goBack();
                }
            });

            //Home
            ImageView home = view.findViewById(R.id.webView_extern_home);
            home.setOnClickListener(v -> {
                // Opens the activity's URL field, not the page currently shown. A false result
                // from loadUrlInExternalBrowser shows an error toast.
                if (!BaseActivity.loadUrlInExternalBrowser(ExternalBrowserActivity.this, url)) {
                    SystemInterface.showToast(ExternalBrowserActivity.this, getResources().getString(R.string.error_message_intent_gohome_externalWebView), Toast.LENGTH_SHORT);
                }
            });

            //Forward
            ImageView forward = view.findViewById(R.id.webView_extern_forward);
            forward.setOnClickListener(v -> {
                if (fcmsBrowser.canGoForward()) {
                    fcmsBrowser.goForward();
                }
            });
        }
    }

    /**
     * Schließt das Fenster
     */
    @Override
    public void goBack() {
        // The close button also routes here, so a back request ends the activity instead of
        // navigating the WebView history.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setUrl(intent);

        // Reuses the WebView built in initUI and replaces its page with the URL from the new
        // intent, or with the previous URL if the new extras carry none.
        webView.loadUrl(url);

    }

    /**
     * Öffnet einen neuen External WebView.
     */
    public boolean openInExternWebView(Context ctx, String url) {
        getLogger().debug("openInExternalWebView ( " + ctx + ", " + url + " )");

        // Returns false for a null context or URL and for an empty URL. Otherwise it returns true
        // once a start has been attempted.
        if (ctx != null && url != null) {
            if (url.isEmpty()) {
                getLogger().error("Die angegebene Url ist leer");
                return false;
            }
            url = url.startsWith("extern://") ? url.replace("extern://", BaseClass.getInstance().getUrlScheme()) : url;

            Map<String, String> extras = new HashMap<>();
            extras.put("url", url);

            try {
                // If ctx is not an Activity, the cast throws, and the catch block starts the
                // activity with the fixed result code 2000 instead.
                BaseActivity.startActivity(ctx, ResultCode.getInstance().getResultCode((Activity) ctx), 2002, extras);
            } catch (Exception e) {
                getLogger().error(e);

                BaseActivity.startActivity(ctx, 2000, 2002, extras);
            }
            return true;
        } else {
            getLogger().panic("Konnte Url nicht in externe Webview laden: context -> " + ctx + ", url -> " + url);
            return false;
        }
    }

    /**
     * Javascript-Interface für die externe WebView
     */
    private static class ExternalBrowserJavascriptInterface extends BaseJavascriptInterface {


        /**
         * Passes the browser to BaseJavascriptInterface, which backs the "Android" object that
         * initUI registers.
         */
        public ExternalBrowserJavascriptInterface(FcmsBrowser fcmsBrowser) {
            super(fcmsBrowser);
        }

    }
}
