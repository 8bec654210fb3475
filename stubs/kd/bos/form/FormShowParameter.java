/*
 * Unlike the platform's class, form id, status and page id have no getters here.
 */
package kd.bos.form;

import kd.bos.bill.OperationStatus;

/** Stand-in for the platform's parameter that opens a form. */
public class FormShowParameter {

    private final OpenStyle openStyle = new OpenStyle();
    private String formId;
    private String parentFormId;
    private OperationStatus status;
    private String pageId;

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String toString() {
        return formId + " page " + pageId + ", " + status + ", " + openStyle.showType + ", parent " + parentFormId;
    }
}
