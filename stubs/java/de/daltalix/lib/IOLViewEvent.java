// Stand-in for the IOL/SZM tracking SDK: a view event with its category and comment.
package de.daltalix.lib;

public class IOLViewEvent {
    public enum IOLViewEventType {
        Appeared
    }

    private final IOLViewEventType type;
    private final String category;
    private final String comment;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }
}
