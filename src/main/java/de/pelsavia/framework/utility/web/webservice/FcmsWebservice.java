/*
 * Builds a web service URL from module, method, click target and raw parameters, fetches its JSON
 * through HttpRequest and wraps the result in a WebserviceResponse. call does the same inside a
 * ThreadFactory task and hands the response to the callback. After a failure the callback still
 * gets a response, but its data is null.
 */
package de.pelsavia.framework.utility.web.webservice;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.web.FcmsUri;

import java.util.List;

/**
 * Ruft fCMS-Webservices auf: &lt;Basis-Url&gt;/_fWS/json/&lt;Module&gt;/0/&lt;method&gt;/?clickTarget=..&amp;&lt;params&gt;.
 */
public class FcmsWebservice extends BasicClass {

    public interface IWebserviceCallback {
        void onResponse(WebserviceResponse response);
    }

    /**
     * Asynchron; der Callback laeuft im Thread des Aufrufs.
     */
    public void call(IWebserviceCallback callback, String module, String method, String clickTarget, List<String> params) {
        new ThreadFactory().trigger(() -> callback.onResponse(fetch(module, method, clickTarget, params)));
    }

    /**
     * Synchroner Aufruf.
     */
    protected WebserviceResponse fetch(String module, String method, String clickTarget, List<String> params) {
        String url = buildUrl(module, method, clickTarget, params);
        getLogger().debug("fetch: " + url);
        return new WebserviceResponse(new HttpRequest().getJson(url));
    }

    protected String buildUrl(String module, String method, String clickTarget, List<String> params) {
        // Example: module "News", method "list", clickTarget "a b" and params ["id=5"] give the
        // base URL for /_fWS/json/News/0/list/ followed by ?clickTarget=a+b&id=5.
        StringBuilder url = new StringBuilder(BaseClass.getInstance().buildBaseUrl("/_fWS/json/" + module + "/0/" + method + "/"));
        char separator = '?';
        if (clickTarget != null) {
            url.append(separator).append("clickTarget=").append(FcmsUri.urlEncode(clickTarget));
            separator = '&';
        }
        if (params != null) {
            for (String param : params) {
                // Parameters are appended exactly as given and are not encoded, so each must
                // already be a URL-ready key=value pair.
                url.append(separator).append(param);
                separator = '&';
            }
        }
        return url.toString();
    }
}
