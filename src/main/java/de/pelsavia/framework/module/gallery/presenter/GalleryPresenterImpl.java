/*
 * Loads a gallery from a web service in pages of up to 20 containers and caches them by container
 * index for the view. setBaseData must run first, because it splits the "galleryId/initPictureId"
 * path into startingData, which both getFirstData and fetchGalleryData require. getFirstData
 * requests offset 0, builds the containers and tells the view the index of the start picture.
 * fetchNext requests the page after a given index unless that range is already cached or lies past
 * the count. Every response passes through createContainerStructure, which updates the
 * pendingRequests counter behind the progress bar, the GalleryInfo totals and the containerMap.
 */
package de.pelsavia.framework.module.gallery.presenter;

import android.text.TextUtils;

import com.annimon.stream.Stream;

import de.pelsavia.framework.module.ereader.ui.EventOmitter;
import de.pelsavia.framework.module.gallery.GalleryMvp;
import de.pelsavia.framework.module.gallery.utils.ContainerData;
import de.pelsavia.framework.module.gallery.utils.ContainerInfo;
import de.pelsavia.framework.module.gallery.utils.GalleryContainer;
import de.pelsavia.framework.module.gallery.utils.GalleryInfo;
import de.pelsavia.framework.module.gallery.utils.GalleryType;
import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.module.tracking.core.TrackerManager;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.DateConverter;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.web.FcmsUri;
import de.pelsavia.framework.utility.web.webservice.FcmsWebservice;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryPresenterImpl extends BasicClass implements GalleryMvp.Presenter {
    /**
     * Page size, sent as the "count" parameter and also used by getMaxOffset to size the range
     * checked for cached containers.
     */
    private static final int NUMBER_OF_REQUESTING_CONTAINERS = 20;
    private GalleryMvp.View galleryView;
    private GalleryStartingData startingData = null;
    private GalleryInfo info = new GalleryInfo();
    /**
     * Keyed by each container's info.index. fillContainer skips indexes already present, so the
     * first copy of a container is kept.
     */
    private volatile Map<Integer, GalleryContainer> containerMap = new HashMap<>();
    /**
     * Counts requests whose responses have not arrived yet. createContainerStructure decrements it
     * and hides the progress bar when it reaches zero.
     */
    private int pendingRequests = 0;

    public GalleryPresenterImpl(GalleryMvp.View galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public void getFirstData() {
        // Without starting data produced by setBaseData there is nothing to request, so only an
        // error is shown.
        if (startingData == null) {
            getLogger().error("Konnte den fetchSeries-WS nicht starten, weil keine Daten vorhanden waren: " + startingData);
            galleryView.showErrorMessage("Die Daten für die Galerie konnte nicht geladen werden.");
            return;
        }

        galleryView.showProgressDialog();

        // Webservice-Call mit den Input-Params und Clickziel
        // Callback enthält Response. Aus der Response muss der index zunächst ermittelt werden,
        // um dann die Gallery mit diesem Index anzuzeigen
        pendingRequests++;

        // The callback parses the first page and then searches for the start picture. initUi
        // receives -1 when that picture is not among the containers mapped so far.
        triggerWebServiceCall(response -> {
            createContainerStructure(response);

            final int index = getContainerIndexByPictureId(startingData.getInitPictureId());

            galleryView.initUi(index);
            galleryView.hideProgressDialog();
        }, startingData.getGalleryType().getModule(), startingData.getGalleryType().getMethod(), startingData.getGalleryId(),
                getWebServiceParams("0", String.valueOf(NUMBER_OF_REQUESTING_CONTAINERS)));
    }

    /**
     * Matches the container's data id, as a string, against pictureId and returns the container's
     * info.index, which is also its map key. A container without data throws, and the catch yields
     * -1. Example: pictureId "456" with a container of id 456 at index 7 gives 7.
     */
    private int getContainerIndexByPictureId(String pictureId) {
        int index = -1;

        try {
            final Map.Entry<Integer, GalleryContainer> entry = Stream.of(containerMap)
                    .filter((container) -> String.valueOf(container.getValue().getContainerData().getId()).equals(pictureId))
                    .findFirst().orElse(null);

            if (entry != null) {
                index = entry.getValue().getContainerInfo().getIndex();
            }
        } catch (Exception e) {
            getLogger().error(e);
        }

        return index;
    }

    /**
     * A null argument only logs, so no request is sent and the callback never runs.
     */
    private void triggerWebServiceCall(FcmsWebservice.IWebserviceCallback callback, String module, String method, String clickTarget, List<String> webServiceParams) {
        if (module == null || method == null || clickTarget == null || webServiceParams == null) {
            getLogger().error("Konnte Aufruf des WS nicht aufrufen.");
            return;
        }

        new FcmsWebservice().call(callback, module, method, clickTarget, webServiceParams);
    }

    /**
     * Example: ("20", "20") gives ["offset=20", "count=20"]. A null argument gives an empty list.
     */
    private List<String> getWebServiceParams(String offset, String limit) {
        List<String> params = new ArrayList<>();

        if (offset != null && limit != null) {
            params.add("offset=" + offset);
            params.add("count=" + limit);
        }

        return params;
    }

    /**
     * Mit den übergebenen Daten werden die Container ab dem Index abgerufen. Diese werden dann
     * in der Map gespeichert.
     */
    private synchronized void fetchGalleryData(final int index) {
        getLogger().debug("fetchGalleryData ( " + index + " )");

        if (startingData == null) {
            getLogger().error("Konnte den fetchSeries-WS nicht starten, weil keine Daten vorhanden waren: " + startingData);
            galleryView.showErrorMessage("Die Daten für die Galerie konnte nicht geladen werden.");
            return;
        }

        // Example: index 21 with maxIndex 100 checks 21..41, and with maxIndex 30 it checks
        // 21..30. If getMaxOffset falls back to 0, any positive index gives a reversed range,
        // which counts as not mapped.
        final int offset = getMaxOffset(index, NUMBER_OF_REQUESTING_CONTAINERS, info.getMaxIndex());

        // A request is sent only when some index in the range is missing and index is below the
        // total count. The request always asks for 20 containers starting at index.
        if (!areContainersAreaAlreadyMapped(index, offset) && index < info.getCount()) {
            pendingRequests++;
            galleryView.showProgressBar();

            final String currentIndexForParameter = String.valueOf(index);

            triggerWebServiceCall((response) -> {
                createContainerStructure(response);
            }, startingData.getGalleryType().getModule(), startingData.getGalleryType().getMethod(), startingData.getGalleryId(),
                    getWebServiceParams(currentIndexForParameter, String.valueOf(NUMBER_OF_REQUESTING_CONTAINERS)));
        }
    }

    private void createContainerStructure(WebserviceResponse response) {
        // The counter is updated before the response is checked, so a call without data still
        // counts as finished. The counter never drops below zero.
        if (pendingRequests > 0) {
            pendingRequests--;
        }
        if (pendingRequests == 0) {
            galleryView.hideProgressBar();
        }

        if (response != null && response.getData() != null) {

            // A client error in the "forbidden" field shows an access message, and the response is
            // not parsed.
            if (!new HttpRequest().isClientHttpError(response.getData().optString("forbidden"))) {
                final String json = response.getData().toString();
                final Map<String, Object> map = new Json().decode(json);

                setInfo(map);
                fillContainer(map);
            } else {
                galleryView.showErrorMessage("Sie haben keine Zugriffsberechtigung auf die Galerie.");
            }
        }
    }

    /**
     * Befüllt gegebenenfalls das containerArray mit den aktuellen Werten
     */
    private void fillContainer(Map<String, Object> map) {
        // The container list sits at data.containers. Anything other than a Json.ArrayMap ends the
        // method without changes.
        if (!(UtilsMap.getObject("data", "containers", map) instanceof Json.ArrayMap)) {
            getLogger().debug("Konnte das Container-Array nicht mappen");
            return;
        }

        final Json.ArrayMap containerList = (Json.ArrayMap) UtilsMap.getObject("data", "containers", map);

        if (containerList == null) {
            getLogger().panic("Keine Container-Lister vorhanden: " + startingData);
            return;
        }

        try {
            Stream.of(containerList).forEach((container) -> {
                try {
                    final Json.ObjectMap containerJson = container.getValue();
                    // Avoid duplications
                    final int containerIndex = UtilsMap.getInt("info", "index", containerJson);
                    if (isContainerAlreadyMapped(containerIndex)) {
                        return;
                    }

                    final ContainerInfo information = new ContainerInfo();
                    information.setType(UtilsMap.getString("info", "type", containerJson))
                            .setIndex(UtilsMap.getInt("info", "index", containerJson))
                            .setShowIndex(UtilsMap.getInt("info", "showIndex", containerJson));

                    // captureDate is converted from "yyyy-MM-dd HH:mm:ss" to "dd.MM.yyyy", while
                    // the id and the indexes are read as ints.
                    final ContainerData data = new ContainerData();
                    data.setText(UtilsMap.getString("data", "text", containerJson))
                            .setPictureUrl(UtilsMap.getString("data", "pictureUrl", containerJson))
                            .setId(UtilsMap.getInt("data", "id", containerJson))
                            .setAuthor(UtilsMap.getString("data", "author", containerJson))
                            .setCaptureDate(new DateConverter().convert(UtilsMap.getString("data", "captureDate", containerJson), "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy"))
                            .setExtPixel(UtilsMap.getString("data", "extPixel", containerJson))
                            .setFcmsPixelUrl(UtilsMap.getString("data", "fcmsPixelUrl", containerJson));


                    final GalleryContainer galleryContainer = new GalleryContainer();
                    galleryContainer.setContainerData(data);
                    galleryContainer.setContainerInfo(information);

                    putContainerToMap(galleryContainer);

                } catch (Exception e) {
                    // An exception in one container is logged and only that container is skipped;
                    // the rest of the list is still mapped.
                    getLogger().panic(e + " beim Casten von der Map: " + containerList);
                }
            });
        } catch (Exception e) {
            getLogger().error(e);
        }
    }


    /**
     * These map accessors synchronize on the presenter instance, as fetchGalleryData and fetchNext
     * do, so each check or insert runs as one step.
     */
    private synchronized boolean isContainerAlreadyMapped(int index) {
        return containerMap.containsKey(index);
    }

    private synchronized void putContainerToMap(GalleryContainer container) {
        if (container == null) {
            return;
        }

        containerMap.put(container.getContainerInfo().getIndex(), container);
    }

    /**
     * Checks every index from startIndex to maxIndex inclusive and stops at the first gap.
     * Example: with keys 0..19 cached, the range 10..30 gives false at 20. A reversed range
     * returns false, so fetchGalleryData requests data.
     */
    private synchronized boolean areContainersAreaAlreadyMapped(int startIndex, int maxIndex) {
        boolean result = true;

        if (startIndex > maxIndex) {
            return false;
        }

        for (int i = startIndex; i <= maxIndex; i++) {
            if (!containerMap.containsKey(i)) {
                result = false;
                break;
            }
        }

        getLogger().debug("areContainersAreaAlreadyMapped(" + startIndex + ", " + maxIndex + " ): " + result);
        return result;
    }

    /**
     * count, showCount and type come from data.info, and the name from data.data. Every response
     * overwrites them, and when a read fails, the values set before it remain.
     */
    private void setInfo(Map<String, Object> map) {
        try {
            info.setCount(UtilsMap.getInt("data", "info", "count", map))
                    .setShowCount(UtilsMap.getInt("data", "info", "showCount", map))
                    .setType(UtilsMap.getString("data", "info", "type", map))
                    .setName(UtilsMap.getString("data", "data", "name", map));
        } catch (Exception e) {
            getLogger().panic(e + " beim Casten von der Map: " + map);
        }
    }

    @Override
    public void setBaseData(String galleryId, String galleryType) {
        startingData = getStartingData(galleryId, galleryType);
    }

    @Override
    public synchronized GalleryContainer getContainer(int index) {
        return containerMap.get(index);
    }

    @Override
    public synchronized void fetchNext(int index) {
        // Requests from the container after the one the view reports, so index 19 fetches from 20.
        fetchGalleryData(index + 1);
    }

    @Override
    public void trackGalleryData(String extPixel, String pixelUrl) {
        // Both tracking calls run inside the block handed to EventOmitter under the key "tracking"
        // with 100L. The native GalleryViewAppeared event is logged only for a non-empty extPixel,
        // while pixelUrl goes to FcmsGalleryTracker on every run of the block.
        EventOmitter.get().runFirst("tracking", () -> {
            if (!TextUtils.isEmpty(extPixel)) {
                TrackerManager.logNativeEvent(BaseTracker.NativeEvent.GalleryViewAppeared, extPixel, null);
            }

            new FcmsGalleryTracker().track(pixelUrl);
        }, 100L);
    }

    @Override
    public int getContainerSize() {
        // The total from the last parsed data.info.count, which fetchGalleryData also uses as its
        // upper bound.
        return info.getCount();
    }

    /**
     * @param galleryId   enthält die GalleryId und die Id des Startbildes, getrennt durch "/"
     * @param galleryType
     */
    private GalleryStartingData getStartingData(final String galleryId, final String galleryType) {
        // A null or empty value yields null, which makes getFirstData and fetchGalleryData show an
        // error.
        if (TextUtils.isEmpty(galleryId) || TextUtils.isEmpty(galleryType)) {
            getLogger().error("Konnte die Gallery-Daten nicht setzen: " + galleryId + ", " + galleryType);
            return null;
        }

        // Gallery-Remoteclass setzen
        final GalleryStartingData data = new GalleryStartingData()
                .setGalleryType(new GalleryType(galleryType));

        final String formattedGalleryUrl = FcmsUri.removeLeadingSlash(FcmsUri.removeTrailingSlash(galleryId));

        // GalleryId und Initpicture aus dem Pfad lesen:
        // erstes Element = galleryId, zweites Element = initPid
        final String[] splittedArray = formattedGalleryUrl.split("/");
        if (splittedArray.length < 2 || splittedArray[0] == null || splittedArray[1] == null) {
            getLogger().panic("Konnte die Gallery-Daten nicht setzen, da die Input-Daten korrupt waren: " + formattedGalleryUrl);
            return null;
        }
        data.setGalleryId(splittedArray[0])
                .setInitPictureId(splittedArray[1]);

        return data;
    }

    /**
     * Returns currentOffset + limit capped at maxIndex, or 0 when an argument is out of range.
     * Example: (21, 20, 100) gives 41, (21, 20, 30) gives 30 and (-1, 20, 30) gives 0.
     */
    private int getMaxOffset(int currentOffset, int limit, int maxIndex) {
        if (currentOffset >= 0 && limit > 0 && maxIndex >= 0) {
            final int result = currentOffset + limit;

            return result <= maxIndex ? result : maxIndex;
        }
        return 0;
    }
}
