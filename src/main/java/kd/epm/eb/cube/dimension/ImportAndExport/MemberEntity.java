package kd.epm.eb.cube.dimension.ImportAndExport;

import java.util.HashMap;
import java.util.Map;

/**
 * A member as an import reads it: number, name, parent number, and the other values to store.
 */
public class MemberEntity {

    private final String number;
    private final String name;
    private final String parent;
    private final Map<String, Object> data = new HashMap<>();

    public MemberEntity(String number, String name, String parent) {
        this.number = number;
        this.name = name;
        this.parent = parent;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
