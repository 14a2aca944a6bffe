package kd.epm.eb.formplugin.utils;

import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.model.permission.MemberPermHelper;

public class PluginUtils {

    /** Limits the model picker to the models that the user manages, with the filters given. */
    public static void setModelByManager(BeforeF7SelectEvent event, List<QFilter> filters, FormView view) {
        filters.add(new QFilter("id", "in", MemberPermHelper.getLimitedModelListByUser()));
        event.getCustomQFilters().addAll(filters);
    }
}
