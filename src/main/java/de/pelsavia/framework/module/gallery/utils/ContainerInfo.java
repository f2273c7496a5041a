/*
 * Holds the position data of one gallery picture: its index, the number shown to the user and a
 * type string, with chainable setters.
 */
package de.pelsavia.framework.module.gallery.utils;

public class ContainerInfo {
// ------------------------------ FIELDS ------------------------------

    private int index;
    private int showIndex;
    private String type = "";

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getIndex() {
        return index;
    }

    public ContainerInfo setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getShowIndex() {
        return showIndex;
    }

    /**
     * The adapter hides its "x von y" counter when this is 0 or less.
     */
    public ContainerInfo setShowIndex(int showIndex) {
        this.showIndex = showIndex;
        return this;
    }

    public String getType() {
        return type;
    }

    public ContainerInfo setType(String type) {
        // Unlike the field default, a null argument is stored as given.
        this.type = type;
        return this;
    }
}
