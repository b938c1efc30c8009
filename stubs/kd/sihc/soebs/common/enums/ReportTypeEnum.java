/*
 * Sibling-app stand-in: the report types of report plans.
 */
package kd.sihc.soebs.common.enums;

public enum ReportTypeEnum {

    REPORTRAPIDACCESS("rapidaccess");

    private final String type;

    ReportTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
