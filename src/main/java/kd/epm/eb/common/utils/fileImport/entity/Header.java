package kd.epm.eb.common.utils.fileImport.entity;

/**
 * A column of an import template: its name and the note under it.
 */
public class Header {

    private final String name;
    private final String comment;

    public Header(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
