// Stand-in for the platform's form view and the host around it: opens a form from its description
// (forms/FORMID.json: its plug-in and fields), fires the plug-in's events as the platform would, and
// prints the notifications and downloads that the platform would show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormView {

    private final FormShowParameter formShowParameter;
    private final DataModel model;
    private final AbstractFormPlugin plugin;
    private final Map<String, Control> controls = new HashMap<>();
    private final Set<String> hidden = new TreeSet<>();
    private final List<String> messages = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private FormView(String formId, Map<String, Object> customParams) throws ReflectiveOperationException {
        Scanner scanner = new Scanner(FormView.class.getResourceAsStream("/forms/" + formId + ".json"), "UTF-8");
        Map<String, Object> description = SerializationUtils.fromJsonString(scanner.useDelimiter("\\A").next(), Map.class);
        List<FieldProp> fields = new ArrayList<>();
        for (Map<String, String> field : (List<Map<String, String>>) description.get("fields")) {
            String key = field.get("name");
            String kind = field.get("kind");
            fields.add(new FieldProp(key, kind, field.get("entity")));
            controls.put(key, "button".equals(kind) ? new Button(key) : "basedata".equals(kind) ? new BasedataEdit(key) : new Control(key));
        }
        formShowParameter = new FormShowParameter(formId, customParams);
        model = new DataModel(fields);
        plugin = (AbstractFormPlugin) Class.forName((String) description.get("plugin")).newInstance();
        plugin.setView(this);
    }

    /** Opens the form: fires initialize, registerListener and afterCreateNewData. */
    public static FormView open(String formId, Map<String, Object> customParams) throws ReflectiveOperationException {
        FormView view = new FormView(formId, customParams);
        view.plugin.initialize();
        view.plugin.registerListener(new EventObject(view));
        // Only these three opening events are raised here; the platform also raises others while a
        // form opens, such as afterBindData.
        view.plugin.afterCreateNewData(new EventObject(view.model));
        return view;
    }

    /** A user's edit: sets the value and fires propertyChanged with the new value (a picker field's row). */
    public void edit(String field, Object value) {
        model.setValue(field, value);
        plugin.propertyChanged(new PropertyChangedArgs(model.getProperty(field), model.getValue(field)));
    }

    /** The user opens the field's picker: the numbers of the rows it offers, or null when it is cancelled. */
    public List<String> f7(String field) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(model.getProperty(field));
        for (BeforeF7SelectListener listener : ((BasedataEdit) controls.get(field)).getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        return QueryServiceHelper.query(event.getFormShowParameter().getFormId(), "number",
                event.getCustomQFilters().toArray(new QFilter[0]))
                .stream().map(row -> row.getString("number")).collect(Collectors.toList());
    }

    public void click(String key) {
        plugin.click(new EventObject(controls.get(key)));
    }

    /** Each field with its value (a picker field by its row's number), then the hidden ones. */
    public String show() {
        StringBuilder text = new StringBuilder("app: " + formShowParameter.getAppId() + "\n");
        for (FieldProp field : model.getProperties()) {
            Object value = model.getValue(field.getName());
            if (!"button".equals(field.getKind())) {
                text.append(field.getName()).append(" = ")
                        .append(value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value).append('\n');
            }
        }
        return text.append("hidden: ").append(hidden).toString();
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public DataModel getModel() {
        return model;
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isVisible(String key) {
        return !hidden.contains(key);
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
        }
    }

    /**
     * Notifications and downloads are printed and kept in messages, where the platform shows them
     * in the user's browser.
     */
    public void showTipNotification(String message) {
        print("tip: " + message);
    }

    public void showSuccessNotification(String message) {
        print("success: " + message);
    }

    public void download(String path) {
        print("download: " + path);
    }

    private void print(String message) {
        messages.add(message);
        System.out.println(message);
    }
}
