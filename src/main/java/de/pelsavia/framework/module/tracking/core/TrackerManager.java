/*
 * Static entry point that forwards init, teardown and each native event to the IOL and OEWA
 * tracker singletons, always in that order.
 */
package de.pelsavia.framework.module.tracking.core;

import android.content.Context;

import de.pelsavia.framework.module.tracking.oewa.OewaTracker;
import de.pelsavia.framework.module.tracking.szm.IOLTracker;

public class TrackerManager {

    public static void initTrackers(Context context) {
        // Both trackers keep the context, which their initialisation needs. The IOL tracker also
        // needs start() to open its session.
        IOLTracker.getInstance().initTracker(context, true);
        IOLTracker.getInstance().start();
        OewaTracker.getInstance().initTracker(context, true);
    }

    public static void destroyTrackers() {
        // Each subclass decides what terminate clears; the manager only calls both in turn.
        IOLTracker.getInstance().terminate();
        OewaTracker.getInstance().terminate();
    }

    public static void logNativeEvent(BaseTracker.NativeEvent nativeEvent, String propertyKey, Object propertyValue) {
        IOLTracker.getInstance().logNativeEvent(nativeEvent, propertyKey, propertyValue);
        OewaTracker.getInstance().logNativeEvent(nativeEvent, propertyKey, propertyValue);
    }
}
