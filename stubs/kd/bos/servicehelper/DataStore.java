// Stand-in for the platform's database: entity name -> rows, loaded from a JSON file and kept in memory.
// The file's "refs" entry names the entity that a reference field points at, so that "a.b" reads field b of that row.
package kd.bos.servicehelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, String> REFS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static long lastId;

    @SuppressWarnings("unchecked")
    public static void load(String path) throws IOException {
        Map<String, Object> json = new ObjectMapper().readValue(new File(path), Map.class);
        TABLES.clear();
        REFS.clear();
        REFS.putAll((Map<String, String>) json.remove("refs"));
        lastId = 0;
        json.forEach((entity, rows) -> {
            List<DynamicObject> table = rows(entity);
            for (Object row : (List<?>) rows) {
                DynamicObject object = (DynamicObject) convert(entity, row);
                lastId = Math.max(lastId, object.getLong("id"));
                table.add(object);
            }
        });
    }

    public static List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /** The rows of the entity that pass every filter, with the fields asked ("*" for all). */
    public static List<DynamicObject> query(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            boolean passed = true;
            for (QFilter filter : filters) {
                passed = passed && filter.test(field -> read(row, field));
            }
            if (passed) {
                DynamicObject copy = new DynamicObject(entity);
                if ("*".equals(fields)) {
                    row.getValues().forEach((field, value) -> copy.set(field, copy(value)));
                } else {
                    for (String field : fields.split(",")) {
                        copy.set(field.trim(), copy(read(row, field.trim())));
                    }
                }
                result.add(copy);
            }
        }
        return result;
    }

    /** Adds a row without an id (giving it one), or writes the row's fields over the stored row with its id. */
    public static void save(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            // New ids come from one counter shared by all entities, one more than the largest id
            // loaded or saved so far, where the platform generates its own ids.
            object.set("id", ++lastId);
        }
        DynamicObject stored = rows(object.getEntityName()).stream()
                .filter(row -> row.getLong("id") == object.getLong("id")).findFirst().orElse(null);
        if (stored == null) {
            stored = new DynamicObject(object.getEntityName());
            rows(object.getEntityName()).add(stored);
        }
        for (Map.Entry<String, Object> entry : object.getValues().entrySet()) {
            stored.set(entry.getKey(), copy(entry.getValue()));
        }
    }

    private static Object read(DynamicObject row, String field) {
        int dot = field.indexOf('.');
        if (dot < 0) {
            return row.get(field);
        }
        String ref = field.substring(0, dot);
        Object id = row.get(ref);
        List<DynamicObject> target = id == null ? new ArrayList<>()
                : query(REFS.getOrDefault(ref, row.getEntityName()), "*", new QFilter("id", "=", id).toArray());
        return target.isEmpty() ? null : read(target.get(0), field.substring(dot + 1));
    }

    private static Object copy(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection copy = new DynamicObjectCollection();
            for (DynamicObject entry : (DynamicObjectCollection) value) {
                copy.addNew().getValues().putAll(entry.getValues());
            }
            return copy;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(String entity, Object value) {
        if (value instanceof Map) {
            DynamicObject object = new DynamicObject(entity);
            ((Map<String, Object>) value).forEach((field, fieldValue) -> object.set(field, convert(null, fieldValue)));
            return object;
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(entry -> (DynamicObject) convert(null, entry))
                    .collect(Collectors.toCollection(DynamicObjectCollection::new));
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
