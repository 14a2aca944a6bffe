// Stand-in for the platform's form data model: the values of an open form's fields; a picker field takes an id and holds its row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DataModel {

    private final Map<String, FieldProp> properties = new LinkedHashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public DataModel(List<FieldProp> fields) {
        fields.forEach(field -> properties.put(field.getName(), field));
    }

    public List<FieldProp> getProperties() {
        return new ArrayList<>(properties.values());
    }

    public FieldProp getProperty(String name) {
        return properties.get(name);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        String entity = properties.get(name).getEntity();
        if (entity != null && value != null && !(value instanceof DynamicObject)) {
            value = QueryServiceHelper.queryOne(entity, "*", new QFilter("id", "=", value).toArray());
        }
        values.put(name, value);
    }
}
