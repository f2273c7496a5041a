package de.pelsavia.framework.module.customertopic;

import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.view.listentry.TaggedCounterListEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Meine Themen": die Anzahl der Einträge je Typ (z.B. "Article") in den Themen des Kunden.
 */
public class CustomerTopic {
    private final Map<String, Integer> counts;

    public CustomerTopic() {
        this(new HashMap<>());
    }

    public CustomerTopic(Map<String, Integer> counts) {
        this.counts = counts;
    }

    /** Anzahl der Einträge des Typs; 0 wenn der Typ fehlt. */
    public int getTopicCount(String type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    /**
     * Das Feature ist aktiv, wenn eines der Menüs einen {@link TaggedCounterListEntry} enthält.
     */
    public boolean isCustomerTopicFeature(List<FcmsMenu> menues) {
        if (menues == null) {
            return false;
        }
        for (FcmsMenu menu : menues) {
            for (Object entry : menu.getListEntries().values()) {
                if (entry instanceof TaggedCounterListEntry) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "CustomerTopic" + counts;
    }
}
