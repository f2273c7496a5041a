/*
 * Lazily created singleton around the SpringMobile measurement library for OEWA. initTracker
 * stores the context through the base class, then creates the library instance on the main looper
 * with a site string chosen by device type and a timeout of 30. terminate drops the library
 * reference and the context, so a later initTracker builds the library again. commit sends a
 * property map on a new thread, and only once the library instance exists.
 */
package de.pelsavia.framework.module.tracking.oewa;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.utility.device.Device;
import de.spring.mobile.SpringMobile;
import de.spring.mobile.survey.SpringMobileSurvey;

import java.util.HashMap;
import java.util.Map;

public class OewaTracker extends BaseTracker {

    private static final int TIMEOUT = 30;
    private static OewaTracker instance;
    private SpringMobile springMobileOEWA = null;
    private volatile SpringMobileSurvey spring = null;

    private OewaTracker() {
        // explicitly empty
    }

    /**
     * synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static OewaTracker getInstance() {
        if (instance == null)
            instance = new OewaTracker();

        return instance;
    }

    @Override
    public void initTracker(Context context, boolean storeContext) {
        super.initTracker(context, storeContext);
        init();
    }

    @Override
    public void terminate() {
        this.springMobileOEWA = null;
        super.terminate();
    }

    private void init() {
        // A repeated initTracker does nothing while springMobileOEWA is set; with no stored
        // context, for example after storeContext false, nothing is created.
        if (springMobileOEWA != null) {
            getLogger().info("springMobileOEWA war bereits initialisiert.");

        } else if (context == null) {
            getLogger().error("Context war null - konnte OewaController nicht instanziieren");

        } else {
            // Creation is posted to the main looper, so springMobileOEWA stays null until that
            // runs and commit calls made before then are skipped.
            new Handler(Looper.getMainLooper()).post(() -> {
                springMobileOEWA = new SpringMobile(getSiteString(), "ooen_Android", context);
                setTimeOut(TIMEOUT);
            });
        }
    }

    public void initSurvey(Activity activity) {
    }

    private void setTimeOut(int timeOut) {
        springMobileOEWA.setTimeout(timeOut);
    }

    private Map<String, Object> buildMap(String url) {
        // Puts the URL under the single key cp, the map shape that commit passes to the library.
        final String PROPERTY_KEY = "cp";
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        propertyMap.put(PROPERTY_KEY, url);
        return propertyMap;
    }

    @Override
    public void logNativeEvent(NativeEvent event, String property, Object value) {
    }

    public void logEvent(String url) {
    }

    public void checkSurvey() {
    }

    private void commit(final Map<String, Object> target) {
        // A null or empty map is logged at panic level and nothing is sent.
        if (target == null || target.isEmpty()) {
            getLogger().panic("Es konnten keine Daten an OEWA übermittelt werden");
        } else {
            if (springMobileOEWA == null) {
                getLogger().info("Die OEWA-Lib war noch nicht initialisiert, da kein Commit durchführen.");
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        springMobileOEWA.commit(target);
                    }
                }).start();
            }
        }
    }

    private String getSiteString() {
        // Phones use a1-ooen, all other devices a2-ooen.
        return Device.getInstance().isPhone() ? "a1-ooen" : "a2-ooen";
    }

}
