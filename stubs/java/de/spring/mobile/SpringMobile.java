// Stand-in for the OEWA measurement SDK (not served by any registry here): records the commits, sends nothing.
package de.spring.mobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpringMobile {
    private final String site;
    private final String application;
    private int timeout;
    private final List<Map<String, Object>> commits = new ArrayList<>();

    public SpringMobile(String site, String application, Context context) {
        this.site = site;
        this.application = application;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public synchronized void commit(Map<String, Object> properties) {
        commits.add(new HashMap<>(properties));
    }

    public String getSite() {
        return site;
    }

    public String getApplication() {
        return application;
    }

    public int getTimeout() {
        return timeout;
    }

    public synchronized List<Map<String, Object>> getCommits() {
        return new ArrayList<>(commits);
    }
}
