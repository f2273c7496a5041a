/*
 * Sends each link URL raised in a web view to one destination: a native action for the fcmsapp
 * scheme, loading in place, or starting another screen with the URL in a "url" extra. inspect
 * first turns the raw string into a Uri, using the base domain for an empty string and a base URL
 * built from the string for one that starts with "/". handleUrl then runs its checks in a fixed
 * order, and the first that matches decides: fcmsapp scheme, external browser, foreign authority,
 * start page, epa page, and otherwise overview page. Base domain, home URL and result codes come
 * from the BaseClass and ResultCode singletons.
 */
package de.pelsavia.framework.module.mainbrowser;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.billing.FcmsServiceConnection;
import de.pelsavia.framework.module.billing.InAppCallbackData;
import de.pelsavia.framework.module.billing.PurchaseInitialisationListener;
import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.ereader.ui.InteractiveContentLayer;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.web.FcmsUri;

import java.util.HashMap;
import java.util.Map;

public class UrlRouter extends BasicClass {

    /**
     * Entrypoint
     */
    public void inspect(final String aUrl, final WebView aWebView) {
        // Both arguments must be non-null; otherwise the call only logs and routes nothing.
        if (aUrl != null && aWebView != null) {
            // buildBaseUrl is evaluated on every call, although parseUrl uses its result only for
            // strings that start with "/".
            final Uri parsedUri = parseUrl(aUrl, BaseClass.getInstance().getBaseDomainWithScheme(), BaseClass.getInstance().buildBaseUrl(aUrl));

            // getUri yields null only when Uri.parse throws.
            if (parsedUri == null) {
                getLogger().panic("Fehler beim Inspizieren der Url: parsedUri == null");
                return;
            }

            handleUrl(parsedUri, aWebView);

        } else {
            getLogger().panic("Fehler beim Inspizieren der Url: url -> " + aUrl + ", webView -> " + aWebView);
        }
    }

    /**
     * The order of the branches matters, because a handle method both acts and reports a match.
     * The epa and overview branches therefore only see URLs without a scheme, or with the
     * base-domain authority, that are not the start page.
     */
    private void handleUrl(final Uri aParsedUri, final WebView aWebView) {
        getLogger().debug("handleUrl ( " + aParsedUri + ", " + aWebView + " )");
        if (checkFcmsAppUrl(aParsedUri)) {
            getLogger().debug("Es handelt sich um eine fcmsapp-Url, daher wird ein native Aktion ausgelöst.");
            handleFcmsAppUrl(aParsedUri, aWebView.getContext());
        } else if (aWebView.getContext() instanceof ExternalBrowserActivity && aParsedUri.isHierarchical()) {
            aWebView.loadUrl(aParsedUri.toString());
        } else if (handleAbsoluteExternalUrl(aParsedUri, aWebView)) {
            getLogger().debug("Es handelt sich um eine externe Url, also lade Sie im externen Browser");
        } else if (handleBaseDomainUrl(aParsedUri, aWebView)) {
            getLogger().debug("Es handelt sich um die Base-Url, also lade Sie im MainBrowserActivity");
        } else if (isEpaPage(aParsedUri.toString())) {
            getLogger().debug("Es handelt sich um eine epa-Seite...");
            // An epa page stays in the current view when this is already the epa activity or the
            // view sits inside an InteractiveContentLayer.
            if (aWebView.getContext() instanceof EpaPageBrowserActivity || isEpaPageRequestedInInteractiveLayer(aWebView)) {
                getLogger().debug("..., da wir bereits in der EpaPageBrowserActivitiy sind oder das eine Urlder Lesehilfe ist, einfach laden");
                aWebView.loadUrl(aParsedUri.toString());
            } else {
                getLogger().debug("...noch keine EpaPageActivitiy offen, lade sie in der EpaPageBrowserActivity");
                // Current loading is stopped before the URL is handed to screen 2012, so the old
                // view does not go on loading it.
                aWebView.stopLoading();
                final Map<String, String> lExtras = new HashMap<String, String>();
                lExtras.put("url", aParsedUri.toString());
                // Without an Activity there is no result code to look up, so 2000 is passed in its
                // place, as for external URLs.
                BaseActivity.startActivity(aWebView.getContext(), aWebView.getContext() instanceof Activity ? ResultCode.getInstance().getResultCode((Activity) aWebView.getContext()) : 2000, 2012, lExtras);
            }
        } else {
            getLogger().debug("Es handelt sich nicht um die Startseite, also lade Sie in der OverviewBrowserActivity");
            handleOverViewPageUrl(aParsedUri, aWebView);
        }

    }

    /**
     * Climbs exactly three parents. A missing ancestor makes getParent return null, and the
     * resulting exception is logged and reported as false.
     */
    private boolean isEpaPageRequestedInInteractiveLayer(final WebView aWebView) {
        boolean lIsInInteractiveLayer = false;
        try {
            if (aWebView.getParent().getParent().getParent() instanceof InteractiveContentLayer) {
                lIsInInteractiveLayer = true;
            }
        } catch (Exception e) {
            getLogger().error(e);
        }
        return lIsInInteractiveLayer;
    }

    private boolean isEpaPage(final String anUrl) {
        // matches() must cover the whole string, so at least one character must come before "epa",
        // then digits, a comma and digits. For example, "/x/epa12,3.html" matches, but "epa12,3"
        // alone does not.
        return anUrl.matches(".+epa[0-9]+,[0-9]+(.*)*");
    }

    private boolean checkFcmsAppUrl(final Uri aParsedUri) {
        return aParsedUri.toString().startsWith("fcmsapp://");
    }

    /**
     * Dispatches on the host. "gallery", "articlepictures" and "shareUrl" are compared
     * case-sensitively, while "settings" and the payment host ignore case. Any other host is only
     * logged.
     */
    private void handleFcmsAppUrl(final Uri aParsedUri, final Context aContext) {
        final Map<String, String> lExtras = new HashMap<String, String>();
        if ("gallery".equals(aParsedUri.getHost()) || "articlepictures".equals(aParsedUri.getHost())) {
            lExtras.put("galleryType", aParsedUri.getHost());
            lExtras.put("galleryBaseData", aParsedUri.getPath());
            BaseActivity.startActivity(aContext, ResultCode.getInstance().getResultCode((Activity) aContext), 2013, lExtras);
        } else if ("settings".equalsIgnoreCase(aParsedUri.getHost())) {
            BaseActivity.startActivity(aContext, ResultCode.getInstance().getResultCode((Activity) aContext), 2010, lExtras);
        } else if (isPaymentApi(aParsedUri)) {
            triggerPayment(aParsedUri, aContext);
        } else if ("shareUrl".equals(aParsedUri.getHost())) {
            final String lUrl = aParsedUri.toString();
            final String lExternalUrl = lUrl.contains("#") ? lUrl.substring(lUrl.indexOf('#') + 1) : "";
            if (! TextUtils.isEmpty(lExternalUrl)) {
                BaseActivity.shareUrl(aContext, lExternalUrl);
            } else {
                getLogger().error("Kann Url nicht teilen. Uri: " + aParsedUri.toString());
            }
        } else {
            getLogger().panic("Die Url mit dem fcmsapp-Schema: " + aParsedUri + " konnte nicht zugeordnet werden.");
        }
    }

    private void triggerPayment(final Uri aParsedUri, final Context aContext) {
        getLogger().info("triggerPayment: " + aParsedUri.toString());
        // A purchase needs a BaseActivity; any other context only gets a toast.
        if(!(aContext instanceof BaseActivity)) {
            SystemInterface.showToast(aContext, "Fehler Anlegen eines Kaufprozesses.", Toast.LENGTH_LONG);
            return;
        }

        final BaseActivity baseActivity = (BaseActivity) aContext;
        final String typeAsString = aParsedUri.getQueryParameter("type");
        // The "type" query parameter is mapped by Service.getItemType. A missing or unmapped type
        // yields null and aborts with a toast.
        final String type = Service.getItemType(typeAsString);

        if(type == null) {
            getLogger().panic("Konnte keinen Kauf starten, da kein Typ angegeben war, mit der Uri: " + aParsedUri);
            SystemInterface.showToast(aContext, "Fehler Anlegen eines Kaufprozesses.", Toast.LENGTH_LONG);
            return;
        }

        // callbackUrl is taken as is from the query, and it is null when the parameter is absent.
        final InAppCallbackData callbackData = new InAppCallbackData()
            .setCallbackUrl(aParsedUri.getQueryParameter("callbackUrl"))
            .setItemType(type);

        // The purchase goes on in PurchaseInitialisationListener, run through the service
        // connection with the application context.
        FcmsServiceConnection.runListener(baseActivity.getApplicationContext(), new PurchaseInitialisationListener(baseActivity, aParsedUri, callbackData));
    }

    private boolean isPaymentApi(final Uri aParsedUri) {
        final String host = aParsedUri.getHost();
        // A URI without a host, such as an opaque one, is never a payment request.
        if(host == null) {
            return false;
        }

        return "google.play".equalsIgnoreCase(host);
    }

    private void handleOverViewPageUrl(final Uri aParsedUri, final WebView aWebView) {
        // Only a MainBrowserActivity that is not an OverviewPageBrowserActivity starts screen
        // 2011. Every other context loads the URL in its own view.
        if (!(aWebView.getContext() instanceof OverviewPageBrowserActivity) && aWebView.getContext() instanceof MainBrowserActivity) {
            final Map<String, String> lExtras = new HashMap<String, String>();
            lExtras.put("url", aParsedUri.toString());
            BaseActivity.startActivity(aWebView.getContext(), ResultCode.getInstance().getResultCode((Activity) aWebView.getContext()), 2011, lExtras);
        } else {
            aWebView.loadUrl(aParsedUri.toString());
        }
    }

    private boolean handleBaseDomainUrl(final Uri aParsedUri, final WebView aWebView) {
        boolean isBaseUrl = false;

        // A URL counts as the start page if it equals the base URI, or equals the home URL when
        // the altStartingUrl property is on.
        if (isBaseDomainUrl(aParsedUri) || isAltStartingUrl(aParsedUri)) {
            isBaseUrl = true;
        }

        final Context lContext = aWebView.getContext();
        if (isBaseUrl) {
            // From the overview screen, the start page reopens screen 2000 and the overview
            // activity is finished. In MainBrowserActivity it loads in place. In any other context
            // true is still returned, so the URL is neither loaded nor passed on.
            if (lContext instanceof OverviewPageBrowserActivity) {
                final Map<String, String> lExtras = new HashMap<String, String>();
                lExtras.put("url", aParsedUri.toString());
                BaseActivity.startActivity(lContext, ResultCode.getInstance().getResultCode((Activity) lContext), 2000, lExtras);
                ((Activity) lContext).finish();
            } else if (lContext instanceof MainBrowserActivity) {
                aWebView.loadUrl(aParsedUri.toString());
            }
        }

        return isBaseUrl;
    }

    private boolean isBaseDomainUrl(final Uri aParsedUri) {
        return FcmsUri.removeTrailingSlash(BaseClass.getInstance().getBaseUri().getSchemeSpecificPart()).equals(FcmsUri.removeTrailingSlash(aParsedUri.getSchemeSpecificPart()));
    }

    private boolean isAltStartingUrl(final Uri aParsedUri) {
        final String lBaseHomeUrl = FcmsUri.removeTrailingSlash(BaseClass.getInstance().getHomeUrl());
        final String lUrl = FcmsUri.removeTrailingSlash(aParsedUri.toString());
        // Unlike the base-domain check, this compares the full string, scheme included, after
        // removing a trailing slash.
        return FcmsProperties.getInstance().getBool("altStartingUrl") && lBaseHomeUrl.equals(lUrl);
    }

    private Uri parseUrl(final String aUrl, final String aBaseDomain, final String aBaseUrl) {
        Uri parsedUri = null;

        // aUrl is non-null here because inspect checks it before calling.
        if (aUrl.isEmpty()) {
            parsedUri = getUri(aBaseDomain);
        } else if (aUrl.startsWith("/")) {
            parsedUri = getUri(aBaseUrl);
        } else {
            parsedUri = getUri(aUrl);
        }

        return parsedUri;
    }

    /**
     * Any exception from parsing is logged and turned into null, which inspect reports.
     */
    private Uri getUri(final String aUrl) {
        try {
            return Uri.parse(aUrl);
        } catch (final Exception e) {
            getLogger().error(e);
            return null;
        }
    }

    private boolean handleAbsoluteExternalUrl(final Uri aParsedUri, final WebView aWebView) {
        // A URL without a scheme is relative and never counts as external.
        if (aParsedUri.getScheme() == null) {
            return false;
        }

        // Internal only when the authority (host and port, no user info) is the base domain.
        if (BaseClass.getInstance().getBaseDomain().equalsIgnoreCase(aParsedUri.getEncodedAuthority())) {
            return false;
        } else {
            if (aWebView.getContext() instanceof ExternalBrowserActivity && aParsedUri.isHierarchical()) {
                aWebView.loadUrl(aParsedUri.toString());
            } else {
                final Map<String, String> lExtras = new HashMap<String, String>();
                lExtras.put("url", aParsedUri.toString());
                // A context that is not an Activity has no result code, so 2000 is passed in its
                // place.
                if (aWebView.getContext() instanceof Activity) {
                    BaseActivity.startActivity(aWebView.getContext(), ResultCode.getInstance().getResultCode((Activity) aWebView.getContext()), 2002, lExtras);
                } else {
                    BaseActivity.startActivity(aWebView.getContext(), 2000, 2002, lExtras);
                }
            }
            // Reports a match for every URL with a foreign or absent authority, opaque ones
            // included. "mailto:x" has a null authority, so it goes to screen 2002.
            return true;
        }
    }

}
