package kd.bos.report;

import kd.bos.form.IFormView;

/** Stand-in for the platform's report view. */
public interface IReportView extends IFormView {

    void showErrorNotification(String message);
}
