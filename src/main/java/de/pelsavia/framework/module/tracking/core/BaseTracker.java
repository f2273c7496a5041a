/*
 * Base for the tracker singletons: it holds a Context that initTracker stores only when asked and
 * terminate clears, and declares the native-event hook each subclass implements.
 */
package de.pelsavia.framework.module.tracking.core;

import android.content.Context;

import de.pelsavia.framework.utility.BasicClass;

public abstract class BaseTracker extends BasicClass {

    protected Context context = null;

    public BaseTracker() {
    }

    public enum NativeEvent {
        GalleryViewAppeared,
        EreaderViewAppeared,
        MenuViewAppeared
    }

    public void initTracker(Context context, boolean storeContext) {

        if (storeContext)
            this.context = context;
    }

    public void terminate() {
        context = null;
    }

    public abstract void logNativeEvent(NativeEvent event, String propertyKey, Object propertyValue);
}
