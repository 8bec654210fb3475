/*
 * Unlike the platform's column, the field type has no getter here.
 */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's report list column. */
public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;
    private String fieldType;
    private LocaleString caption;
    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
