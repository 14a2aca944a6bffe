// Stand-in for the platform's before-picker event: the field, the picker's filters and show parameter, and a cancel flag.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {

    private final FieldProp property;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(FieldProp property) {
        this.property = property;
        // The platform passes a list show parameter here; this stub builds a plain one from the
        // field's entity.
        this.formShowParameter = new FormShowParameter(property.getEntity(), new HashMap<>());
    }

    public FieldProp getProperty() {
        return property;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
