package kd.tmc.fbp.common.enums;

/** Stand-in for the treasury library's bill statuses: the audited one, stored as "C". */
public enum BillStatusEnum {
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
