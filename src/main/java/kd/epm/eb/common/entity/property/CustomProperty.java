package kd.epm.eb.common.entity.property;

import java.util.Map;

/**
 * A custom property of a dimension's members, with its values (number to id).
 */
public class CustomProperty {

    private final String number;
    private final String name;
    private final Map<String, Long> values;

    public CustomProperty(String number, String name, Map<String, Long> values) {
        this.number = number;
        this.name = name;
        this.values = values;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public Map<String, Long> getValues() {
        return values;
    }
}
