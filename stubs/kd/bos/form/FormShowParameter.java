// Stand-in for the platform's show parameter: the form (or the picker's entity), its app and the caller's custom parameters.
package kd.bos.form;

import java.util.Map;

public class FormShowParameter {

    private String formId;
    private String appId;
    private final Map<String, Object> customParams;

    public FormShowParameter(String formId, Map<String, Object> customParams) {
        this.formId = formId;
        this.customParams = customParams;
    }

    public String getFormId() {
        return formId;
    }

    public void setBillFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }
}
