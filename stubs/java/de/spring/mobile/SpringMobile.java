// Stand-in for the OEWA measurement SDK (not served by any registry here): logs each commit, sends nothing.
package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SpringMobile {
    private static final String TAG = "SpringMobile";
    private final String site;
    private final String application;
    private int timeout;

    public SpringMobile(String site, String application, Context context) {
        this.site = site;
        this.application = application;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void commit(Map<String, Object> properties) {
        Log.i(TAG, "Commit für " + site + "/" + application + " (Timeout " + timeout + "): " + properties);
    }
}
