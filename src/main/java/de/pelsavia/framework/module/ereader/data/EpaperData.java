/*
 * Parses the "data" object of an e-paper's JSON into flat lookup tables. fillWithJsonData reads
 * the top-level strings, the related issue ids and the ressort index, reduced to key-to-name
 * pairs. It then reads the pageList, whose entries are split into one TreeMap per attribute, keyed
 * by page number in ascending order. Each fill replaces these maps; before the first fill they are
 * null and pageCount is 0. getEpaperPage shifts a page index by the panorama pages up to it.
 */
package de.pelsavia.framework.module.ereader.data;

import de.pelsavia.framework.utility.BasicClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpaperData extends BasicClass {
    /**
     * Kept after a fill because extractPageListValues reads each page's value from it by key;
     * ressortIndex is read the same way by extractRessortValues.
     */
    private JSONObject pageList = null;
    private JSONObject ressortIndex = null;
    private String issueName = "";
    private String date = "";
    private int pageCount = 0;
    private TreeMap<Integer, String> ressortIndexMap = null;
    private String edition = "";
    private TreeMap<Integer, String> title = null;
    private TreeMap<Integer, String> ressortTitle = null;
    private TreeMap<Integer, String> pdfUrl = null;
    private TreeMap<Integer, String> pdfHeight = null;
    private TreeMap<Integer, String> pdfWidth = null;
    /**
     * Holds the raw string per page; getEpaperPage counts only the exact value "true".
     */
    private TreeMap<Integer, String> isPanorama = null;
    private TreeMap<Integer, String> thumbUrl = null;
    private TreeMap<Integer, String> previewUrl = null;
    private TreeMap<Integer, String> originalUrl = null;
    private TreeMap<Integer, String> thumbnailHeight = null;
    private TreeMap<Integer, String> thumbnailWidth = null;
    private TreeMap<Integer, String> previewHeight = null;
    private TreeMap<Integer, String> previewWidth = null;
    private TreeMap<Integer, String> originalHeight = null;
    private TreeMap<Integer, String> originalWidth = null;
    private HashMap<Integer, Integer> mediaToPdfMap = null;
    private String type = "";
    private List<String> relatedIssueIds = null;

    private String pageContentChanged = "";

    private String extPixel;

    /**
     * issueName, date, ressortIndex, edition and pageList are required and throw JSONException
     * when missing, while type, pageContentChanged and extPixel default to an empty string. Fields
     * assigned before a failure keep their new values.
     */
    public void fillWithJsonData(JSONObject jsonData) throws JSONException {
        this.issueName = jsonData.getString("issueName");
        this.date = jsonData.getString("date");
        this.ressortIndex = jsonData.getJSONObject("ressortIndex");
        this.edition = jsonData.getString("edition");
        this.type = jsonData.optString("type");
        this.pageContentChanged = jsonData.optString("pageContentChanged");
        this.extractRelatedIssues(jsonData);

        this.pageList = jsonData.getJSONObject("pageList");

        // get length of pageList
        List<Integer> pageListValues = new ArrayList<>();
        Iterator<String> pageListKeysIterator = pageList.keys();
        while (pageListKeysIterator.hasNext()) {
            // Every pageList key must be an integer string, else NumberFormatException escapes,
            // which is not a JSONException. pageCount is the key count, not the highest key.
            pageListValues.add(Integer.parseInt(pageListKeysIterator.next()));
        }
        this.pageCount = pageListValues.size();

        // extractRessortValues builds a TreeMap, so the cast holds and the ressort keys stay in
        // ascending order.
        this.ressortIndexMap = (TreeMap<Integer, String>) extractRessortValues(ressortIndex.keys());
        extractPageListValues(pageList.keys());

        this.extPixel = jsonData.optString("extPixel");
    }

    /**
     * The list is reset to empty first, and an absent array leaves it empty. A bad element is
     * logged and stops the reading, keeping the ids added so far.
     */
    private void extractRelatedIssues(JSONObject jsonData) {
        try {
            relatedIssueIds = new ArrayList<>();

            JSONArray relatedIssueIdsArray = jsonData.optJSONArray("relatedIssueIds");

            if (relatedIssueIdsArray == null) {
                getLogger().debug("Die Ausgabe hat keine verbundenden Issues");
                return;
            }

            for (int i = 0; i < relatedIssueIdsArray.length(); i++) {
                relatedIssueIds.add(relatedIssueIdsArray.getString(i));
            }
        } catch (JSONException e) {
            getLogger().panic(e);
        }
    }

    /**
     * Collecting the entries in a TreeMap first gives every attribute map ascending page keys.
     * Size fields default to "0" and the others to an empty string.
     */
    private TreeMap<Integer, JSONObject> extractPageListValues(Iterator keys) throws JSONException {
        TreeMap<Integer, JSONObject> pageListMap = new TreeMap<>();
        this.title = new TreeMap<>();
        this.ressortTitle = new TreeMap<>();
        this.pdfUrl = new TreeMap<>();
        this.pdfHeight = new TreeMap<>();
        this.pdfWidth = new TreeMap<>();
        this.isPanorama = new TreeMap<>();
        this.thumbUrl = new TreeMap<>();
        this.previewUrl = new TreeMap<>();
        this.originalUrl = new TreeMap<>();
        this.thumbnailHeight = new TreeMap<>();
        this.thumbnailWidth = new TreeMap<>();
        this.previewHeight = new TreeMap<>();
        this.previewWidth = new TreeMap<>();
        this.originalHeight = new TreeMap<>();
        this.originalWidth = new TreeMap<>();
        this.mediaToPdfMap = new HashMap<>();

        while (keys.hasNext()) {
            int key = Integer.parseInt((String) keys.next());
            // For an object value, optString returns its JSON text, which is parsed again here, so
            // every page entry must be a JSON object or a JSONException is thrown.
            JSONObject jObject = new JSONObject(pageList.optString(String.valueOf(key)));
            pageListMap.put(key, jObject);
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.title.put(it.getKey(), it.getValue().optString("title"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.ressortTitle.put(it.getKey(), it.getValue().optString("ressortTitle"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.pdfUrl.put(it.getKey(), it.getValue().optString("pdfUrl"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.pdfHeight.put(it.getKey(), it.getValue().optString("pdfHeight","0"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.pdfWidth.put(it.getKey(), it.getValue().optString("pdfWidth","0"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.isPanorama.put(it.getKey(), it.getValue().optString("isPanorama"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            // A non-empty scaledThumbUrl takes precedence over thumbUrl.
            if ("".equals(it.getValue().optString("scaledThumbUrl"))) {
                this.thumbUrl.put(it.getKey(), it.getValue().optString("thumbUrl"));
            } else {
                this.thumbUrl.put(it.getKey(), it.getValue().optString("scaledThumbUrl"));
            }
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.previewUrl.put(it.getKey(), it.getValue().optString("previewUrl"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.originalUrl.put(it.getKey(), it.getValue().optString("originalUrl"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.thumbnailHeight.put(it.getKey(), it.getValue().optString("thumbnailHeight","0"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.thumbnailWidth.put(it.getKey(), it.getValue().optString("thumbnailWidth","0"));
        }

        // The preview size comes from the "normalHeight" and "normalWidth" keys.
        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.previewHeight.put(it.getKey(), it.getValue().optString("normalHeight","0"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.previewWidth.put(it.getKey(), it.getValue().optString("normalWidth","0"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.originalHeight.put(it.getKey(), it.getValue().optString("originalHeight","0"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            this.originalWidth.put(it.getKey(), it.getValue().optString("originalWidth","0"));
        }

        for (Map.Entry<Integer, JSONObject> it : pageListMap.entrySet()) {
            // Maps each page's "id" to its page key. A missing or non-numeric id throws
            // NumberFormatException, which is not a JSONException. With a duplicate id, the higher
            // page key wins, since pages are visited in ascending order.
            this.mediaToPdfMap.put(Integer.valueOf(it.getValue().optString("id")), it.getKey());
        }

        return pageListMap;
    }

    /**
     * Keys must be integer strings, and every ressortIndex value must be an object with a "name",
     * or a JSONException is thrown. The name is stored via toString, so numbers become text.
     */
    private Map extractRessortValues(Iterator keys) throws JSONException {
        Map ressortListMap = new TreeMap();


        while (keys.hasNext()) {
            int key = Integer.parseInt(keys.next().toString());
            JSONObject jObject = new JSONObject(ressortIndex.optString(String.valueOf(key)));
            ressortListMap.put(key, jObject);
        }

        TreeMap ressortList = new TreeMap();

        for (Object o : ressortListMap.entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            ressortList.put(pair.getKey(), ((JSONObject) pair.getValue()).get("name").toString());
        }

        return ressortList;
    }

    /**
     * Values are joined with no separator between one value and the next label.
     */
    public String toString() {
        String epaperDataString = "title " + title;
        epaperDataString += "date: " + date;
        epaperDataString += "issueName: " + issueName;
        epaperDataString += "isPanorama " + isPanorama;

        epaperDataString += "thumbNailUrl " + thumbUrl;
        epaperDataString += "pdfUrl " + pdfUrl;

        return epaperDataString;
    }

    /**
     * Adds to page the number of indices from 0 to page, inclusive, whose isPanorama value is
     * exactly "true"; absent keys count as not panoramic. With pages 2 and 4 panoramic, page 5
     * becomes 7. Needs a prior fill, since isPanorama is null before one.
     */
    public int getEpaperPage(int page) {

        int panoramaCounter = 0;

        for (int i = 0; i <= page; i++) {
            if ("true".equals(isPanorama.get(i))) {
                panoramaCounter++;
            }
        }
        page += panoramaCounter;
        return page;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public TreeMap<Integer, String> getRessortIndexMap() {
        return ressortIndexMap;
    }

    public int getPageCount() {
        return pageCount;
    }

    public TreeMap<Integer, String> getTitle() {
        return title;
    }

    public void setTitle(TreeMap<Integer, String> title) {
        this.title = title;
    }

    public TreeMap<Integer, String> getRessortTitle() {
        return ressortTitle;
    }

    public TreeMap<Integer, String> getPdfUrl() {
        return pdfUrl;
    }

    public TreeMap<Integer, String> getPdfHeight() {
        return pdfHeight;
    }

    public TreeMap<Integer, String> getPdfWidth() {
        return pdfWidth;
    }

    public TreeMap<Integer, String> getIsPanorama() {
        return isPanorama;
    }

    public TreeMap<Integer, String> getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Keyed by each page's media id, with the page number as value.
     */
    public HashMap<Integer, Integer> getMediaToPdfMap() {
        return mediaToPdfMap;
    }

    public String getEdition() {
        return edition;
    }

    public String getType() {
        return type;
    }

    public String getPageContentChanged() {
        return pageContentChanged;
    }

    /**
     * Empty when the key is absent, and null before the first fill.
     */
    public String getExtPixel() {
        return extPixel;
    }

}
