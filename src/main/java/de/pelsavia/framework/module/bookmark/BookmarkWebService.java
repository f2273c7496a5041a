package de.pelsavia.framework.module.bookmark;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.web.FcmsUri;
import de.pelsavia.framework.utility.web.webservice.FcmsWebservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Lesezeichen auf dem fCMS (Modul epaper_bookmark): anlegen, löschen, alle holen. Jeder Aufruf ist
 * asynchron; die Antwort (oder null) geht an den Callback aus dem Konstruktor. Die Werte gehen
 * URL-kodiert als Parameter "k=v" an FcmsWebservice.
 * Antworten: create {"data":{"id":N}}, fetchAll {"data":[{"id","created","description","epaperId","page","deleted"}]}.
 */
public class BookmarkWebService extends BasicClass {

    static final String MODULE = "epaper_bookmark";

    private final FcmsWebservice.IWebserviceCallback callback;

    public BookmarkWebService(FcmsWebservice.IWebserviceCallback callback) {
        this.callback = callback;
    }

    public void createBookmark(String epaperId, String page, String description) {
        getLogger().debug("createBookmark ( " + epaperId + ", " + page + ", " + description + " )");
        List<String> params = new ArrayList<>();
        params.add("epaperId=" + FcmsUri.urlEncode(epaperId));
        params.add("page=" + FcmsUri.urlEncode(page));
        params.add("description=" + FcmsUri.urlEncode(description));
        new FcmsWebservice().call(callback, MODULE, "create", epaperId, params);
    }

    /** @param serverId die Id des Lesezeichens auf dem Server (ep_bo_synced) */
    public void deleteBookmark(String serverId) {
        getLogger().debug("deleteBookmark ( " + serverId + " )");
        List<String> params = new ArrayList<>();
        params.add("id=" + FcmsUri.urlEncode(serverId));
        new FcmsWebservice().call(callback, MODULE, "delete", serverId, params);
    }

    public void fetchAll() {
        getLogger().debug("fetchAll");
        new FcmsWebservice().call(callback, MODULE, "fetchAll", "0", new ArrayList<>());
    }
}
