// Stand-in for the platform's query filter: field, operator (=, !=, in) and value, with filters joined by and.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSerializedString() {
        return SerializationUtils.toJsonString(toMap());
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(SerializationUtils.fromJsonString(text, Map.class));
    }

    /** Whether a row, read field by field through {@code field}, passes this filter and those joined to it. */
    public boolean test(Function<String, Object> field) {
        Object actual = field.apply(property);
        boolean passed;
        switch (cp) {
            case "=":
                passed = same(actual, value);
                break;
            case "!=":
                passed = !same(actual, value);
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                passed = values.stream().anyMatch(v -> same(actual, v));
                break;
            default:
                // Only =, != and in are checked here; other operators the platform accepts, such
                // as > or like, throw.
                throw new IllegalArgumentException("operator " + cp);
        }
        return passed && nests.stream().allMatch(nest -> nest.test(field));
    }

    /**
     * The platform turns filters into database queries; here they are checked in memory, numbers
     * by value (1 and 1.0 match) and all else as text, so 1 and "1" also match.
     */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("property", property);
        map.put("cp", cp);
        map.put("value", value);
        map.put("nests", nests.stream().map(QFilter::toMap).collect(Collectors.toList()));
        return map;
    }

    private static QFilter fromMap(Map<?, ?> map) {
        QFilter filter = new QFilter((String) map.get("property"), (String) map.get("cp"), map.get("value"));
        for (Object nest : (List<?>) map.get("nests")) {
            filter.and(fromMap((Map<?, ?>) nest));
        }
        return filter;
    }
}
