package kd.epm.eb.common.enums;

/**
 * The system dimensions; the number is the dimension's and its root member's.
 */
public enum SysDimensionEnum {
    AuditTrail("AuditTrail"),
    Account("Account");

    private final String number;

    SysDimensionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
