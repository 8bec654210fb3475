package kd.bos.form;

/** Stand-in for the platform's open style of a form. */
public class OpenStyle {

    ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
