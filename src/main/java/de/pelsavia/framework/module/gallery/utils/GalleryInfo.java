/*
 * Holds summary values for a whole gallery: total count, shown count, type and name, with
 * chainable setters and a toString that prints them.
 */
package de.pelsavia.framework.module.gallery.utils;

public class GalleryInfo {
// ------------------------------ FIELDS ------------------------------

    private int count = 1;
    private int showCount = 1;
    private String type = "";
    private String name = "";
    private int maxIndex = 0;

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getCount() {
        return count;
    }

    public GalleryInfo setCount(int count) {
        this.count = count;
        // maxIndex is kept as the last zero-based index and changes only here. For example, count
        // 5 gives maxIndex 4 and count 0 gives -1. The defaults pair count 1 with maxIndex 0.
        this.maxIndex = count - 1;
        return this;
    }

    public int getShowCount() {
        return showCount;
    }

    public GalleryInfo setShowCount(int showCount) {
        this.showCount = showCount;
        return this;
    }

    public String getType() {
        return type;
    }

    public GalleryInfo setType(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public GalleryInfo setName(String name) {
        this.name = name;
        return this;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

// ------------------------ CANONICAL METHODS ------------------------

    @Override
    public String toString() {
        // name is appended without a label, unlike the other values.
        return "count: " + count + ", showCount: " + showCount + ", type: " + type + ", " + name;
    }
}
