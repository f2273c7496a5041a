package de.pelsavia.framework.utility.web;

import java.util.ArrayList;
import java.util.List;

/**
 * Fremde Domains, deren Seiten in der App bleiben ("inAppDomains.N").
 */
public class InAppDomains {

    private List<String> domains = new ArrayList<>();
    private boolean initialized = false;

    public void setDomains(List<String> domains) {
        this.domains = new ArrayList<>(domains);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * True fuer einen Host, der eine der Domains ist oder zu ihr gehoert.
     */
    public boolean contains(String host) {
        if (host == null) {
            return false;
        }
        for (String domain : domains) {
            if (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
