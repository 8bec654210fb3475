package kd.bos.form;

/** Stand-in for the platform's form view. */
public interface IFormView {

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);
}
