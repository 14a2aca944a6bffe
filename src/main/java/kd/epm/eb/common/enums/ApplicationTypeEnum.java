package kd.epm.eb.common.enums;

/**
 * The application a model belongs to; the index is the model's report type (epm_model.reporttype).
 */
public enum ApplicationTypeEnum {
    EB("1"),
    BG("2"),
    BGMD("3");

    private final String index;

    ApplicationTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
