package kd.tmc.fbp.common.enums;

/** Stand-in for the treasury library's report show types. */
public enum ReportShowTypeEnum {
    STEP("step");

    private final String value;

    ReportShowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
