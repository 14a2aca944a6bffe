/*
 * Subclasses supply the models the user may pick, the dimension number of each member field (empty
 * for any other field) and the loading of stored values. The base keeps the model field, clears
 * member fields on a model change and writes the values. getParamSettings reads back the JSON
 * string that click writes, for the same form id and model.
 */
package kd.epm.eb.formplugin.controlParamsSetting;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

/**
 * Base of the parameter forms. The form opens on the lowest model of getPermModelList(); a model change
 * clears the member fields of the old model before setDefaultValue() loads the new model's values. The
 * save button (btnsave) stores the form's values per form and model as JSON in eb_paramsetting: a member
 * as a map with its id, a flag as a Boolean.
 */
public abstract class AbstractParamShowPlugin extends AbstractFormPlugin {

    private static final String PARAM_ENTITY = "eb_paramsetting";

    protected abstract void setDefaultValue();

    public abstract String getCurrentDimNumber(String controlKey);

    public abstract Set<Long> getPermModelList();

    /**
     * Gives 0 when no model is selected, so the settings filter then matches model 0.
     */
    public Long getModelId() {
        Object model = getModel().getValue("model");
        return model == null ? 0L : ((DynamicObject) model).getLong("id");
    }

    /**
     * The stored JSON string for this form and model, or an empty string when none has been saved.
     */
    protected String getParamSettings() {
        DynamicObject row = QueryServiceHelper.queryOne(PARAM_ENTITY, "params", paramFilter().toArray());
        return row == null ? "" : row.getString("params");
    }

    /**
     * Form id plus model is the key of a settings row; getParamSettings and click share it, so
     * click rewrites the row that getParamSettings reads.
     */
    private QFBuilder paramFilter() {
        QFBuilder qb = new QFBuilder("formid", "=", getView().getFormShowParameter().getFormId());
        qb.add("model", "=", getModelId());
        return qb;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Set<Long> modelIds = getPermModelList();
        // With no permitted model the field stays empty and getModelId gives 0; otherwise the
        // lowest id is chosen, e.g. {7, 3, 12} gives 3.
        if (!modelIds.isEmpty()) {
            getModel().setValue("model", Collections.min(modelIds));
        }
        setDefaultValue();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if ("model".equals(e.getProperty().getName())) {
            for (FieldProp field : getModel().getProperties()) {
                // A non-empty dimension number marks a member field; its value belongs to the old
                // model, so it is emptied before the new defaults load.
                if (StringUtils.isNotEmpty(getCurrentDimNumber(field.getName()))) {
                    getModel().setValue(field.getName(), null);
                }
            }
            setDefaultValue();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (!"btnsave".equals(((Button) evt.getSource()).getKey())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        for (FieldProp field : getModel().getProperties()) {
            Object value = getModel().getValue(field.getName());
            // Flags are kept as they are and member fields as {"id": ...}; any other value, such
            // as text, is not stored. A flag f set true and a member field m with id 42 give
            // {"f":true,"m":{"id":42}}.
            if (value instanceof Boolean) {
                params.put(field.getName(), value);
            } else if (value != null && StringUtils.isNotEmpty(getCurrentDimNumber(field.getName()))) {
                params.put(field.getName(), Collections.singletonMap("id", ((DynamicObject) value).getLong("id")));
            }
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(PARAM_ENTITY, "id", paramFilter().toArray());
        // An existing row for this form and model is updated in place; otherwise a new one is
        // made.
        DynamicObject row = rows.length > 0 ? rows[0] : BusinessDataServiceHelper.newDynamicObject(PARAM_ENTITY);
        row.set("formid", getView().getFormShowParameter().getFormId());
        row.set("model", getModelId());
        row.set("params", SerializationUtils.toJsonString(params));
        SaveServiceHelper.save(new DynamicObject[]{row});
        getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AbstractParamShowPlugin_0",
                "epm-eb-formplugin", new Object[0]));
    }
}
