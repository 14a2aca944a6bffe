// Stand-in for the platform's field property: a field of a form description (name, kind and, for a picker, its entity).
package kd.bos.entity.property;

public class FieldProp {

    private final String name;
    private final String kind;
    private final String entity;

    public FieldProp(String name, String kind, String entity) {
        this.name = name;
        this.kind = kind;
        this.entity = entity;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getEntity() {
        return entity;
    }
}
